/*
 * Opens a 24-hour time picker for a DataHarvesterWindow field, starting from the field's current
 * text when it parses as "HH:mm" and from the current time otherwise. The picked value is handed
 * to a TimePickerListener for the same field.
 */
package app.screens;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerClickListener implements View.OnClickListener {
    public final DataHarvesterWindow owner;
    public final DataHarvesterWindow.FieldHolder holder;

    public TimePickerClickListener(DataHarvesterWindow owner, DataHarvesterWindow.FieldHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The text is read on each click, so the picker reflects edits made since the previous
        // one.
        String text = holder.value2View.getText().toString();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Start the picker from the time already entered, if it parses
        if (!TextUtils.isEmpty(text)) {
            Calendar entered = null;
            try {
                // Example: "07:45" starts the picker at 7 and 45. Text that fails to parse throws,
                // the exception is caught, and the current time is used instead.
                Date date = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(text);
                entered = Calendar.getInstance();
                entered.setTime(date);
            } catch (Exception ignored) {
            }
            if (entered != null) {
                hour = entered.get(Calendar.HOUR_OF_DAY);
                minute = entered.get(Calendar.MINUTE);
            }
        }
        // The final true selects 24-hour mode. The chosen time is handled by TimePickerListener for
        // this field.
        new TimePickerDialog(owner.getMainActivity(), new TimePickerListener(owner, holder), hour, minute, true).show();
    }
}
