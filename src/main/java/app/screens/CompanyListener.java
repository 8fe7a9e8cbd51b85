/*
 * Forwards row actions from the receipt bill list to the owning add-receipt window. A selection
 * change refreshes its confirm button state. Rules, privacy policy and join clicks open the
 * matching company screen.
 */
package app.screens;

import app.model.Bill;
import app.model.Company;
import app.ui.ReceiptBillAdapter;

public class CompanyListener implements ReceiptBillAdapter.BillActionListener {
    public final AddReceiptWindow owner;

    public CompanyListener(AddReceiptWindow addReceiptWindow) {
        owner = addReceiptWindow;
    }

    @Override
    public void onSelectionChanged(Bill bill, boolean selected) {
        owner.updateConfirmButtonState();
    }

    @Override
    public void onRulesClick(Bill bill) {
        Company company = bill.company;
        // A bill with no company is ignored, so the click does nothing.
        if (company != null) {
            AddReceiptWindow.loadRulesDialog(owner, company);
        }
    }

    @Override
    public void onPolicyClick(Bill bill) {
        Company company = bill.company;
        if (company != null) {
            AddReceiptWindow.loadPrivacyPolicy(owner, company);
        }
    }

    @Override
    public void onJoinConfirmClick(Bill bill) {
        Company company = bill.company;
        if (company != null) {
            AddReceiptWindow.openCompanyJoinForm(owner, company);
        }
    }
}
