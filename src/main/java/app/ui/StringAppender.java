/*
 * Appends first, separator, the int value and appendix to the builder, in that order.
 */
package app.ui;

public final class StringAppender {
	public static void appendParts(StringBuilder builder, String first, String separator, int value, String appendix) {
		builder.append(first);
		builder.append(separator);
		builder.append(value);
		builder.append(appendix);
	}
}
