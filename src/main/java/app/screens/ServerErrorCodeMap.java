/*
 * Builds three int tables with one slot per server error code value. A static block fills fixed
 * slots in two of them, and every other slot, including all of indexes, stays 0.
 */
package app.screens;

import app.data.EnumTables;

public class ServerErrorCodeMap {
	public static final int[] serverErrorOrdinals = new int[EnumTables.serverErrorCodeValues().length];

	public static final int[] indexes = new int[EnumTables.serverErrorCodeValues().length];

	public static final int[] errorCodeOrdinals = new int[EnumTables.serverErrorCodeValues().length];

	static {
		// Each assignment has its own try, so a NoSuchFieldError on one does not skip the ones
		// after it.
		try {
			serverErrorOrdinals[98] = 1;
		} catch (NoSuchFieldError e) {
		}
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
