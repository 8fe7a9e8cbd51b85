/*
 * Stores two doubles as strings under two keys; if the keys are equal, only the right value
 * remains.
 */
package app.screens;

import java.util.HashMap;

public final class MapUtils {

	public static void putDoubles(
			double left, final HashMap target, String leftKey,
			double right, String rightKey) {

		target.put(leftKey, String.valueOf(left));
		target.put(rightKey, String.valueOf(right));
	}
}
