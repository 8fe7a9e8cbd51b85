package app.screens;

import app.data.EnumTables;

public class ServerErrorCodeMap {
	/**
	 * Indexed by ServerErrorCode ordinal, with one slot per enum value.
	 */
	public static final int[] serverErrorOrdinals = new int[EnumTables.serverErrorCodeValues().length];

	static {
		try {
			// Only this slot is 1. Every other ordinal maps to 0.
			serverErrorOrdinals[98] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
