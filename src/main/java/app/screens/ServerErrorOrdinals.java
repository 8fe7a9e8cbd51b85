/*
 * Holds one int per server error code value, each starting at zero.
 */
package app.screens;

import app.data.EnumTables;

public class ServerErrorOrdinals {

    public static final int[] ordinals = new int[EnumTables.serverErrorCodeValues().length];

}
