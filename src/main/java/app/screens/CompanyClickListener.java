/*
 * Opens a CompanyShopsWindow when the view is tapped, passing the owner's company id as the
 * "companyId" argument.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

public class CompanyClickListener implements View.OnClickListener {
    public final CompanyInformationFragment owner;

    public CompanyClickListener(CompanyInformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        CompanyShopsWindow shopsWindow = new CompanyShopsWindow();
        Bundle arguments = new Bundle();
        // The owner's company is read at click time, so it must already be set when the view is
        // tapped.
        arguments.putLong("companyId", owner.company.id);
        shopsWindow.setArguments(arguments);
        owner.getMainActivity().showWindow(shopsWindow, true);
    }
}
