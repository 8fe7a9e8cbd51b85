/*
 * Handles the company profile response. The owner's company is replaced only when parsing
 * succeeds, and the pager tabs are refreshed with whatever company the owner then holds, which may
 * be the earlier one.
 */
package app.screens;

import app.model.Company;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.ui.CompanyProfilePagerAdapter;

public class DataLoadCallback extends OwnedResponseHandler {
    public final CompanyProfileFragment owner;

    public DataLoadCallback(CompanyProfileFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(final ApiResult result) {
        final Company company = Company.fromJson(result.getJsonObject());
        if (company != null) {
            owner.company = company;
        }
        final CompanyProfilePagerAdapter pagerAdapter = owner.pagerAdapter;
        if (pagerAdapter != null) {
            pagerAdapter.updateTabs(owner.company);
        }
    }
}
