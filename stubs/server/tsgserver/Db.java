// Stand-in for the app's own backend: in-memory tables of JSON rows.
package tsgserver;

import com.google.gson.*;
import java.util.*;
import java.util.function.Predicate;

public class Db {
	final Map<String, List<JsonObject>> tables = new HashMap<>();
	final Map<String, Long> ids = new HashMap<>();

	public List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Adds row, giving it a fresh string id under idKey (one counter per table). */
	public JsonObject insert(String table, String idKey, JsonObject row) {
		long n = ids.computeIfAbsent(table, k -> table(k).stream().map(r -> s(r, idKey))
				.filter(v -> v != null && v.matches("\\d+")).mapToLong(Long::parseLong).max().orElse(0)) + 1;
		ids.put(table, n);
		row.addProperty(idKey, String.valueOf(n));
		table(table).add(row);
		return row;
	}

	public JsonObject find(String table, String key, String value) {
		for (JsonObject r : table(table))
			if (value != null && value.equals(s(r, key)))
				return r;
		return null;
	}

	public List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : table(table))
			if (p.test(r))
				l.add(r);
		return l;
	}

	public int delete(String table, Predicate<JsonObject> p) {
		int n = table(table).size();
		table(table).removeIf(p);
		return n - table(table).size();
	}

	/** The value under key as a string, null if absent. */
	public static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** "12.0" -> "12"; other text unchanged. */
	public static String norm(String id) {
		return id != null && id.matches("\\d+\\.0+") ? id.substring(0, id.indexOf('.')) : id;
	}

	/** An object from key, value pairs: strings and numbers as primitives, collections as arrays. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	public static JsonArray arr(Collection<?> items) {
		JsonArray a = new JsonArray();
		for (Object x : items)
			a.add(json(x));
		return a;
	}

	/** A new object with the given keys of row ("" where absent). */
	public static JsonObject pick(JsonObject row, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.add(k, row.has(k) ? row.get(k) : new JsonPrimitive(""));
		return o;
	}

	static JsonElement json(Object x) {
		if (x == null)
			return JsonNull.INSTANCE;
		if (x instanceof JsonElement)
			return (JsonElement) x;
		if (x instanceof Number)
			return new JsonPrimitive((Number) x);
		if (x instanceof Boolean)
			return new JsonPrimitive((Boolean) x);
		if (x instanceof Collection)
			return arr((Collection<?>) x);
		return new JsonPrimitive(x.toString());
	}
}
