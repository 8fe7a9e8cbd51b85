/*
 * Keeps the owning AddReceiptWindow's selectedCompanies map in step with the checkbox for one
 * bill's company, then refreshes the confirm button after each change.
 */
package app.screens;

import android.widget.CompoundButton;

import app.model.Bill;

public class CompanyRulesCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final AddReceiptWindow fragment;
	public final Bill item;

	public CompanyRulesCheckListener(AddReceiptWindow fragment, Bill item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Entries are keyed by company id, so two bills of the same company share one entry,
			// and unchecking either one removes it.
			fragment.selectedCompanies.put(item.company.id, item.company);
		} else {
			fragment.selectedCompanies.remove(item.company.id);
		}
		fragment.updateConfirmButtonState();
	}
}
