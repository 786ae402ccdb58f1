package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The server's data, in memory: tables of JSON rows (each with a string "id") loaded from seed.json (every
 * top-level array is a table, every object a setting), and the helpers the handlers share.
 */
public class Store {
	final ApiServer srv;
	final JsonObject seed;
	final Map<String, List<JsonObject>> tables = new HashMap<>();
	/** Stored uploads, by path ("/upload/…"). */
	final Map<String, byte[]> files = new HashMap<>();
	/** SMS codes issued, by mobile. */
	final Map<String, String> codes = new HashMap<>();
	final Random random = new Random();
	private int nextId = 1000;

	private Store(ApiServer srv, JsonObject seed) {
		this.srv = srv;
		this.seed = seed;
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
			if (e.getValue().isJsonArray()) {
				List<JsonObject> rows = t(e.getKey());
				for (JsonElement el : e.getValue().getAsJsonArray())
					rows.add(el.getAsJsonObject().deepCopy());
			}
		makeSlots();
		datesFromToday();
	}

	static Store load(ApiServer srv) {
		try (InputStream in = open()) {
			return new Store(srv, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject());
		} catch (Exception e) {
			throw new RuntimeException("seed.json: " + e, e);
		}
	}

	/** seed.json from the class path, else from stubs/server/stubserver/ under the working directory. */
	private static InputStream open() throws java.io.IOException {
		InputStream in = ApiServer.class.getResourceAsStream("seed.json");
		return in != null ? in : Files.newInputStream(Path.of("stubs/server/stubserver/seed.json"));
	}

	/** Free appointment slots for each doctor: his "times" on each of the next "days" days. */
	private void makeSlots() {
		for (JsonObject d : t("doctors")) {
			int days = d.has("days") ? d.get("days").getAsInt() : 0;
			for (int day = 1; day <= days; day++)
				for (JsonElement time : d.getAsJsonArray("times"))
					add("slots", o("docId", s(d, "id"), "date", fmt("yyyy-MM-dd", daysFromNow(day)), "time",
							time.getAsString(), "taken", "0"));
		}
	}

	/** Coupons and cloud classes hold offsets in days/hours: turn them into dates around today. */
	private void datesFromToday() {
		for (JsonObject c : t("coupons")) {
			int valid = c.get("validDays").getAsInt();
			c.addProperty("startDate", fmt("yyyy-MM-dd", daysFromNow(Math.min(0, valid) - 30)));
			c.addProperty("expiedDate", fmt("yyyy-MM-dd", daysFromNow(valid)));
			c.addProperty("createDate", fmt("yyyy-MM-dd HH:mm:ss", daysFromNow(-30)));
			c.addProperty("updateDate", c.get("createDate").getAsString());
			c.addProperty("status", "0");
			if (!c.has("patientId"))
				c.addProperty("patientId", "");
			c.addProperty("couponId", s(c, "id"));
		}
		for (JsonObject c : t("cloudClasses")) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(daysFromNow(c.get("startInDays").getAsInt()));
			cal.set(Calendar.HOUR_OF_DAY, c.get("startHour").getAsInt());
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			c.addProperty("classStartTime", String.valueOf(cal.getTimeInMillis()));
			c.addProperty("classEndTime", String.valueOf(cal.getTimeInMillis() + c.get("minutes").getAsLong() * 60000));
		}
	}

	// ---- tables

	List<JsonObject> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	JsonObject get(String table, String id) {
		for (JsonObject row : t(table))
			if (s(row, "id").equals(id))
				return row;
		return null;
	}

	/** The row, or a Fail with msg. */
	JsonObject need(String table, String id, String msg) {
		JsonObject row = get(table, id);
		if (row == null)
			throw new ApiServer.Fail(msg);
		return row;
	}

	JsonObject add(String table, JsonObject row) {
		row.addProperty("id", String.valueOf(nextId++));
		t(table).add(row);
		return row;
	}

	/** Rows whose keys equal the values given as key, value, key, value… */
	List<JsonObject> where(String table, String... kv) {
		return find(table, row -> {
			for (int i = 0; i < kv.length; i += 2)
				if (!s(row, kv[i]).equals(kv[i + 1]))
					return false;
			return true;
		});
	}

	List<JsonObject> find(String table, Predicate<JsonObject> p) {
		return t(table).stream().filter(p).collect(Collectors.toList());
	}

	JsonObject first(String table, String... kv) {
		List<JsonObject> rows = where(table, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// ---- helpers

	/** The key as a string, "" when missing or null. */
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A JSON object from key, value pairs; scalars become strings (as the app's parsers expect), null "". */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) v);
			else
				o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
		}
		return o;
	}

	/** Copies the keys from a row into a new object. */
	static JsonObject pick(JsonObject row, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, s(row, k));
		return o;
	}

	static JsonArray arr(Collection<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** One page of rows: curPage (1-based) and pageNum (size, 10 by default). */
	static <T> List<T> page(List<T> rows, ApiServer.Req r) {
		int size = Math.max(1, r.i("pageNum", r.i("pageSize", 10)));
		int from = (Math.max(1, r.i("curPage", r.i("page", 1))) - 1) * size;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	static String now(String pattern) {
		return fmt(pattern, new Date());
	}

	static Date daysFromNow(int days) {
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}
}
