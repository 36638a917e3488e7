/*
 * Stand-in for the e-government backend: the catalogue (departments, items, groups, processes,
 * categories, search, the one-time notice page), policies, announcements and slideshow and the app
 * version and its file.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.Backend.Handler;
import backend.Backend.Req;

class Catalogue extends Api {

	Catalogue(Backend b) {
		super(b);
	}

	@Override
	void routes(Map<String, Handler> m) {
		m.put("/mpt/mptsptj", this::departments);
		m.put("/mpt/seesp", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : st().list("items")) {
				if (s(i, "department_id").equals(r.get("department_id"))) {
					Map<String, Object> row = pick(i, "sp_type", "sp_name", "pc", "sp_code", "processKey",
							"department_id", "isOutside", "sp_object");
					row.put("department_name", s(st().dept(s(i, "department_id")), "department_name"));
					rows.add(row);
				}
			}
			return array(rows, r);
		});
		m.put("/mpt/seegroup", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : st().list("groups")) {
				if (s(g, "sp_code").equals(r.get("appid"))) {
					rows.add(pick(g, "groupName", "id"));
				}
			}
			return rows.isEmpty() ? "null" : json(rows);
		});
		m.put("/mpt/seeprocess", r -> processes(st(), "sp_code", r.get("appid")));
		m.put("/mpt/seeprocessgroup", r -> processes(st(), "group", r.get("id")));
		m.put("/mpt/seeprocesstype", r -> sj(searchRows(region(r), "", r.get("typename"), false), r));
		m.put("/mpt/seespbyspName", r -> sj(searchRows(region(r), r.get("sp_name"), "", false), r));
		m.put("/mpc/rmsplist", r -> {
			List<Map<String, Object>> rows = searchRows(region(r), "", "", true);
			return rows.isEmpty() ? "null" : json(rows);
		});
		m.put("/mpt/mptspcategory", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Object c : (List<?>) st().seed.get("categories")) {
				if (!searchRows(region(r), "", (String) c, false).isEmpty()) {
					rows.add(obj("selectoption", c));
				}
			}
			return json(rows);
		});
		m.put("/basicform/formoneoff.html", this::notice);
		// 政策法规
		m.put("/mpc/zcfglist", r -> sj(policies("", ""), r));
		m.put("/mpc/zcfgtj", r -> sj(policies(r.get("cTitle"), r.get("cSymbol")), r));
		m.put("/mpc/zcfgContent", r -> {
			Map<String, Object> p = Store.find(st().list("policies"), "id", r.get("id"));
			return p == null ? "null" : json(pick(p, "c_content", "c_title", "c_postDepName", "c_symbol",
					"d_publishTime", "d_excuteTime"));
		});
		// 通知公告、首页图片
		m.put("/mpc/indexNewsMess", this::news);
		m.put("/mpc/indexImagesUrl", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newest()) {
				rows.add(obj("url", b.baseUrl() + "/images/" + (rows.size() + 1) + ".png", "content", s(n, "CONTENT"),
						"title", s(n, "TITLE")));
			}
			return json(rows.subList(0, Math.min(3, rows.size())));
		});
		for (int i = 1; i <= 3; i++) {
			final int rgb = (40 * i) << 16 | 90 << 8 | (200 - 40 * i);
			m.put("/images/" + i + ".png", r -> r.answer("image/png", png(rgb)));
		}
		// 版本
		m.put("/mpt/mptbbjc", r -> {
			Map<String, Object> v = st().map("version");
			if (v == null) {
				return json(obj("msg", "暂无可用资源!"));
			}
			if (s(v, "version").equals(r.get("version"))) {
				return json(obj("msg", "当前为最高版本!"));
			}
			return json(obj("msg", "0", "sj", pick(v, "version", "id", "description", "file_real_name")));
		});
		m.put("/mpc/download", r -> {
			Map<String, Object> v = st().map("version");
			boolean ok = v != null && s(v, "id").equals(r.get("id"));
			return r.answer("application/octet-stream", ok ? s(v, "text").getBytes(StandardCharsets.UTF_8) : null);
		});
	}

	/** 地区里有事项的部门。 */
	private String departments(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : st().list("departments")) {
			if (s(d, "region").equals(region(r))
					&& Store.find(st().list("items"), "department_id", s(d, "department_id")) != null) {
				rows.add(pick(d, "department_id", "simple_name"));
			}
		}
		return array(rows, r);
	}

	/** 事项（by = sp_code）或分组（by = group）下的流程。 */
	private static String processes(Store st, String by, String value) {
		Map<String, Object> g = Store.find(st.list("groups"), "id", value);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : st.list("processes")) {
			boolean in = by.equals("group") ? g != null && ((List<?>) g.get("processes")).contains(s(p, "processKey"))
					: s(p, "sp_code").equals(value);
			if (in) {
				rows.add(pick(p, "processName", "processKey", "sp_code"));
			}
		}
		return json(rows);
	}

	/** 地区里的流程，按名称片段、类别、热门筛选，行的形式见 searchRow。 */
	private List<Map<String, Object>> searchRows(String region, String name, String type, boolean hot) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : st().list("processes")) {
			Map<String, Object> item = Store.find(st().list("items"), "sp_code", s(p, "sp_code"));
			if (s(st().dept(s(p, "department_id")), "region").equals(region) && s(p, "processName").contains(name)
					&& (type.isEmpty() || type.equals(s(p, "sp_type"))) && (!hot || Boolean.TRUE.equals(item.get("hot")))) {
				rows.add(searchRow(st(), p));
			}
		}
		return rows;
	}

	/** 流程的一行（全部是字符串）：检索、类别、热门、收藏列表共用。 */
	static Map<String, Object> searchRow(Store st, Map<String, Object> p) {
		Map<String, Object> item = Store.find(st.list("items"), "sp_code", s(p, "sp_code"));
		Map<String, Object> row = pick(p, "processName", "processKey", "sp_code", "department_id", "sp_type");
		row.put("department_name", s(st.dept(s(p, "department_id")), "department_name"));
		row.put("sp_object", s(item, "sp_object"));
		row.put("isOutside", s(item, "isOutside"));
		row.put("selectoption", s(p, "sp_type"));
		return row;
	}

	/** 一次性告知单。 */
	@SuppressWarnings("unchecked")
	private String notice(Req r) {
		Map<String, Object> p = st().process(r.get("flowkey"));
		r.type = "text/html; charset=UTF-8";
		if (p == null) {
			return "<html><head><meta charset=\"utf-8\"></head><body><p>没有这个事项</p></body></html>";
		}
		Map<String, Object> n = st().map("notice");
		StringBuilder mats = new StringBuilder();
		for (Map<String, Object> m : st().list("materials")) {
			mats.append("<li>").append(s(m, "name_cn")).append((Integer) m.get("isMustUploading") == 1 ? "（必须）" : "")
					.append("</li>");
		}
		return "<html><head><meta charset=\"utf-8\"><title>一次性告知单</title></head><body><h3>" + s(p, "processName")
				+ "</h3><p>办理部门：" + s(st().dept(s(p, "department_id")), "department_name") + "</p><p>设定依据："
				+ s(n, "basis") + "</p><p>申请条件：" + s(n, "conditions") + "</p><p>申请材料：</p><ul>" + mats
				+ "</ul><p>承诺时限：" + s(p, "acceptPeriod") + "个工作日</p><p>收费标准：" + s(n, "fees")
				+ "</p><p>咨询电话：" + s(n, "tel") + "</p></body></html>";
	}

	private List<Map<String, Object>> policies(String title, String symbol) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : st().list("policies")) {
			if (s(p, "c_title").contains(title) && s(p, "c_symbol").contains(symbol)) {
				rows.add(pick(p, "id", "c_title", "d_publishTime", "i_wailian", "c_address"));
			}
		}
		return rows;
	}

	/** 公告，最新的在前。 */
	private List<Map<String, Object>> newest() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(st().list("news"));
		rows.sort((x, y) -> Long.compare(((Number) y.get("ADD_DATE")).longValue(), ((Number) x.get("ADD_DATE")).longValue()));
		return rows;
	}

	/** 最新 num 条，或 article_id 那一条。 */
	private String news(Req r) {
		if (r.p.containsKey("article_id")) {
			Map<String, Object> n = Store.find(st().list("news"), "ID", r.get("article_id"));
			return n == null ? "null" : json(n);
		}
		List<Map<String, Object>> rows = newest();
		int num = rows.size();
		try {
			num = Integer.parseInt(r.get("num"));
		} catch (NumberFormatException ignored) {
		}
		rows = rows.subList(0, Math.max(0, Math.min(num, rows.size())));
		return rows.isEmpty() ? "null" : json(rows);
	}

	/** 一张 64×40 的单色 PNG（RGB，不压缩滤波）。 */
	private static byte[] png(int rgb) {
		int w = 64, h = 40;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
