/*
 * Calls toString on a non-null object and discards the result.
 */
package app.json;

public final class ObjectHelper {
	public static void forceToString(final Object obj) {
		if (obj != null) {
			obj.toString();
		}
	}
}
