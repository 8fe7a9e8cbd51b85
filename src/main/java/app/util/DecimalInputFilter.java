/*
 * Input filter for decimal text fields. For each edit it builds the text that would result, drops
 * the edit when the decimal part has too many digits or the value is out of range, and strips
 * characters that stop it parsing. Returning null accepts the edit as typed, an empty string
 * discards it, and any other string replaces the inserted text.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import app.json.ObjectHelper;

public class DecimalInputFilter implements InputFilter {
	public DecimalInputFilter(double min, double max, int maxDecimalDigits) {
		maxValue = max;
		minValue = min;
		this.maxDecimalDigits = maxDecimalDigits;
		buffer = new StringBuilder();
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		try {
			ObjectHelper.forceToString(source);
			ObjectHelper.forceToString(dest);
			String data = source.subSequence(start, end).toString();
			String destStringTmp = TextUtils.concat(dest.subSequence(0, dstart), data,
					dest.subSequence(dend, dest.length())).toString();
			if (destStringTmp.length() == 0)
				return null; // allow empty

			// Counts the digits after the last dot; with maxDecimalDigits 2, editing "1.23" into
			// "1.234" gives 3 digits and the edit is dropped.
			int index = destStringTmp.lastIndexOf(".");
			if (index != -1) {
				int count = 0;
				for (int i = index; i < destStringTmp.length(); i++) {
					char a = destStringTmp.charAt(i);
					if (Character.isDigit(a)) {
						count++;
					}
				}
				if (count > maxDecimalDigits) {
					return "";
				}
			}

			double input;
			try {
				input = Double.valueOf(destStringTmp);
			} catch (NumberFormatException e) {
				// Rebuilds the inserted text from its digits and parses again; if that still
				// fails, the outer catch accepts the original edit unchanged.
				buffer.setLength(0);
				for (int i = 0; i < data.length(); i++) {
					char a = data.charAt(i);
					if (Character.isDigit(a)) {
						buffer.append(a);
					} else if (index == -1 && a == '.') {
						buffer.append(a);
					}
				}
				data = buffer.toString();
				destStringTmp = TextUtils.concat(dest.subSequence(0, dstart), data,
						dest.subSequence(dend, dest.length())).toString();
				input = Double.valueOf(destStringTmp);
			}

			// Rejects values only above a positive max or below a negative min; with min 5 and max
			// 100, typing 3 is accepted because it is not negative, while 150 is dropped.
			if ((input > maxValue && input > 0) || (input < minValue && input < 0)) {
				return "";
			}
			// A length change means characters were stripped above, so the cleaned text is
			// returned in place of the inserted text.
			if (data.length() != end - start) {
				return data;
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	public final double maxValue;
	public final double minValue;
	public final int maxDecimalDigits;
	/**
	 * Scratch buffer reused across calls and cleared before each use.
	 */
	public final StringBuilder buffer;
}
