package app.screens;

import java.util.HashMap;

public final class ParamMaps {
    /**
     * Stores the value under key as its decimal string, so 42 becomes "42", and returns
     * paramIdsHash plus paramCount, so 10 and 3 give 13.
     */
    public static int putLongParam(long lookMatrixInverse, HashMap params, String key, int paramIdsHash, int paramCount) {
        params.put(key, String.valueOf(lookMatrixInverse));
        return paramIdsHash + paramCount;

    }
}
