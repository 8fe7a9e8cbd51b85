package app.ui;

import java.util.HashMap;

public final class MapHelper {

    /**
     * Stores value under key, then returns result, which has no tie to the stored value. The raw map
     * accepts any key and value types.
     */
    public static Integer putAndReturn(final int value, final HashMap map, final Integer key, final int result) {
        map.put(key, value);
        return result;
    }
}
