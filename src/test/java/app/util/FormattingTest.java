/*
 * Checks the app's formatting and input helpers under a Polish default locale: money and point
 * amounts with comma decimals and grouping by no-break spaces, the plural form picked for a count,
 * the strict reading of server date strings into a Calendar, and the input filters of amount and
 * phone fields. polish() sets the JVM-wide default locale before each test and restore() puts the
 * earlier one back afterwards. Robolectric supplies the EditText and Android text classes the
 * filter test needs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

import app.model.Currency;
import app.model.CurrencyDto;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormattingTest {
    /**
     * The expected strings separate groups, and the number from its code, with U+00A0 rather than
     * a plain space, so they are built with this constant.
     */
    private static final String NBSP = "\u00A0";
    /**
     * Locale.setDefault is JVM-wide, so the earlier default is kept here for restore(); otherwise
     * the Polish locale would leak into later tests.
     */
    private Locale before;

    @Before
    public void polish() {
        before = Locale.getDefault();
        // The expected strings assume pl-PL separators: a comma before the decimals and a
        // space-like separator between groups of three.
        Locale.setDefault(new Locale("pl", "PL"));
    }

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void amountsAndPointsUseTheCurrencyDigitsAndGroupsOfThree() throws Exception {
        // The test expects numberToBasic 100 to give two decimal digits and numberToBasic 1 to
        // give none.
        Currency pln = new Currency(new CurrencyDto(new JSONObject("{\"code\":\"PLN\",\"symbol\":\"zł\",\"numberToBasic\":100}")));
        Currency whole = new Currency(new CurrencyDto(new JSONObject("{\"code\":\"PTS\",\"symbol\":\"pkt\",\"numberToBasic\":1}")));
        assertEquals(2, pln.digits);
        assertEquals(0, whole.digits);

        // 1234.5 with two digits: the integer part 1234 becomes 1 234, the fraction is padded to
        // 50, and the code follows after a no-break space.
        assertEquals("1" + NBSP + "234,50" + NBSP + "PLN", NumberFormatter.formatNumber(pln, 1234.5, false).toString());
        // decimals that round up to a whole unit carry into the integer part
        assertEquals("2,00" + NBSP + "PLN", NumberFormatter.formatNumber(pln, 1.996, false).toString());
        // The sign is kept and both digits of 0.05 show.
        assertEquals("-5,05" + NBSP + "PLN", NumberFormatter.formatNumber(pln, -5.05, false).toString());
        // NaN is expected to print as zero, not as text.
        assertEquals("0,00" + NBSP + "PLN", NumberFormatter.formatNumber(pln, Double.NaN, false).toString());
        // With the fourth argument true the fraction is left out entirely: 1234.5 gives 1 234.
        assertEquals("1" + NBSP + "234" + NBSP + "PLN", NumberFormatter.formatNumberWith(pln, 1234.5, false, true).toString());
        // With no digits the value is rounded to a whole unit: 1234567.6 gives 1 234 568.
        assertEquals("1" + NBSP + "234" + NBSP + "568" + NBSP + "PTS", NumberFormatter.formatNumber(whole, 1234567.6, false).toString());
        // formatWithUnit ends with the symbol after a plain space instead of the code; 1234567.891
        // keeps two digits, 567,89.
        assertEquals("1" + NBSP + "234" + NBSP + "567,89 zł", NumberFormatter.formatWithUnit(pln, 1234567.891, true).toString());
        // the plain form sent to the server
        assertEquals("12.50", NumberFormatter.formatFixed(pln, 12.5));

        StringBuilder points = new StringBuilder("+ ");
        // Points go through the other NumberFormatter, in app.screens, which appends to an
        // existing builder: the "+ " prefix stays, 15000 is grouped and the suffix is added.
        app.screens.NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), 15000, points, " pkt");
        assertEquals("+ 15" + NBSP + "000 pkt", points.toString());
    }

    /** Form 1 zero, 2 one, 3 few (2-4, 22-24, not 12-14), 4 many; the screens switch on form - 1. */
    @Test
    public void countsTakeThePolishPluralForm() {
        // Each pair is a count and its expected form. 12 and 14 end in 2 and 4 but are teens, so
        // they take form 4; 22, 24, 122 and 1004 take form 3; 0 has a form of its own; -3 is also
        // expected to give form 3.
        int[][] countAndForm = {{0, 1}, {1, 2}, {2, 3}, {4, 3}, {5, 4}, {11, 4}, {12, 4}, {14, 4}, {21, 4},
                {22, 3}, {24, 3}, {25, 4}, {101, 4}, {112, 4}, {113, 4}, {122, 3}, {1004, 3}, {-3, 3}};
        for (int[] c : countAndForm) {
            // The message names the count, so a failing row is identified.
            assertEquals("count " + c[0], c[1], DimensionUtils.pluralForm(c[0]));
        }
    }

    @Test
    public void serverDatesAreReadAsCalendarDaysAndBadOnesGiveNull() {
        // The string carries a time of day, but only the calendar date fields are checked.
        Calendar day = DimensionUtils.parseDate("2024-02-29 13:45:00");
        assertEquals(2024, day.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, day.get(Calendar.MONTH));
        assertEquals(29, day.get(Calendar.DAY_OF_MONTH));
        // 2023 has no 29 February, so the parse must refuse it instead of rolling over into March.
        assertNull(DimensionUtils.parseDate("2023-02-29"));
        assertNull(DimensionUtils.parseDate("29.02.2024"));
        assertNull(DimensionUtils.parseDate(null));
    }

    @Test
    public void amountAndPhoneFieldsKeepOnlyWhatFits() {
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        // The cases below show what the arguments allow: at most two decimals and no value above
        // 1000.
        amount.setFilters(new InputFilter[] {new DecimalInputFilter(0, 1000, 2)});
        // Typed key by key, so the filter judges each insertion: the final 5 would make a third
        // decimal and is refused, leaving 12.34.
        type(amount, "12.345");
        assertEquals("12.34", amount.getText().toString());
        amount.setText("");
        // 1, 10 and 100 are accepted; the last 1 would make 1001 and is refused.
        type(amount, "1001");
        assertEquals("100", amount.getText().toString());
        // Continues from "100": 0 gives 1000, the point gives "1000.", and 5 would give 1000.5,
        // over the limit, so it is refused.
        type(amount, "0.5");
        assertEquals("1000.", amount.getText().toString());
        amount.setText("");
        type(amount, "999.99");
        assertEquals("999.99", amount.getText().toString());

        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.setFilters(new InputFilter[] {new PhoneInputFilter()});
        // The expected text keeps the leading plus and the first space, drops the dashes and
        // refuses the trailing plus.
        type(phone, "+48 600-100-200+");
        assertEquals("+48 600100200", phone.getText().toString());
    }

    /**
     * Each character is a separate insert at the end, as keystrokes are; one setText would pass
     * the whole string to the filter at once.
     */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Inserting through the Editable returned by getText runs the field's InputFilters on
            // the inserted text.
            field.getText().insert(field.getText().length(), String.valueOf(key));
        }
    }
}
