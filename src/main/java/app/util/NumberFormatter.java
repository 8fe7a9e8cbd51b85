package app.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.model.Currency;

/**
 * Helper class to format the display of currency values. This class exposes a generic interface
 * allowing for arbitrary implementations of the NumberSource type to act as sources for formatted
 * numbers.
 */
public class NumberFormatter {

    /**
     * Empty interface to allow all implementations of this interface to act as sources for the
     * various formatting methods.
     */
    public interface NumberSource { /* no-op */ }

    /**
     * Formats a number using the digits of its currency, followed by the currency's symbol, with
     * the decimals optionally shrunk by 0.25.
     *
     * @param source        The currency from which the digits and symbol should be taken.
     * @param val           The numeric value to be formatted.
     * @param shrinkDecimal Whether to shrink the decimal places.
     * @return CharSequence of the formatted number.
     */
    public static CharSequence formatWithUnit(Currency source, double val, boolean shrinkDecimal) {
        // NaN is displayed as zero rather than as "NaN".
        if (Double.isNaN(val)) {
            val = 0d;
        }

        // no negative zero
        boolean minus = val < 0;

        DecimalFormat decimalFormat = createNumberFormat();

        SpannableString amountString;
        if (source.digits > 0) {
            // 10 to the power of digits, e.g. digits 2 gives 100.
            long divider = (long) Math.pow(10, source.digits);

            // Parts are split from the absolute value; the sign is prepended at the end.
            long intPart = (long) Math.floor(Math.abs(val));
            double decimalPartAbs = Math.abs(val) % 1;

            // Example with digits 2: 1.996 gives 0.996 * 100 = 99.6, rounding to 100, so the carry
            // below makes it 2 and 00.
            long decimalPart = Math.round(decimalPartAbs * divider);
            // carry over when the decimals round up to a whole unit
            if (decimalPart >= divider) {
                intPart += 1;
                decimalPart -= divider;
            }

            String format = decimalFormat.format(intPart);
            minus &= intPart != 0 || decimalPart != 0;
            // Zero-padded to the currency's digits, e.g. decimalPart 5 with digits 2 gives "05".
            String decs = String.format(Locale.US, "%0" + source.digits + "d", decimalPart);

            String amountText = format + decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() + decs;

            amountString = new SpannableString(amountText);

            // The +1 skips the one-character decimal separator.
            int startDecimals = format.length() + 1;
            int endDecimals = startDecimals + decs.length();

            if (shrinkDecimal) {
                // Only the decimal digits get the span, not the integer part or the separator.
                amountString.setSpan(new ScriptOffsetSpan(0.25f), startDecimals, endDecimals, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // no decimals, just round
            minus &= Math.round(val) != 0;
            String format = decimalFormat.format(Math.abs(Math.round(val)));

            amountString = new SpannableString(format);
        }

        String unitString = source.symbol;

        // A plain space separates amount and symbol, unlike the no-break space in formatStyled.
        CharSequence str = TextUtils.concat(amountString, " ", unitString);
        if (minus) {
            str = TextUtils.concat("-", str);
        }

        return str;
    }

    /**
     * Formats a number for display using the currency's digits and code, without colour styling.
     */
    public static CharSequence formatNumber(NumberSource source, double val, boolean shrinkDecimal) {
        return formatNumberWith(source, val, shrinkDecimal, false);
    }

    /**
     * Formats a number for display, optionally without decimals.
     */
    public static CharSequence formatNumberWith(NumberSource source, double val, boolean shrinkDecimal, boolean noDecimals) {
        return formatStyled(source, val, shrinkDecimal, noDecimals, 0);
    }

    /**
     * Formats a numeric value in the "simple" style, i.e. fixed format and number of digits.
     */
    public static CharSequence formatFixed(NumberSource source, double val) {
        if (Double.isNaN(val)) {
            val = 0d;
        }

        // Locale.US fixes '.' as the separator with no grouping; the cast requires source to be a
        // Currency.
        String format = "%." + ((Currency) source).digits + "f";
        return String.format(Locale.US, format, val);
    }

    /**
     * Formats a double value using the appropriate number of digits for a given currency and shows
     * the currency code after the amount, separated by a no-break space.
     *
     * @param source   The currency from which the code and digits should be taken.
     * @param val      The value to be formatted.
     * @param shrink   Whether the currency code is shrunk in size.
     * @param noDigits Whether to treat the number as if it had no digits.
     * @param color    The colour for the amount and code in bold, or 0 for no styling.
     * @return CharSequence of the generated data for display.
     */
    public static CharSequence formatStyled(NumberSource source, double val, boolean shrink, boolean noDigits, int color) {
        if (Double.isNaN(val)) {
            val = 0d;
        }

        // no negative zero
        boolean minus = val < 0;

        DecimalFormat decimalFormat = createNumberFormat();

        Spannable amountString;
        // only format decimals if allowed
        if (!noDigits && ((Currency) source).digits > 0) {
            // noDigits skips decimals even for currencies that have them.
            Currency unit = (Currency) source;

            long divider = (long) Math.pow(10, unit.digits);

            long intPart = (long) Math.floor(Math.abs(val));
            double decimalPartAbs = Math.abs(val) % 1;

            long decimalPart = Math.round(decimalPartAbs * divider);
            // carry over when the decimals round up to a whole unit
            if (decimalPart >= divider) {
                intPart += 1;
                decimalPart -= divider;
            }

            minus &= intPart != 0 || decimalPart != 0;
            String format = decimalFormat.format(intPart);
            String decs = String.format(Locale.US, "%0" + unit.digits + "d", decimalPart);

            String amountText = format + decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() + decs;

            amountString = new SpannableString(amountText);
        } else {
            // With noDigits, (int) truncates toward zero before rounding: 2.9 gives 2, not 3.
            minus &= Math.round(noDigits ? (int) val : val) != 0;
            String format = decimalFormat.format(Math.abs(Math.round(noDigits ? (int) val : val)));
            amountString = new SpannableString(format);
        }

        SpannableString codeString = new SpannableString(((Currency) source).code);

        // A colour of 0 means no styling, so fully transparent black can't be requested.
        if (color != 0) {
            amountString.setSpan(new ForegroundColorSpan(color), 0, amountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeString.setSpan(new ForegroundColorSpan(color), 0, codeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            amountString.setSpan(new StyleSpan(Typeface.BOLD), 0, amountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeString.setSpan(new StyleSpan(Typeface.BOLD), 0, codeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The whole currency code gets the span, unlike formatWithUnit, which applies it to the
        // decimals.
        if (shrink) {
            int startDecimals = 0;
            int endDecimals = codeString.length();

            codeString.setSpan(new ScriptOffsetSpan(0.25f), startDecimals, endDecimals, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The no-break space keeps amount and code together when text wraps.
        CharSequence str = TextUtils.concat(amountString, "\u00A0", codeString);
        if (minus) {
            str = TextUtils.concat("-", str);
        }

        return str;
    }

    /**
     * Helper method to  create and initialize a DecimalFormat object for formatting numbers.
     */
    public static DecimalFormat createNumberFormat() {
        // Uses the default locale's symbols; the cast assumes getNumberInstance returns a
        // DecimalFormat.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        decimalFormat.setGroupingUsed(true);
        decimalFormat.setGroupingSize(3);

        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        // Groups are separated by a no-break space, e.g. 1234567 becomes "1 234 567", so grouped
        // digits don't wrap apart.
        symbols.setGroupingSeparator('\u00A0');
        decimalFormat.setDecimalFormatSymbols(symbols);

        return decimalFormat;
    }
}
