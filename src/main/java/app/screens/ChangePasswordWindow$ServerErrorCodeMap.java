/*
 * Holds one int slot per server error code value, each starting at zero.
 */
package app.screens;

import app.data.EnumTables;

public class ChangePasswordWindow$ServerErrorCodeMap {
	public static final int[] serverErrorOrdinals = new int[EnumTables.serverErrorCodeValues().length];
}
