/*
 * Loads the points settings for the statuses info window. Each callback hides the window's
 * progress and reveals its scroll view. A parsed PointsSettings is stored on the window and bound
 * to its status views.
 */
package app.screens;

import android.view.View;

import app.json.RetryableError;
import app.model.PointsSettings;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class StatusesPointsCallback extends OwnedResponseHandler {
    private final StatusesInfoWindow owner;

    public StatusesPointsCallback(StatusesInfoWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int percentage) {
        owner.hideProgress();
    }

    @Override
    public void onFinished(ApiResult result) {
        owner.hideProgress();
        owner.actions = PointsSettings.fromJson(result.getJsonObject());
        owner.scrollView.setVisibility(View.VISIBLE);
        if (owner.actions != null) {
            owner.bindStatuses(owner.actions);
        }
    }

    /**
     * Same as onFinished but tolerates a null result. Binding is skipped when parsing returns
     * null, though the scroll view is still shown.
     */
    @Override
    public void onResult(ApiResult result) {
        owner.hideProgress();
        if (result != null) {
            owner.actions = PointsSettings.fromJson(result.getJsonObject());
            owner.scrollView.setVisibility(View.VISIBLE);
            if (owner.actions != null) {
                owner.bindStatuses(owner.actions);
            }
        }
    }

    @Override
    public boolean shouldRetry(Exception error) {
        owner.hideProgress();
        owner.scrollView.setVisibility(View.VISIBLE);
        // checks the handler itself, not the error
        return (Object) this instanceof RetryableError;
    }
}
