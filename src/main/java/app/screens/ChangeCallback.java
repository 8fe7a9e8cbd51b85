/*
 * Response handler that passes a loaded policy text to RulesFragment. Both result callbacks hide
 * the policy progress, set policyLoaded and show the text, while errors and progress updates only
 * hide the progress.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ChangeCallback extends OwnedResponseHandler {
    public final RulesFragment owner;

    @Override
    public void onResult(ApiResult result) {
        RulesFragment.hidePolicyProgress(owner);
        // A null result leaves policyLoaded and the shown text untouched; only the progress is
        // hidden.
        if (result != null) {
            owner.policyLoaded = true;
            String answerText = result.getString();
            owner.showPolicyText(answerText);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        RulesFragment.hidePolicyProgress(owner);
        owner.policyLoaded = true;
        String answerText = result.getString();
        owner.showPolicyText(answerText);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        RulesFragment.hidePolicyProgress(owner);
        getErrorCode(error);
        // Retry is requested only if this object is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int progress) {
        RulesFragment.hidePolicyProgress(owner);
    }

    public ChangeCallback(RulesFragment fragment, BaseLocationFragment ctx) {
        super(ctx);
        owner = fragment;
    }

}
