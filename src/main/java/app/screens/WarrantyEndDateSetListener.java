package app.screens;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Stores the chosen warranty end date and refreshes the views that depend on it.
 */
public class WarrantyEndDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final AddReceiptFragment owner;

    public WarrantyEndDateSetListener(AddReceiptFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month from DatePickerDialog is 0-based (0 = January) and is passed on unchanged.
        owner.endDate.set(year, month, dayOfMonth);
        owner.endDateDefined = true;
        AddReceiptFragment.updateEndDateText(owner);
        owner.updateWarrantyViews();
        owner.dateInfoView.setTextColor(owner.primaryTextColor);
    }

}
