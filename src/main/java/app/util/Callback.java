package app.util;

/**
 * Callback without arguments or result.
 */
public interface Callback {
	/**
	 * Single abstract method, so a lambda can implement it.
	 */
	void call();
}
