/*
 * Receives a company's policy text for CompanyProfileFragment, and each callback first calls
 * hidePrizesBar. The result's string is stored in policyData. It is copied into the pager
 * adapter's policyText when the adapter exists, and passed to setPolicy when policyFragment()
 * returns a page. onResult skips all of this for a null result.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.ui.CompanyProfilePagerAdapter;

public class TokenCallback extends OwnedResponseHandler {
    public final CompanyProfileFragment fragment;

    public TokenCallback(CompanyProfileFragment fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResult result) {
        CompanyProfileFragment.hidePrizesBar(this.fragment);
        if (result != null) {
            this.fragment.policyData = result.getString();
            CompanyProfileFragment fragment = this.fragment;
            CompanyProfilePagerAdapter companyProfilePagerAdapter = fragment.pagerAdapter;
            // Both targets are updated because either may be null at this moment. Only the ones
            // that exist receive the text.
            if (companyProfilePagerAdapter != null) {
                companyProfilePagerAdapter.policyText = fragment.policyData;
            }
            PolicyFragment policyFragment = this.fragment.policyFragment();
            if (policyFragment != null) {
                policyFragment.setPolicy(this.fragment.policyData);
            }
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        CompanyProfileFragment.hidePrizesBar(this.fragment);
        this.fragment.policyData = result.getString();
        CompanyProfileFragment fragment = this.fragment;
        CompanyProfilePagerAdapter companyProfilePagerAdapter = fragment.pagerAdapter;
        if (companyProfilePagerAdapter != null) {
            companyProfilePagerAdapter.policyText = fragment.policyData;
        }
        PolicyFragment policyFragment = this.fragment.policyFragment();
        if (policyFragment != null) {
            policyFragment.setPolicy(this.fragment.policyData);
        }
    }

    @Override
    public void onProgress(int progress) {
        CompanyProfileFragment.hidePrizesBar(this.fragment);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        CompanyProfileFragment.hidePrizesBar(this.fragment);
        int errorCode = getErrorCode(error);
        int mapped = EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
