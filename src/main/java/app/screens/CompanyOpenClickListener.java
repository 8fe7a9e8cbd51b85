/*
 * Opens a VipRebateWindow when the company view of a CompanyInformationFragment is clicked,
 * passing the company's id under the "companyId" argument.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

public class CompanyOpenClickListener implements View.OnClickListener {

    public final CompanyInformationFragment owner;

    public CompanyOpenClickListener(CompanyInformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        VipRebateWindow rebateWindow = new VipRebateWindow();
        Bundle rebateArgs = new Bundle();
        // owner.company is read at click time, so it must be set before the first click.
        rebateArgs.putLong("companyId", owner.company.id);
        rebateWindow.setArguments(rebateArgs);
        owner.getMainActivity().showWindow(rebateWindow, true);
    }
}
