/*
 * Opens a date picker for a birth-date field, starting on the date already in the field or on
 * today's date. The field's text goes through the window's toIsoDate and then
 * DimensionUtils.parseDate. The picked date is handed to a DateFieldListener bound to the same
 * window and field, so the picker writes back into the field it read from.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.Calendar;

import app.util.DimensionUtils;

public class BirthDateClickListener implements View.OnClickListener {

    public final DataHarvesterWindow birthDateWindow;
    public final DataHarvesterWindow.FieldHolder dateField;

    public BirthDateClickListener(DataHarvesterWindow window, DataHarvesterWindow.FieldHolder fieldHolder) {
        this.birthDateWindow = window;
        this.dateField = fieldHolder;
    }

    @Override
    public void onClick(View v) {
        String dateOfBirth = this.birthDateWindow.toIsoDate(this.dateField.valueView.getText().toString());
        Calendar calendarNow = Calendar.getInstance();
        // MONTH is zero-based, which is what DatePickerDialog takes, so no +1 is applied.
        int year = calendarNow.get(Calendar.YEAR);
        int month = calendarNow.get(Calendar.MONTH);
        int dayOfMonth = calendarNow.get(Calendar.DAY_OF_MONTH);
        // An empty converted text or a null parse result leaves the picker on today's date.
        if (!TextUtils.isEmpty(dateOfBirth)) {
            Calendar calendarBirthDate = DimensionUtils.parseDate(dateOfBirth);
            if (calendarBirthDate != null) {
                year = calendarBirthDate.get(Calendar.YEAR);
                month = calendarBirthDate.get(Calendar.MONTH);
                dayOfMonth = calendarBirthDate.get(Calendar.DAY_OF_MONTH);
            }
        }
        new DatePickerDialog( this.birthDateWindow.getMainActivity(), new DateFieldListener(this.birthDateWindow, this.dateField), year, month, dayOfMonth).show();
    }
}
