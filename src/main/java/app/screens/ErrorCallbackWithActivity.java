/*
 * Response handler for an ExtraIncomeWindow request. Every outcome first resets the window's
 * loading state, and success also clears newExtraValueView and reloads the income list through
 * loadIncomes. shouldRetry returns true only when this object is also a NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ErrorCallbackWithActivity extends OwnedResponseHandler {

    public final ExtraIncomeWindow owner;

    public ErrorCallbackWithActivity(ExtraIncomeWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ExtraIncomeWindow.resetLoadingState(owner);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int progress) {
        ExtraIncomeWindow.resetLoadingState(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        ExtraIncomeWindow.resetLoadingState(owner);

        owner.newExtraValueView.setText(null);
        owner.loadIncomes();
    }
}
