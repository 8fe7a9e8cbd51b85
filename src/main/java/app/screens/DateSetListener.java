/*
 * Applies a date picked in the dialog to the owning receipt details screen. It formats and shows
 * the date, resets the label colour and rechecks the screen for unsaved changes.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
	public final ReceiptDetailsFragment owner;

	public DateSetListener(ReceiptDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int y, int m, int d) {
		final Calendar calendar = Calendar.getInstance();
		// The month arrives zero-based from DatePicker, which matches Calendar. The time-of-day
		// fields keep the current time from getInstance.
		calendar.set(y, m, d);
		String name = owner.formatDisplayDate(calendar);
		owner.dateNameView.setText(name);
		owner.dateInfoView.setTextColor(owner.textColorNormal);
		owner.checkDataChanged();
	}
}
