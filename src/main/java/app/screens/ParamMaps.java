package app.screens;

import java.util.HashMap;

public final class ParamMaps {
    /**
     * Stores the value under key as its decimal string, so 42 becomes "42", and returns
     * index plus step, so 10 and 3 give 13.
     */
    public static int putLongParam(long value, HashMap params, String key, int index, int step) {
        params.put(key, String.valueOf(value));
        return index + step;

    }
}
