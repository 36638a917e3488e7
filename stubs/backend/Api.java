/*
 * Stand-in for the e-government backend: the common base of the request handlers (JSON output, paging).
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class Api {

	static final int PAGE = 20;
	final Backend b;

	Api(Backend b) {
		this.b = b;
	}

	abstract void routes(Map<String, Backend.Handler> m);

	Store st() {
		return b.store();
	}

	static String s(Map<String, ?> m, String k) {
		return Store.s(m, k);
	}

	static String json(Object o) {
		try {
			return Store.MAPPER.writeValueAsString(o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 由 键,值,键,值… 组成的有序 map。 */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 只取 keys 这些字段（全部为字符串）。 */
	static Map<String, Object> pick(Map<String, ?> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			r.put(k, s(m, k));
		}
		return r;
	}

	/** 第 page 页（1 起，每页 20 行）。 */
	static <T> List<T> page(List<T> rows, Backend.Req r) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(r.get("page").trim()));
		} catch (NumberFormatException ignored) {
		}
		int from = Math.min(rows.size(), (page - 1) * PAGE);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	/** 一页的 JSON 数组；空页为 null（翻页时保留原列表）。 */
	static String array(List<?> rows, Backend.Req r) {
		List<?> p = page(rows, r);
		return p.isEmpty() ? "null" : json(p);
	}

	/** {"sj":[一页],"count":总行数}；空页为 null。 */
	static String sj(List<?> rows, Backend.Req r) {
		List<?> p = page(rows, r);
		return p.isEmpty() ? "null" : json(obj("sj", p, "count", rows.size()));
	}

	/** 请求的地区，缺少时为默认地区（种子里的第一个）。 */
	String region(Backend.Req r) {
		String v = r.opt("vmcityout");
		return v.isEmpty() ? s(st().list("regions").get(0), "web_city_urL") : v;
	}
}
