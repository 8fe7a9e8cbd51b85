package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters of a phone number: digits and spaces, and a "+" at the start of the
 * number. Everything else is dropped from the typed or pasted text.
 */
public class PhoneInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		StringBuilder kept = new StringBuilder();
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			boolean atNumberStart = dstart == 0 && kept.length() == 0;
			if (Character.isDigit(c) || c == ' ' || (c == '+' && atNumberStart)) {
				kept.append(c);
			} else {
				changed = true;
			}
		}
		// null keeps the edit unchanged.
		return changed ? kept : null;
	}
}
