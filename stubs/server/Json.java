// Stand-in for the app's server, used by the start and the tests: the JSON it reads and writes.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	/** A JSON object; keys starting with "_" are the store's own and are never written. */
	public static class Obj extends LinkedHashMap<String, Object> {
		public Obj with(String key, Object value) {
			put(key, value);
			return this;
		}

		public String s(String key) {
			Object v = get(key);
			return v == null ? null : String.valueOf(v);
		}

		public long l(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : (long) Double.parseDouble(v.toString());
		}

		public double d(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
		}

		public boolean b(String key) {
			Object v = get(key);
			return v instanceof Boolean ? (Boolean) v : v != null && "true".equals(v.toString());
		}

		public Obj o(String key) {
			return (Obj) get(key);
		}

		@SuppressWarnings("unchecked")
		public <T> List<T> a(String key) {
			Object v = get(key);
			if (v == null) {
				v = new ArrayList<T>();
				put(key, v);
			}
			return (List<T>) v;
		}

		public Obj copy() {
			Obj c = new Obj();
			c.putAll(this);
			return c;
		}
	}

	public static Obj obj(Object... keysAndValues) {
		Obj o = new Obj();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	public static List<Object> arr(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	static void write(Object v, StringBuilder out) {
		if (v == null) {
			out.append("null");
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			out.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			out.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
		} else if (v instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				String key = String.valueOf(e.getKey());
				if (key.startsWith("_")) {
					continue;
				}
				if (!first) {
					out.append(',');
				}
				first = false;
				quote(key, out);
				out.append(':');
				write(e.getValue(), out);
			}
			out.append('}');
		} else if (v instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) v) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else {
			quote(v.toString(), out);
		}
	}

	static void quote(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}

	/** Parses one JSON value: objects become Obj, arrays List, numbers Long or Double. */
	public static Object parse(String text) {
		int[] pos = {0};
		Object v = value(text, pos);
		skip(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("Trailing text at " + pos[0]);
		}
		return v;
	}

	static void skip(String t, int[] p) {
		while (p[0] < t.length() && Character.isWhitespace(t.charAt(p[0]))) {
			p[0]++;
		}
	}

	static Object value(String t, int[] p) {
		skip(t, p);
		if (p[0] >= t.length()) {
			throw new IllegalArgumentException("Unexpected end");
		}
		char c = t.charAt(p[0]);
		if (c == '{') {
			Obj o = new Obj();
			p[0]++;
			skip(t, p);
			if (t.charAt(p[0]) == '}') {
				p[0]++;
				return o;
			}
			while (true) {
				skip(t, p);
				String key = (String) value(t, p);
				skip(t, p);
				expect(t, p, ':');
				o.put(key, value(t, p));
				skip(t, p);
				if (t.charAt(p[0]++) == '}') {
					return o;
				}
			}
		}
		if (c == '[') {
			List<Object> a = new ArrayList<>();
			p[0]++;
			skip(t, p);
			if (t.charAt(p[0]) == ']') {
				p[0]++;
				return a;
			}
			while (true) {
				a.add(value(t, p));
				skip(t, p);
				if (t.charAt(p[0]++) == ']') {
					return a;
				}
			}
		}
		if (c == '"') {
			StringBuilder s = new StringBuilder();
			p[0]++;
			while (true) {
				char ch = t.charAt(p[0]++);
				if (ch == '"') {
					return s.toString();
				}
				if (ch == '\\') {
					char esc = t.charAt(p[0]++);
					switch (esc) {
						case 'n': s.append('\n'); break;
						case 'r': s.append('\r'); break;
						case 't': s.append('\t'); break;
						case 'b': s.append('\b'); break;
						case 'f': s.append('\f'); break;
						case 'u': s.append((char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
						default: s.append(esc);
					}
				} else {
					s.append(ch);
				}
			}
		}
		int start = p[0];
		while (p[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(p[0])) < 0) {
			p[0]++;
		}
		String word = t.substring(start, p[0]);
		switch (word) {
			case "true": return Boolean.TRUE;
			case "false": return Boolean.FALSE;
			case "null": return null;
			default:
				return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
		}
	}

	static void expect(String t, int[] p, char c) {
		if (t.charAt(p[0]++) != c) {
			throw new IllegalArgumentException("Expected " + c + " at " + (p[0] - 1));
		}
	}

	private Json() {
	}
}
