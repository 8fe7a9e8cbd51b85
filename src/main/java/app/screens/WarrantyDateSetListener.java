/*
 * Handles the warranty date picked in the receipt details screen. It formats the date into the
 * date view, resets the info text colour and rechecks for unsaved changes.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public class WarrantyDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ReceiptDetailsFragment target;

    public WarrantyDateSetListener(ReceiptDetailsFragment target) {
        this.target = target;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ReceiptDetailsFragment target = this.target;

        Calendar cal=Calendar.getInstance();
        // Only the date fields change; the time of day stays as the current time. The month is
        // zero-based, as DatePicker supplies it.
        cal.set(year,month,dayOfMonth);
        String dateStr=target.formatDisplayDate(cal);
        target.warrantyDateView.setText(dateStr);
        target.warrantyDateInfoView.setTextColor(target.textColorNormal);
        target.checkDataChanged();
    }
}
