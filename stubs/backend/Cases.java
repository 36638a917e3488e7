/*
 * Stand-in for the e-government backend: applications (forms, materials, uploads, submission; my
 * applications by state; case look-up; reviews; publicity; statistics).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Handler;
import backend.Backend.Req;

class Cases extends Api {

	/** 公示中 = 已提交、未办结。 */
	private static final List<String> OPEN = Arrays.asList("待审核", "收费", "正在办理", "补正", "补正反馈");
	private static final List<String> DONE = Arrays.asList("批准", "不予批准");
	private static final String SAMPLE_PATH = "/yb";

	Cases(Backend b) {
		super(b);
	}

	@Override
	void routes(Map<String, Handler> m) {
		m.put("/mpt/seebasicform", this::form);
		m.put("/mpc/seeattach", this::materials);
		m.put("/mpc/seeattachyb", this::files);
		m.put("/mpt/uplodeattach", this::upload);
		m.put("/mpt/ckeckattach", this::check);
		m.put("/mpt/deletefile", r -> {
			Map<String, Object> f = Store.find(st().uploads, "file_name", r.get("file_name"));
			return f != null && st().uploads.remove(f) ? "true" : "false";
		});
		m.put("/mpt/mtdownloadFile", this::download);
		m.put("/mpt/saveinsinfo", this::save);
		// 我的申请
		m.put("/mpt/appinfo", this::counts);
		m.put("/mpt/insinfo", r -> {
			String state = r.opt("insstate").isEmpty() ? "-" : r.get("insstate");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : state.equals("补正") ? st().appsOf(r.get("userid"), "补正", "补正反馈")
					: st().appsOf(r.get("userid"), state)) {
				rows.add(st().row(a));
			}
			return rows.isEmpty() ? "null" : json(rows);
		});
		m.put("/mpt/mptdelflowins", r -> {
			Map<String, Object> a = st().app(r.get("insId"));
			if (a == null || !"未提交".equals(s(a, "insState"))) {
				return "fail";
			}
			st().apps.remove(a);
			st().uploads.removeIf(f -> s(f, "flow_ins_id").equals(r.get("insId")));
			return "success";
		});
		m.put("/mpt/mptrepealFlowIns", r -> {
			Map<String, Object> a = st().app(r.get("insId"));
			if (a == null || !"待审核".equals(s(a, "insState"))) {
				return "fail";
			}
			a.put("insState", "已撤销");
			a.put("completeTime", Store.now());
			return "success";
		});
		m.put("/mpt/mptselgain", this::gain);
		m.put("/mpt/mptcklc", r -> {
			Map<String, Object> a = st().app(r.get("insid"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String n : a == null ? new ArrayList<String>() : st().nodes(a)) {
				rows.add(obj("nodename", n));
			}
			return json(rows);
		});
		m.put("/mpt/mptcxsupply", r -> {
			Map<String, Object> a = st().app(r.get("insid"));
			return a == null ? "null" : json(obj("reason", s(a, "reason"), "nodeName", s(a, "snodeName")));
		});
		m.put("/mpt/mptsupplytj", r -> {
			Map<String, Object> a = st().app(r.get("flowinsid"));
			if (a == null || !"补正".equals(s(a, "insState"))) {
				return "false";
			}
			a.put("insState", "补正反馈");
			if (!r.opt("nodename").isEmpty()) {
				a.put("snodeName", r.get("nodename"));
			}
			return "true";
		});
		m.put("/mpt/mptpublicFile", r -> sheet(st().app(r.get("insId"))));
		// 办件查询
		m.put("/mpc/bjcx", this::lookUp);
		m.put("/mpt/queryinsinfo", r -> {
			Map<String, Object> a = byNumber(r.get("nummber"));
			if (a == null) {
				return "null";
			}
			Map<String, Object> row = st().row(a);
			if ("补正".equals(s(a, "insState"))) {
				row.put("snadeName", s(a, "snodeName"));
			}
			return json(row);
		});
		// 评议
		m.put("/mpc/checkReview", r -> {
			int n = 0;
			for (Map<String, Object> a : st().appsOf(r.get("user_id"), "批准", "不予批准")) {
				n += Integer.valueOf(0).equals(a.get("pyNum")) && (r.opt("vmcityout").isEmpty()
						|| st().region(a).equals(r.get("vmcityout"))) ? 1 : 0;
			}
			return json(obj("commentNum", String.valueOf(n)));
		});
		m.put("/mpt/mptcouncilcx", r -> {
			Map<String, Object> a = reviewable(r.get("insid"), r.get("userid"));
			return a == null ? "null" : json(obj("insId", s(a, "insId"), "pyNum", a.get("pyNum")));
		});
		m.put("/mpc/subCouncil", r -> {
			Map<String, Object> a = reviewable(r.get("pyInsid"), r.get("user_id"));
			if (a == null) {
				return json(obj("msg", "0"));
			}
			Map<String, Object> v = pick(r.p, "user_id", "pyInsid", "py_spxl", "py_fwtd", "py_gzdwzx",
					"py_sbgczbzclcs", "py_sbgcsffs", "py_sfczlzwt", "py_bwzsm", "py_content", "py_other_describe",
					"py_shenhe_time");
			v.put("py_create_time", Store.now());
			st().reviews.add(v);
			a.put("pyNum", 1);
			return json(obj("msg", "1"));
		});
		// 审批公示、统计
		m.put("/mpc/wsgslist", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : publicApps(region(r))) {
				if (publicState(a).equals(r.get("insState"))) {
					rows.add(pick(st().row(a), "appPersonName", "runnumber", "processName", "department_name",
							"receviedTime", "completeTime", "insId", "processKey"));
				}
			}
			return sj(rows, r);
		});
		m.put("/mpc/wsgsContent", r -> {
			Map<String, Object> a = st().app(r.get("insId"));
			return a == null || publicState(a).isEmpty() ? "null" : sheet(a);
		});
		m.put("/mpc/wsgstj", this::publicSearch);
		m.put("/mpc/bjtjlist", this::statistics);
	}

	// ---------------------------------------------------------------- forms and materials

	/** 表单定义#_#内容#_#份数#_#实例号；flowinsid 为空时新建一个隐藏草稿。 */
	@SuppressWarnings("unchecked")
	private String form(Req r) {
		Map<String, Object> a = r.opt("flowinsid").isEmpty() ? null : st().app(r.get("flowinsid"));
		String key = a != null ? s(a, "processKey") : r.get("processkey");
		if (st().process(key) == null || a == null && !r.opt("flowinsid").isEmpty()) {
			return "null";
		}
		if (a == null) {
			a = st().newApp(key, "");
		}
		List<Map<String, Object>> defs = new ArrayList<Map<String, Object>>();
		Map<String, List<String>> signs = new LinkedHashMap<String, List<String>>();
		for (Map<String, Object> t : st().list("form")) {
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			signs.put(s(t, "table"), new ArrayList<String>());
			for (Map<String, Object> f : (List<Map<String, Object>>) t.get("fields")) {
				Map<String, Object> x = obj("flowkey", key, "formsign", s(t, "table"));
				x.putAll(pick(f, "fieldname", "fieldsign", "fieldsort"));
				if (f.containsKey("sjzd")) {
					x.put("sjzd", json(f.get("sjzd")));
				}
				fields.add(x);
				signs.get(s(t, "table")).add(s(f, "fieldsign"));
			}
			defs.add(obj(s(t, "table"), fields));
		}
		List<Object> content = new ArrayList<Object>(), counts = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) a.get("forms")).entrySet()) {
			// 每个字段都给出（字符串）：复选框的值缺了会让表单建不起来
			Map<String, Object> stored = (Map<String, Object>) e.getValue(), values = new LinkedHashMap<String, Object>();
			List<String> fs = signs.get(e.getKey().replaceAll("\\d+$", ""));
			for (String f : fs == null ? new ArrayList<String>() : fs) {
				values.put(f, "");
			}
			for (String f : stored.keySet()) {
				values.put(f, s(stored, f));
			}
			content.add(obj(e.getKey(), values));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) a.get("counts")).entrySet()) {
			counts.add(obj(e.getKey(), e.getValue()));
		}
		return json(defs) + "#_#" + json(content) + "#_#" + json(counts) + "#_#" + s(a, "insId");
	}

	private List<Map<String, Object>> uploads(String insId, String menuId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st().uploads) {
			if (s(f, "flow_ins_id").equals(insId) && (menuId == null || s(f, "menu_id").equals(menuId))) {
				out.add(f);
			}
		}
		return out;
	}

	/** 材料清单及已上传的份数。 */
	private String materials(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : st().list("materials")) {
			Map<String, Object> row = pick(m, "menu_id", "name_cn");
			row.put("isMustUploading", m.get("isMustUploading"));
			row.put("num", uploads(r.get("flow_ins_id"), s(m, "menu_id")).size());
			row.put("ftp_path", s(m, "ftp_path"));
			rows.add(row);
		}
		return json(rows);
	}

	/** 样表（yb）与已上传的文件（fj），两者都是字符串里的 JSON。 */
	@SuppressWarnings("unchecked")
	private String files(Req r) {
		Map<String, Object> m = Store.find(st().list("materials"), "menu_id", r.get("menu_id"));
		List<Map<String, Object>> yb = new ArrayList<Map<String, Object>>(), fj = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : m == null ? new ArrayList<Map<String, Object>>()
				: (List<Map<String, Object>>) m.get("samples")) {
			yb.add(fileRow(obj("file_name", s(x, "file_name"), "file_real_name", s(x, "file_real_name"),
					"ftp_path", SAMPLE_PATH), false));
		}
		for (Map<String, Object> f : uploads(r.get("flow_ins_id"), r.get("menu_id"))) {
			fj.add(fileRow(f, true));
		}
		return yb.isEmpty() && fj.isEmpty() ? "null" : json(obj("yb", json(yb), "fj", json(fj)));
	}

	private static Map<String, Object> fileRow(Map<String, Object> f, boolean upload) {
		Map<String, Object> row = pick(f, "file_name", "file_real_name", "ftp_path");
		for (String k : new String[] { "server_ip", "server_out_ip", "sever_ip", "sever_out_ip" }) {
			row.put(k, "127.0.0.1");
		}
		if (upload) {
			row.putAll(pick(f, "deletePath", "ftp_user_name", "ftp_user_password", "ftp_port"));
		}
		return row;
	}

	/** 上传：每个 file* 部分一个文件。 */
	private String upload(Req r) {
		int n = 0;
		for (int i = 0; i < r.files.size(); i++) {
			String[] f = r.files.get(i);
			if (!f[0].startsWith("file")) {
				continue;
			}
			String real = f[1].substring(Math.max(f[1].lastIndexOf('/'), f[1].lastIndexOf('\\')) + 1);
			String ext = real.lastIndexOf('.') < 0 ? "" : real.substring(real.lastIndexOf('.')).replaceAll("[^.\\w]", "");
			String name = "u" + st().next() + ext;
			Map<String, Object> row = obj("file_name", name, "file_real_name", real, "ftp_path", r.get("ftp_path"),
					"deletePath", r.get("ftp_path") + "/" + name, "ftp_user_name", "ftp", "ftp_user_password", "ftp",
					"ftp_port", "21", "menu_id", r.get("menu_id"), "flow_ins_id", r.get("flow_ins_id"),
					"flow_def_key", r.get("flow_def_key"));
			row.put("bytes", r.data.get(i));
			st().uploads.add(row);
			n++;
		}
		return n == 0 ? "" : "true";
	}

	/** 必须的材料都上传了吗？ */
	private String check(Req r) {
		StringBuilder missing = new StringBuilder();
		for (Map<String, Object> m : st().list("materials")) {
			if (Integer.valueOf(1).equals(m.get("isMustUploading")) && uploads(r.get("flowinsid"), s(m, "menu_id")).isEmpty()) {
				missing.append(missing.length() == 0 ? "" : "、").append(s(m, "name_cn"));
			}
		}
		Map<String, Object> a = st().app(r.get("flowinsid"));
		if (a != null && s(a, "user_id").isEmpty()) {
			a.put("user_id", r.get("userId"));
		}
		return missing.length() == 0 ? "ok" : "请上传必须材料：" + missing;
	}

	/** 样表或上传的文件。 */
	@SuppressWarnings("unchecked")
	private String download(Req r) {
		Map<String, Object> f = Store.find(st().uploads, "file_name", r.get("file_name"));
		if (f != null) {
			return r.answer("application/octet-stream", (byte[]) f.get("bytes"));
		}
		for (Map<String, Object> m : st().list("materials")) {
			Map<String, Object> x = Store.find((List<Map<String, Object>>) m.get("samples"), "file_name", r.get("file_name"));
			if (x != null) {
				return r.answer("application/octet-stream", s(x, "text").getBytes(StandardCharsets.UTF_8));
			}
		}
		return r.answer(null, null);
	}

	/** 保存（type_bc）、提交（tj）、补正后再提交（type_bzxg）。 */
	@SuppressWarnings("unchecked")
	private String save(Req r) {
		Map<String, Object> a = st().app(r.get("flowinsid"));
		if (a == null && st().process(r.get("flowkey")) != null) {
			a = st().newApp(r.get("flowkey"), r.get("appPersonId"));
		}
		String[] parts = r.get("json").split("#_#");
		Map<String, Object> forms = new LinkedHashMap<String, Object>();
		try {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) Store.MAPPER.readValue(parts[0], Map.class)).entrySet()) {
				Object v = e.getValue();
				forms.put(e.getKey(), v instanceof String ? Store.MAPPER.readValue((String) v, LinkedHashMap.class) : v);
			}
		} catch (Exception e) {
			return "{}";
		}
		if (a == null) {
			return "{}";
		}
		st().setForms(a, forms);
		if (s(a, "user_id").isEmpty()) {
			a.put("user_id", r.get("appPersonId"));
		}
		if (!r.opt("appPersonName").isEmpty()) {
			a.put("appPersonName", r.get("appPersonName"));
		}
		for (String k : new String[] { "businessDep", "sonleveldep" }) {
			if (!r.opt(k).isEmpty()) {
				a.put(k, r.get(k));
			}
		}
		if (s(a, "runnumber").isEmpty()) {
			a.put("runnumber", "DX" + Calendar.getInstance().get(Calendar.YEAR) + String.format("%04d", st().next()));
		}
		String type = r.get("type"), now = Store.now();
		if (!r.opt("jsonpost").isEmpty()) {
			try {
				setGain(a, Store.MAPPER.readValue(r.get("jsonpost"), Map.class));
			} catch (Exception e) {
				return "{}";
			}
		}
		if (type.equals("tj")) {
			a.put("insState", "待审核");
			a.put("createtime", now);
			a.put("receviedTime", now);
			a.put("channel", "mobile");
		} else if (s(a, "insState").isEmpty()) {
			a.put("insState", "未提交");
		}
		return json(obj("receviedTime", s(a, "receviedTime").isEmpty() ? now : s(a, "receviedTime"), "runnumber",
				s(a, "runnumber")));
	}

	private static void setGain(Map<String, Object> a, Map<String, ?> g) {
		a.put("gain_type", s(g, "gain_type"));
		for (String k : new String[] { "post_person", "post_phone", "post_fix_phone", "post_address", "post_postcode",
				"post_apply_content" }) {
			a.put(k, "post".equals(s(g, "gain_type")) ? s(g, k) : "");
		}
	}

	// ---------------------------------------------------------------- my applications

	private String counts(Req r) {
		if (st().user(r.get("userid")) == null) {
			return "null";
		}
		String[] keys = { "wtj", "dsh", "sf", "zzbl", "bypz", "pz" };
		String[] states = { "未提交", "待审核", "收费", "正在办理", "不予批准", "批准" };
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], String.valueOf(st().appsOf(r.get("userid"), states[i]).size()));
		}
		o.put("bz", String.valueOf(st().appsOf(r.get("userid"), "补正", "补正反馈").size()));
		return json(o);
	}

	/** 读取 / 修改结果领取方式。 */
	private String gain(Req r) {
		Map<String, Object> a = st().app(r.get("insId"));
		if ("add".equals(r.get("opt"))) {
			if (a == null || r.opt("gain_type").isEmpty()) {
				return "false";
			}
			setGain(a, r.p);
			return "true";
		}
		return a == null || s(a, "gain_type").isEmpty() ? "null"
				: json(pick(a, "gain_type", "post_person", "post_phone", "post_fix_phone", "post_address",
						"post_apply_content", "post_postcode"));
	}

	/** 公示单：ins 与 file 都是字符串里的 JSON。 */
	private String sheet(Map<String, Object> a) {
		if (a == null) {
			return "null";
		}
		Map<String, Object> ins = pick(st().row(a), "runnumber", "receviedTime", "processName", "appPersonName",
				"startTime", "completeTime", "insState");
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : uploads(s(a, "insId"), null)) {
			Map<String, Object> row = fileRow(f, false);
			row.put("name_cn", s(Store.find(st().list("materials"), "menu_id", s(f, "menu_id")), "name_cn"));
			files.add(row);
		}
		return json(obj("ins", json(ins), "file", json(files)));
	}

	// ---------------------------------------------------------------- look-up, review

	private Map<String, Object> byNumber(String runnumber) {
		for (Map<String, Object> a : st().apps) {
			if (!runnumber.isEmpty() && s(a, "runnumber").equals(runnumber) && !s(a, "insState").isEmpty()) {
				return a;
			}
		}
		return null;
	}

	/** 凭申请编号和申请人的登录密码查询。 */
	private String lookUp(Req r) {
		Map<String, Object> a = byNumber(r.get("runNumber"));
		Map<String, Object> u = a == null ? null : st().user(s(a, "user_id"));
		if (u == null || !s(u, "password").equals(r.get("password"))) {
			return json(obj("msg", "申请编号或密码错误"));
		}
		Map<String, Object> sj = pick(st().row(a), "insState", "runnumber", "processName", "createtime", "insId",
				"processKey", "businessDep", "sonleveldep", "receviedTime", "startTime", "appPersonName",
				"department_name", "acceptPeriod");
		if ("补正".equals(s(a, "insState"))) {
			sj.put("snadeName", s(a, "snodeName"));
		}
		sj.put("pyNum", a.get("pyNum"));
		return json(obj("msg", "0", "sj", sj));
	}

	/** 属于该用户、已办结、未评议的实例。 */
	private Map<String, Object> reviewable(String insId, String userId) {
		Map<String, Object> a = st().app(insId);
		return a != null && s(a, "user_id").equals(userId) && DONE.contains(s(a, "insState"))
				&& Integer.valueOf(0).equals(a.get("pyNum")) ? a : null;
	}

	// ---------------------------------------------------------------- publicity, statistics

	/** 公示里的状态：批准、不予批准、已撤销，或公示中；不公示的为 ""。 */
	private static String publicState(Map<String, Object> a) {
		String state = s(a, "insState");
		return OPEN.contains(state) ? "公示中" : DONE.contains(state) || state.equals("已撤销") ? state : "";
	}

	private List<Map<String, Object>> publicApps(String region) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : st().apps) {
			if (!publicState(a).isEmpty() && st().region(a).equals(region)) {
				out.add(a);
			}
		}
		return out;
	}

	/** 按事项名、申请人、收件日期（yyyy-M-d）查公示。 */
	private String publicSearch(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : publicApps(region(r))) {
			Map<String, Object> row = st().row(a);
			if (s(row, "processName").contains(r.get("processName"))
					&& s(row, "appPersonName").contains(r.get("appPersonName"))
					&& (r.get("receviedTime").isEmpty() || sameDay(s(row, "receviedTime"), r.get("receviedTime")))) {
				Map<String, Object> x = pick(row, "processName", "runnumber", "receviedTime", "completeTime",
						"department_name", "appPersonName", "processKey", "insId");
				x.put("insState", publicState(a));
				rows.add(x);
			}
		}
		return sj(rows, r);
	}

	private static boolean sameDay(String time, String ymd) {
		String[] x = time.split("[- ]"), y = ymd.split("-");
		try {
			for (int i = 0; i < 3; i++) {
				if (Integer.parseInt(x[i]) != Integer.parseInt(y[i])) {
					return false;
				}
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** 地区的办件统计。 */
	private String statistics(Req r) {
		String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		int all = 0, allDone = 0, monthIn = 0, monthDone = 0, mobile = 0, offHours = 0;
		for (Map<String, Object> a : publicApps(region(r))) {
			String in = s(a, "receviedTime");
			all++;
			monthIn += in.startsWith(month) ? 1 : 0;
			mobile += "mobile".equals(s(a, "channel")) ? 1 : 0;
			offHours += offHours(in) ? 1 : 0;
			if (DONE.contains(s(a, "insState"))) {
				allDone++;
				monthDone += s(a, "completeTime").startsWith(month) ? 1 : 0;
			}
		}
		return json(obj("system_month_banjie", String.valueOf(monthDone), "system_month_shouli", String.valueOf(monthIn),
				"system_all_banjie", String.valueOf(allDone), "system_all_shouli", String.valueOf(all), "ipNum",
				percent(mobile, all), "timeNum", percent(offHours, all)));
	}

	/** 工作日 8:00–17:00 以外。 */
	private static boolean offHours(String time) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
			int d = c.get(Calendar.DAY_OF_WEEK), h = c.get(Calendar.HOUR_OF_DAY);
			return d == Calendar.SATURDAY || d == Calendar.SUNDAY || h < 8 || h >= 17;
		} catch (Exception e) {
			return false;
		}
	}

	private static String percent(int part, int whole) {
		return String.format("%.1f%%", whole == 0 ? 0.0 : 100.0 * part / whole);
	}
}
