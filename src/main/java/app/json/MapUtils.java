package app.json;

import java.util.HashMap;

public final class MapUtils {
	/**
	 * Returns a new mutable HashMap holding this one entry, which may be null.
	 */
	public static HashMap singletonMap(final String key, final String value) {
		final HashMap map = new HashMap();
		map.put(key, value);
		return map;
	}

	/**
	 * Returns a new mutable HashMap holding these two entries; with equal keys, the second wins.
	 */
	public static HashMap of(final String key1, final String value1, final String key2, final String value2) {
		final HashMap map = new HashMap();
		map.put(key1, value1);
		map.put(key2, value2);
		return map;
	}
}
