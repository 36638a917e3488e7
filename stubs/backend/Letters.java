/*
 * Stand-in for the e-government backend: complaints and consultations, stored with a
 * number and a query password and listed per user (matched by the user's ID card).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend.Handler;
import backend.Backend.Req;

class Letters extends Api {

	private final SecureRandom random = new SecureRandom();

	Letters(Backend b) {
		super(b);
	}

	@Override
	void routes(Map<String, Handler> m) {
		m.put("/mpt/mptcreate", r -> {
			if ("Y".equals(r.get("isIndex"))) {
				return json(departments(region(r), "depId", "sname", "dbname", "department_id", "tel"));
			}
			Map<String, Object> p = st().process(r.p.containsKey("processKey") ? r.get("processKey") : r.get("processkey"));
			return p == null ? "null" : json(obj("department_id", s(p, "department_id")));
		});
		m.put("/mpt/mtpOnlineQuestionApply", r -> {
			if ("Y".equals(r.get("isIndex"))) {
				return json(departments(region(r), "sname", "depId"));
			}
			Map<String, Object> p = st().process(r.get("processkey"));
			return p == null ? "null" : json(obj("processname", s(p, "processName"), "department_id", s(p, "department_id")));
		});
		m.put("/mpt/mptgetprocess", r -> {
			Map<String, Object> d = dept(r.get("depid"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : st().list("processes")) {
				if (d != null && s(p, "department_id").equals(s(d, "department_id"))) {
					rows.add(obj("processName", s(p, "processName"), "processkey", s(p, "processKey")));
				}
			}
			return json(rows);
		});
		m.put("/mpt/mptsavecreate", this::complain);
		m.put("/mpt/mptsavequestionapply", this::ask);
		m.put("/mpc/tsjb", r -> mine(st().complaints, r, "apply_title", "apply_content", "apply_create_time",
				"aeaaName", "runnumber", "department_name"));
		m.put("/mpc/grzx", r -> mine(st().consults, r, "apply_title", "apply_content", "apply_create_time",
				"department_name", "apply_processName"));
	}

	/** 地区的部门；sname 为简称。 */
	private List<Map<String, Object>> departments(String region, String... keys) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : st().list("departments")) {
			if (s(d, "region").equals(region)) {
				Map<String, Object> x = new java.util.LinkedHashMap<String, Object>(d);
				x.put("sname", s(d, "simple_name"));
				rows.add(pick(x, keys));
			}
		}
		return rows;
	}

	/** 部门，按 depId（D101）或 department_id（101）。 */
	private Map<String, Object> dept(String id) {
		Map<String, Object> d = Store.find(st().list("departments"), "depId", id);
		return d != null ? d : st().dept(id);
	}

	/** 投诉。 */
	private String complain(Req r) {
		String no = r.opt("apply_runnumber");
		Map<String, Object> a = null;
		if (!no.isEmpty()) {
			for (Map<String, Object> x : st().apps) {
				a = s(x, "runnumber").equals(no) && !s(x, "insState").isEmpty() ? x : a;
			}
			if (a == null) {
				return json(obj("msg", "事项编号不存在"));
			}
			if (Store.find(st().complaints, "apply_runnumber", no) != null) {
				return json(obj("msg", "事项已投诉过请勿重复投诉"));
			}
			if ("未提交".equals(s(a, "insState"))) {
				return json(obj("msg", "该事项暂不具备投诉权限"));
			}
		}
		if (r.opt("apply_title").isEmpty() || r.opt("apply_content").isEmpty()) {
			return json(obj("msg", "处理失败"));
		}
		Map<String, Object> c = pick(r.p, "apply_username", "apply_idcard", "apply_telephone", "apply_email",
				"apply_address", "apply_title", "apply_content", "apply_department_id", "apply_runnumber", "apply_type");
		Map<String, Object> d = dept(r.opt("apply_department_id"));
		if (d == null && a != null) {
			d = st().dept(s(st().process(s(a, "processKey")), "department_id"));
		}
		c.put("department_name", s(d, "department_name"));
		c.put("runnumber", no);
		c.put("aeaaName", a == null ? "" : s(st().row(a), "aeaaName"));
		c.put("apply_create_time", Store.now());
		c.put("count", "TS" + Calendar.getInstance().get(Calendar.YEAR) + String.format("%04d", st().next()));
		c.put("password", String.valueOf(100000 + random.nextInt(900000)));
		st().complaints.add(c);
		return json(obj("msg", "1", "count", c.get("count"), "password", c.get("password")));
	}

	/** 咨询。 */
	private String ask(Req r) {
		if (r.opt("apply_title").isEmpty() || r.opt("apply_content").isEmpty()) {
			return json(obj("msg", "0"));
		}
		Map<String, Object> c = pick(r.p, "apply_username", "apply_telephone", "apply_idcard", "apply_adress",
				"apply_title", "apply_department_id", "apply_content", "processKey", "processName");
		Map<String, Object> d = dept(r.opt("apply_department_id"));
		if (d == null) {
			d = st().dept(s(st().process(r.get("processKey")), "department_id"));
		}
		c.put("department_name", s(d, "department_name"));
		c.put("apply_processName", r.opt("processName"));
		c.put("apply_create_time", Store.now());
		c.put("searchNum", "ZX" + Calendar.getInstance().get(Calendar.YEAR) + String.format("%04d", st().next()));
		c.put("searchPwd", String.valueOf(100000 + random.nextInt(900000)));
		st().consults.add(c);
		return json(obj("msg", "1", "searchNum", c.get("searchNum"), "searchPwd", c.get("searchPwd")));
	}

	/** 我的投诉 / 咨询：user_id_card 带的是用户 id，按该用户的身份证号匹配。 */
	private String mine(List<Map<String, Object>> all, Req r, String... keys) {
		Map<String, Object> u = st().user(r.get("user_id_card"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : all) {
			if (u != null && s(c, "apply_idcard").equals(s(u, "id_card"))) {
				rows.add(pick(c, keys));
			}
		}
		return rows.isEmpty() ? "null" : json(rows);
	}
}
