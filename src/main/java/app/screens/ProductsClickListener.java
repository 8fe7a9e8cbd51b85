/*
 * Handles a click that confirms the chosen companies for a receipt in an AddReceiptWindow.
 */
package app.screens;

import android.view.View;

import java.util.ArrayList;

import app.model.ReceiptWithBills;

public class ProductsClickListener implements View.OnClickListener {
	
	public final AddReceiptWindow window;
	public final ReceiptWithBills receiptWithBills;

	public ProductsClickListener(AddReceiptWindow receiptAddActivity, ReceiptWithBills receiptWithBills) {
		window = receiptAddActivity;
		this.receiptWithBills = receiptWithBills;
	}

	@Override
	public void onClick(View v) {
		if (window.allCompaniesSelectable()) {
			// The click does nothing unless allCompaniesSelectable is true; confirmCompanies gets
			// a new list copied from the selected companies' values, not the map's live view.
			AddReceiptWindow.confirmCompanies(window, receiptWithBills, new ArrayList<>(window.selectedCompanies.values()));
		}
	}
	
}
