/*
 * Handles the budget request for ReceiptsStatisticsFragment, and each callback first calls
 * finishBudgetRequest. Finished results, and non-null plain results, pass their JSON object to
 * onBudgetLoaded together with keepLogged. The progress and error callbacks also stop the owner's
 * refresh indicator.
 */
package app.screens;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ToggleCallback extends OwnedResponseHandler {
    public final ReceiptsStatisticsFragment owner;
    /**
     * Fixed at construction and passed unchanged to every onBudgetLoaded call.
     */
    public final boolean keepLogged;

    public ToggleCallback(ReceiptsStatisticsFragment owner, BaseLocationFragment ownerFragment, boolean keepLogged) {
        super(ownerFragment);
        this.owner = owner;
        this.keepLogged = keepLogged;
    }

    @Override
    public void onResult(@Nullable ApiResult result) {
        ReceiptsStatisticsFragment.finishBudgetRequest(owner);
        // onResult may receive null, and then only the request is finished and nothing is loaded.
        if (result != null) {
            ReceiptsStatisticsFragment.onBudgetLoaded(owner, result.getJsonObject(), keepLogged);
        }
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        ReceiptsStatisticsFragment.finishBudgetRequest(owner);
        ReceiptsStatisticsFragment.onBudgetLoaded(owner, result.getJsonObject(), keepLogged);
    }

    @Override
    public void onProgress(int httpResponseCode) {
        ReceiptsStatisticsFragment.finishBudgetRequest(owner);
        owner.stopRefreshing();
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsStatisticsFragment.finishBudgetRequest(owner);
        owner.stopRefreshing();
        // The answer depends only on this handler's type, not on the exception.
        return (Object) this instanceof RetryableError;
    }
}
