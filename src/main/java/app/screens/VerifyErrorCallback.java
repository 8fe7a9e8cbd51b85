/*
 * Handles the reply to the VIP rebate verification, returning the window to its content view at
 * every callback before anything else. onResult applies the response JSON only when a result is
 * present, while onFinished applies it without that check. shouldRetry returns true only when this
 * handler is also a RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class VerifyErrorCallback extends OwnedResponseHandler {
    public final VipRebateWindow fragment;

    public VerifyErrorCallback(VipRebateWindow fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int progress) {
        VipRebateWindow.showContent(fragment);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        VipRebateWindow.showContent(fragment);
        return (this instanceof RetryableError);
    }

    @Override
    public void onResult(ApiResult result) {
        VipRebateWindow.showContent(fragment);

        if (result != null) {
            VipRebateWindow.applyResponse(fragment, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        VipRebateWindow.showContent(fragment);
        VipRebateWindow.applyResponse(fragment, result.getJsonObject());
    }
}
