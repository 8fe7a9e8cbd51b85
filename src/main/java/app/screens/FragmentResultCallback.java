/*
 * Response handler that feeds a loaded rules string into a CompanyProfileFragment. Each of its
 * callbacks first hides the products bar through CompanyProfileFragment.hideProductsBar, on
 * progress, on failure and on success alike. onResult and onFinished both copy the string into the
 * fragment's rulesData, into the pager adapter when one exists, and into the rules child fragment
 * when present, so each place that holds the rules gets the same text.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;

public class FragmentResultCallback extends OwnedResponseHandler {
    /**
     * owner goes to the superclass. fragment is the screen whose rules get updated.
     */
    public FragmentResultCallback(final CompanyProfileFragment fragment, final BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int bytesRead) {
        CompanyProfileFragment.hideProductsBar(this.fragment);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompanyProfileFragment.hideProductsBar(this.fragment);
        final int code = getErrorCode(e);
        int errorType = EnumTables.toZeroBased(code);
        return this instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult result) {
        CompanyProfileFragment.hideProductsBar(this.fragment);
        // A null result leaves the stored rules unchanged.
        if (result == null) return;
        final String valueText = result.getString();
        this.fragment.rulesData = valueText;
        if (this.fragment.pagerAdapter != null) {
            this.fragment.pagerAdapter.rulesText = valueText;
        }
        CompanyCustomRulesFragment fragment = this.fragment.rulesFragment();
        if (fragment != null) {
            fragment.setRules(valueText);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        CompanyProfileFragment.hideProductsBar(this.fragment);
        final String valueText = result.getString();
        this.fragment.rulesData = valueText;
        if (this.fragment.pagerAdapter != null) {
            this.fragment.pagerAdapter.rulesText = valueText;
        }
        CompanyCustomRulesFragment fragment = this.fragment.rulesFragment();

        if (fragment != null) {
            fragment.setRules(valueText);
        }
    }
    public final CompanyProfileFragment fragment;

}
