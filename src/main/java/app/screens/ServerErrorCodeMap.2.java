package app.screens;

import app.data.EnumTables;

public class ServerErrorCodeMap {

    /**
     * One slot per server error code value; entries start at 0.
     */
    public static final int[] indexes = new int[EnumTables.serverErrorCodeValues().length];

}
