/*
 * Stand-in for the e-government backend: regions and accounts, favourites (/mpc/sclb, /mpc/delsc,
 * /mpc/delscall) and account bindings (/mpc/querybind).
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Handler;
import backend.Backend.Req;

class Account extends Api {

	/** 资料里可改的字段（/mpt/mptupdateuser）。 */
	private static final String[] PROFILE = { "user_name", "real_name", "id_card", "phone", "province", "city",
			"county", "mail", "tel", "address", "business_name", "business_code", "business_person",
			"business_id_card", "business_fax", "question", "answer", "question_type", "business_zzcodenumber",
			"business_flag", "flag" };

	Account(Backend b) {
		super(b);
	}

	@Override
	void routes(Map<String, Handler> m) {
		m.put("/mpc/changeArea", this::regions);
		m.put("/userCenter/test", this::login);
		m.put("/mpt/mptphonemessage", this::sms);
		m.put("/mpt/register", this::register);
		m.put("/mpt/querybyname", r -> {
			Map<String, Object> u = st().userByName(r.get("user_name"));
			if (u == null) {
				return "null";
			}
			Map<String, Object> o = out(u);
			if (s(u, "question").isEmpty() || s(u, "answer").isEmpty()) {
				// 没有密保：问题与答案都答 ""，FindPwdNextActivity 只给手机号码方式
				o.put("question", "");
				o.put("answer", "");
			}
			return json(o);
		});
		m.put("/mpt/updatepassword", r -> {
			Map<String, Object> u = st().user(r.get("user_id"));
			if (u == null || r.get("password").isEmpty()) {
				return "false";
			}
			u.put("password", r.get("password"));
			return "true";
		});
		m.put("/mpt/updatePassWord", r -> {
			Map<String, Object> u = st().userByName(r.get("username"));
			if (u == null || r.get("password").isEmpty()) {
				return "用户不存在";
			}
			if (!s(u, "password").equals(r.get("oldpassword"))) {
				return "密码错误";
			}
			u.put("password", r.get("password"));
			return "修改成功";
		});
		m.put("/mpt/mptupdatephone", r -> {
			Map<String, Object> u = st().user(r.get("userid"));
			Map<String, Object> other = Store.find(st().users, "phone", r.get("phone"));
			if (u == null || r.get("phone").isEmpty() || other != null && other != u) {
				return "false";
			}
			u.put("phone", r.get("phone"));
			return "true";
		});
		m.put("/mpt/mptxguser", this::profile);
		m.put("/mpt/mptupdateuser", this::updateProfile);
		// 收藏
		m.put("/mpc/checkFavorite", r -> fav(r) != null ? "1" : "0");
		m.put("/mpc/savsc", r -> {
			if (st().user(r.get("user_id")) == null || st().process(r.get("processKey")) == null) {
				return "1";
			}
			if (fav(r) != null) {
				return "2";
			}
			st().favourites.add(obj("user_id", r.get("user_id"), "processKey", r.get("processKey")));
			return "0";
		});
		m.put("/mpc/delscbyprocesskey", this::delFav);
		m.put("/mpc/delsc", this::delFav);
		m.put("/mpc/delscall", r -> {
			st().favourites.removeIf(f -> s(f, "user_id").equals(r.get("user_id")));
			return "true";
		});
		m.put("/mpc/sclb", this::favList);
		// 绑定
		m.put("/mpc/socialbind", r -> {
			if (st().user(r.get("user_id")) == null || r.get("zh_id").isEmpty()) {
				return "1";
			}
			for (Map<String, Object> x : st().binds) {
				if (s(x, "user_id").equals(r.get("user_id")) && s(x, "type").equals(r.get("type"))) {
					return "2";
				}
			}
			st().binds.add(pick(r.p, "user_id", "type", "screen_name", "zh_id", "social_number"));
			return "0";
		});
		m.put("/mpc/delbind", r -> {
			st().binds.removeIf(x -> s(x, "zh_id").equals(r.get("zh_id")));
			return "true";
		});
		m.put("/mpc/querybind", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : st().binds) {
				if (s(x, "user_id").equals(r.get("user_id"))) {
					rows.add(pick(x, "type", "screen_name", "zh_id"));
				}
			}
			return rows.isEmpty() ? "null" : json(rows);
		});
	}

	/** 地区列表；每个地区的网址都是替身自己。 */
	private String regions(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : st().list("regions")) {
			rows.add(obj("department_name", s(g, "department_name"), "website", b.baseUrl(), "web_city_urL",
					s(g, "web_city_urL")));
		}
		return json(rows);
	}

	/** 登录。 */
	private String login(Req r) {
		if (r.get("username").isEmpty() || r.get("password").isEmpty()) {
			return "-4";
		}
		Map<String, Object> u = st().userByName(r.get("username"));
		if (u == null) {
			return "-1";
		}
		if ("1".equals(s(u, "be_stop"))) {
			return "-3";
		}
		if (!s(u, "password").equals(r.get("password"))) {
			return "-2";
		}
		u.put("last_login_time", Store.now());
		u.put("last_login_ip", r.remote);
		return json(out(u));
	}

	/** 用户记录的对外形式：42 个键，password 为明文的 MD5（小写十六进制）。 */
	static Map<String, Object> out(Map<String, Object> u) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String k : Store.USER_KEYS) {
			o.put(k, u.get(k));
		}
		o.put("password", md5(s(u, "password")));
		return o;
	}

	static String md5(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 发短信验证码：只写进日志。 */
	private String sms(Req r) {
		if (r.get("phone").isEmpty()) {
			return "false";
		}
		st().sms.add(obj("phone", r.get("phone"), "yzm", r.get("yzm"), "city", r.get("city"), "time", Store.now()));
		System.out.println("[backend] SMS to " + r.get("phone") + " (" + r.get("city") + "): 验证码 " + r.get("yzm"));
		return "true";
	}

	/** 注册。 */
	private String register(Req r) {
		String name = r.get("user_name"), phone = r.get("phone"), card = r.get("id_card");
		if (name.isEmpty() || r.get("password").isEmpty()) {
			return "0";
		}
		boolean n = st().userByName(name) != null;
		boolean p = Store.find(st().users, "phone", phone) != null;
		boolean c = Store.find(st().users, "id_card", card) != null;
		if (n && p && c) {
			return "-3";
		} else if (n || p || c) {
			return n ? "-1" : p ? "-2" : "-4";
		}
		int max = 1000;
		for (Map<String, Object> x : st().users) {
			max = Math.max(max, Integer.parseInt(s(x, "user_id")));
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		for (String k : Store.USER_KEYS) {
			u.put(k, null);
		}
		u.putAll(pick(r.p, "user_name", "password", "real_name", "id_card", "phone"));
		u.put("user_id", String.valueOf(max + 1));
		u.put("flag", "1");
		u.put("be_stop", "0");
		u.put("create_time", Store.now());
		st().users.add(u);
		return "1";
	}

	/** 资料：用户#_#地名#_#省#_#各省的市#_#各市的区。 */
	@SuppressWarnings("unchecked")
	private String profile(Req r) {
		Map<String, Object> u = st().user(r.get("userid"));
		if (u == null) {
			return "null";
		}
		Map<String, Object> names = new LinkedHashMap<String, Object>();
		List<Object> provinces = new ArrayList<Object>(), cities = new ArrayList<Object>(),
				districts = new ArrayList<Object>();
		for (Map<String, Object> pv : st().list("provinces")) {
			provinces.add(pick(pv, "ProvinceID", "ProvinceName"));
			List<Object> cs = new ArrayList<Object>(), ds = new ArrayList<Object>();
			if (s(pv, "ProvinceID").equals(s(u, "province"))) {
				names.put("provinceName", s(pv, "ProvinceName"));
			}
			for (Map<String, Object> c : (List<Map<String, Object>>) pv.get("cities")) {
				cs.add(pick(c, "CityID", "CityName"));
				List<Object> d = new ArrayList<Object>();
				if (s(c, "CityID").equals(s(u, "city"))) {
					names.put("cityName", s(c, "CityName"));
				}
				for (Map<String, Object> x : (List<Map<String, Object>>) c.get("districts")) {
					d.add(pick(x, "DistrictID", "DistrictName"));
					if (s(x, "DistrictID").equals(s(u, "county"))) {
						names.put("districtName", s(x, "DistrictName"));
					}
				}
				ds.add(d);
			}
			cities.add(cs);
			districts.add(ds);
		}
		return json(out(u)) + "#_#" + json(names) + "#_#" + json(provinces) + "#_#" + json(cities) + "#_#"
				+ json(districts);
	}

	/** 保存资料（只改带来的字段）。 */
	private String updateProfile(Req r) {
		Map<String, Object> u = st().user(r.get("user_id"));
		Map<String, Object> same = st().userByName(r.get("user_name"));
		if (u == null || same != null && same != u) {
			return "false";
		}
		for (String k : PROFILE) {
			if (r.p.containsKey(k) && !(k.equals("user_name") && r.get(k).isEmpty())) {
				u.put(k, "null".equals(r.get(k)) ? null : r.get(k));
			}
		}
		return "true";
	}

	private Map<String, Object> fav(Req r) {
		for (Map<String, Object> f : st().favourites) {
			if (s(f, "user_id").equals(r.get("user_id")) && s(f, "processKey").equals(r.get("processKey"))) {
				return f;
			}
		}
		return null;
	}

	private String delFav(Req r) {
		Map<String, Object> f = fav(r);
		if (f == null) {
			return "false";
		}
		st().favourites.remove(f);
		return "true";
	}

	/** 收藏列表（CollectActivity 读）。 */
	private String favList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st().favourites) {
			if (s(f, "user_id").equals(r.get("user_id"))) {
				rows.add(Catalogue.searchRow(st(), st().process(s(f, "processKey"))));
			}
		}
		return rows.isEmpty() ? "null" : json(rows);
	}
}
