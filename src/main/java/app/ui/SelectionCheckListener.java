/*
 * Keeps the adapter's companies map in step with a bill row's checkbox. Checking adds the company
 * under its id and unchecking removes it; the bill and its new state then go to the adapter's
 * listener.
 */
package app.ui;

import android.widget.CompoundButton;

import app.model.Bill;
import app.model.Company;

public class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ReceiptBillAdapter adapter;
    public final Company item;
    public final Bill checkedItem;

    public SelectionCheckListener(ReceiptBillAdapter listAdapter, Company item, Bill checkedItem) {
        this.adapter = listAdapter;
        this.item = item;
        this.checkedItem = checkedItem;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null company leaves the map untouched, but the listener is still told about the bill.
        if (item != null) {
            if (isChecked) {
                adapter.companies.put(item.id, item);
            } else {
                adapter.companies.remove(item.id);
            }
        }
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged(checkedItem, isChecked);
        }
    }
}
