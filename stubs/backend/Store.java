/*
 * Stand-in for the e-government backend: the in-memory state. Reset() of Backend builds a new Store from
 * the seed (backend/seed.json); every request reads and changes it. Tests may read (and, as the office
 * would, change) the records: all are plain maps keyed by the field names the app uses.
 */
package backend;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** 登录时回答的 42 个键（用户记录里 password 存明文，回答时给 MD5）。 */
	public static final String[] USER_KEYS = { "user_id", "user_name", "password", "id_card", "phone", "address",
			"create_time", "last_login_time", "real_name", "business_name", "business_code",
			"business_zzcodenumber", "business_person", "business_id_card", "province", "city", "county", "mail",
			"tel", "postcode", "business_nowadd", "business_loginadd", "business_type", "business_tel",
			"business_fax", "business_money", "business_info", "business_scope", "flag", "last_login_ip",
			"stop_type", "be_stop", "jj_time", "stop_time", "answer", "question", "question_type", "business_flag",
			"radion_falg", "radion_flag_two", "aeaa_flag", "group_flag" };
	/** 状态 → 已走过的流程节点数（查看流程用）。 */
	private static final Map<String, Integer> STEPS = new LinkedHashMap<String, Integer>();
	static {
		String[] s = { "未提交", "待审核", "收费", "正在办理", "补正", "补正反馈", "批准", "不予批准", "已撤销" };
		int[] n = { 1, 1, 3, 3, 2, 2, 5, 5, 1 };
		for (int i = 0; i < s.length; i++) {
			STEPS.put(s[i], n[i]);
		}
	}
	static final ObjectMapper MAPPER = new ObjectMapper();

	/** 种子的只读部分：regions, provinces, departments, categories, items, groups, processes, nodes, notice,
	 * form, formdata, materials, news, policies, version。 */
	public final Map<String, Object> seed;
	/** 用户（种子 + 注册）与申请实例（种子 + 新建；insState "" = 还没保存过的隐藏草稿）。 */
	public final List<Map<String, Object>> users, apps;
	/** 由请求产生的记录。 */
	public final List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>(),
			consults = new ArrayList<Map<String, Object>>(), complaints = new ArrayList<Map<String, Object>>(),
			reviews = new ArrayList<Map<String, Object>>(), favourites = new ArrayList<Map<String, Object>>(),
			binds = new ArrayList<Map<String, Object>>(), sms = new ArrayList<Map<String, Object>>();
	private int seq = 100;

	@SuppressWarnings("unchecked")
	Store(InputStream in) throws IOException {
		seed = MAPPER.readValue(in, LinkedHashMap.class);
		users = list("users");
		apps = list("apps");
		for (Map<String, Object> p : list("processes")) {
			Map<String, Object> item = find(list("items"), "sp_code", s(p, "sp_code"));
			p.put("department_id", s(item, "department_id"));
			p.put("sp_type", s(item, "sp_type"));
		}
		for (Map<String, Object> u : users) {
			for (String k : USER_KEYS) {
				if (!u.containsKey(k)) {
					u.put(k, null);
				}
			}
		}
		for (Map<String, Object> a : apps) {
			Map<String, Object> u = user(s(a, "user_id"));
			Map<String, Object> forms = MAPPER.convertValue(seed.get("formdata"), LinkedHashMap.class);
			((Map<String, Object>) forms.get("basicform_sq0")).put("xm", s(u, "real_name"));
			setForms(a, forms);
			fill(a, s(u, "real_name"));
			if (!"未提交".equals(s(a, "insState")) && !a.containsKey("receviedTime")) {
				a.put("receviedTime", s(a, "createtime"));
			}
			if (!a.containsKey("pyNum")) {
				a.put("pyNum", 0);
			}
			a.put("channel", "window");
		}
	}

	// ---------------------------------------------------------------- look-ups

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = seed.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String key) {
		return (Map<String, Object>) seed.get(key);
	}

	public static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
		for (Map<String, Object> m : rows) {
			if (value.equals(s(m, key))) {
				return m;
			}
		}
		return null;
	}

	public Map<String, Object> user(String id) {
		return find(users, "user_id", id);
	}

	public Map<String, Object> userByName(String name) {
		return find(users, "user_name", name);
	}

	public Map<String, Object> app(String insId) {
		return find(apps, "insId", insId);
	}

	public Map<String, Object> process(String key) {
		return find(list("processes"), "processKey", key);
	}

	public Map<String, Object> dept(String id) {
		return find(list("departments"), "department_id", id);
	}

	/** 实例所在地区（由流程的部门定）。 */
	public String region(Map<String, Object> app) {
		Map<String, Object> p = process(s(app, "processKey"));
		return p == null ? "" : s(dept(s(p, "department_id")), "region");
	}

	/** 字段的文字，null 或缺少时为 ""。 */
	public static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 一个新编号（递增）。 */
	public int next() {
		return ++seq;
	}

	// ---------------------------------------------------------------- applications

	/** 新实例（隐藏草稿），部门等取自流程。 */
	public Map<String, Object> newApp(String processKey, String userId) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		int max = 9000;
		for (Map<String, Object> x : apps) {
			max = Math.max(max, Integer.parseInt(s(x, "insId")));
		}
		a.put("insId", String.valueOf(max + 1));
		a.put("processKey", processKey);
		a.put("user_id", userId);
		a.put("insState", "");
		a.put("pyNum", 0);
		a.put("createtime", now());
		fill(a, s(user(userId), "real_name"));
		setForms(a, new LinkedHashMap<String, Object>());
		apps.add(a);
		return a;
	}

	private void fill(Map<String, Object> a, String realName) {
		Map<String, Object> p = process(s(a, "processKey"));
		if (!a.containsKey("businessDep")) {
			a.put("businessDep", s(p, "department_id"));
			a.put("sonleveldep", s(p, "department_id"));
		}
		if (!a.containsKey("appPersonName")) {
			a.put("appPersonName", realName);
		}
	}

	/** 存表单各份（表名+序号 → 字段），份数由键算出。 */
	public void setForms(Map<String, Object> a, Map<String, Object> forms) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String k : forms.keySet()) {
			String table = k.replaceAll("\\d+$", "");
			int n = Integer.parseInt("0" + k.substring(table.length())) + 1;
			counts.put(table, Math.max(n, counts.containsKey(table) ? counts.get(table) : 0));
		}
		a.put("forms", forms);
		a.put("counts", counts);
	}

	/** 列表行：全部是字符串，只有 pyNum 是整数。 */
	public Map<String, Object> row(Map<String, Object> a) {
		Map<String, Object> p = process(s(a, "processKey"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "insId", "processKey", "runnumber", "insState", "createtime",
				"receviedTime", "startTime", "completeTime", "appPersonName", "businessDep", "sonleveldep",
				"snodeName" }) {
			r.put(k, s(a, k));
		}
		r.put("aeaaName", s(p, "processName"));
		r.put("processName", s(p, "processName"));
		r.put("department_name", s(dept(s(p, "department_id")), "department_name"));
		r.put("acceptPeriod", s(p, "acceptPeriod"));
		r.put("pyNum", a.get("pyNum"));
		return r;
	}

	/** 已走过的流程节点名。 */
	public List<String> nodes(Map<String, Object> a) {
		@SuppressWarnings("unchecked")
		List<String> all = (List<String>) seed.get("nodes");
		Integer n = STEPS.get(s(a, "insState"));
		return new ArrayList<String>(all.subList(0, n == null ? 1 : Math.min(n, all.size())));
	}

	/** 用户的实例（可按状态）。 */
	public List<Map<String, Object>> appsOf(String userId, String... states) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : apps) {
			if (s(a, "user_id").equals(userId) && (states.length == 0 || java.util.Arrays.asList(states).contains(s(a, "insState")))) {
				out.add(a);
			}
		}
		return out;
	}
}
