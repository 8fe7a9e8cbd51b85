/*
 * Handles the response to a privacy policy request for a PrivacyPolicyWindow, passing the owning
 * fragment to the base handler and writing directly into the host window's fields. On a result it
 * hides the host's progress, renders the returned HTML into the policy text view with a
 * ListTagHandler, shows the view and marks the host loaded. On an error it also shows the view and
 * marks the host loaded, so the window ends up in the same state.
 */
package app.screens;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ListTagHandler;

public class HtmlErrorCallback extends OwnedResponseHandler {
    public final PrivacyPolicyWindow host;

    public HtmlErrorCallback(PrivacyPolicyWindow host, BaseLocationFragment owner) {
        super(owner);
        this.host = host;
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        PrivacyPolicyWindow.hideProgress(host);
        boolean ret = false;
        host.policyText.setVisibility(View.VISIBLE);
        host.loaded = true;
        int error = getErrorCode(ex);
        switch(EnumTables.toZeroBased(error)) {
            default:
                break;
        }
        // Whether to retry depends only on whether this handler instance is a RetryableError.
        ret = this instanceof RetryableError;
        return ret;
    }

    @Override
    public void onResult(ApiResult result) {
        PrivacyPolicyWindow.hideProgress(host);
        // A null result leaves the text view's visibility and the loaded flag unchanged.
        if(result != null) {
            String html = result.getString();
            // Null or empty HTML keeps whatever text the view already had, but the view is still
            // shown.
            if(!TextUtils.isEmpty(html)) {
                host.policyText.setText(Html.fromHtml(html, null, new ListTagHandler()));
            }
            host.policyText.setVisibility(View.VISIBLE);
            host.loaded = true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        PrivacyPolicyWindow.hideProgress(host);

        // Unlike onResult, this assumes a non-null result.
        final String html = result.getString();
        if(!TextUtils.isEmpty(html)) {
            host.policyText.setText(Html.fromHtml(html, null, new ListTagHandler()));
        }
        host.policyText.setVisibility(View.VISIBLE);
        host.loaded = true;
    }
}
