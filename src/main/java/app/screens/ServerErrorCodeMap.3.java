package app.screens;

import app.data.EnumTables;

/**
 * Maps a zero-based server error code position to a small case number from 1 to 6. Positions not
 * set below stay 0.
 */
public class ServerErrorCodeMap {
    public static final int[] errorCodeOrdinals;

    static {
        // Sized to the full list of server error code values, so any zero-based code can be used
        // as an index.
        errorCodeOrdinals = new int[EnumTables.serverErrorCodeValues().length];
        try {
            errorCodeOrdinals[287] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            errorCodeOrdinals[22] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            errorCodeOrdinals[270] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            errorCodeOrdinals[279] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            errorCodeOrdinals[280] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            errorCodeOrdinals[278] = 6;
        } catch (NoSuchFieldError unused6) {
        }
    }
}
