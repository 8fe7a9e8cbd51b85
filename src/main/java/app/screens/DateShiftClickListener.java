/*
 * Handles a click on a warranty date control of the add-receipt form. A positive year offset sets
 * the form's end date to now plus that many years, marks it defined and refreshes the end-date
 * text, the warranty views and the date info colour. Zero or a negative offset opens a date picker
 * seeded with the current end date, and WarrantyEndDateSetListener receives the result.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

public class DateShiftClickListener implements View.OnClickListener {
    public final AddReceiptFragment dialogOwner;
    public final int yearsOffset;

    public DateShiftClickListener(AddReceiptFragment fragment, int offset) {
        dialogOwner = fragment;
        yearsOffset = offset;
    }

    @Override
    public void onClick(View view) {
        if (yearsOffset > 0) {
            dialogOwner.endDate.setTime(Calendar.getInstance().getTime());
            // The offset is added to today, not to the old end date, so an offset of 2 always
            // gives a date two years from now.
            dialogOwner.endDate.add(Calendar.YEAR, yearsOffset);
            dialogOwner.endDateDefined = true;
            AddReceiptFragment.updateEndDateText(dialogOwner);
            dialogOwner.updateWarrantyViews();
            dialogOwner.dateInfoView.setTextColor(dialogOwner.primaryTextColor);
        } else {
            AddReceiptFragment fragment = dialogOwner;
            int year = fragment.endDate.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is the same as the month argument
            // DatePickerDialog expects, so it is passed on unchanged.
            int month = fragment.endDate.get(Calendar.MONTH);
            int day = fragment.endDate.get(Calendar.DATE);
            new DatePickerDialog(fragment.getMainActivity(), new WarrantyEndDateSetListener(fragment), year, month, day).show();
        }
    }
}
