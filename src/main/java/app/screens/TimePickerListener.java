/*
 * Time picker result handler for one field of DataHarvesterWindow. It writes the chosen time into
 * the field's second value view as 24-hour HH:mm.
 */
package app.screens;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final DataHarvesterWindow owner;
    public final DataHarvesterWindow.FieldHolder holder;

    public TimePickerListener(final DataHarvesterWindow owner, final DataHarvesterWindow.FieldHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final TextView timeView = holder.value2View;
        // Today's date with the chosen hour and minute set. Only the time part is formatted, for
        // example 9 and 5 become "09:05".
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime()));
    }
}
