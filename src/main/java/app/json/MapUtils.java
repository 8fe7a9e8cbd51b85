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
}
