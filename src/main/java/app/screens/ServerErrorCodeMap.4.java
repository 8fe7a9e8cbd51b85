package app.screens;

import pl.elnezo.tapon.mobile.network.ServerErrorCode;

/**
 * One int slot per ServerErrorCode.Kind constant; the length follows the enum.
 */
public class ServerErrorCodeMap {
    public static final int[] indexes = new int[ServerErrorCode.Kind.values().length];
}
