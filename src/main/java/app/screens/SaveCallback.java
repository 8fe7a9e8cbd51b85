/*
 * Feeds an incomes response into an ExtraIncomeWindow. Each callback first calls
 * onIncomesLoadError on the window. After that, onResult (only for a non-null result) and
 * onFinished (always) pass the result's JSON array to populateIncomes.
 */
package app.screens;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SaveCallback extends OwnedResponseHandler {
    public final ExtraIncomeWindow fragment;

    public SaveCallback(ExtraIncomeWindow fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResult result) {
        ExtraIncomeWindow.onIncomesLoadError(fragment);
        if (result != null) {
            ExtraIncomeWindow.populateIncomes(fragment, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ExtraIncomeWindow.onIncomesLoadError(fragment);
        ExtraIncomeWindow.populateIncomes(fragment, result.getJsonArray());
    }

    @Override
    public void onProgress(int progress) {
        ExtraIncomeWindow.onIncomesLoadError(fragment);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ExtraIncomeWindow.onIncomesLoadError(fragment);
        int errCode = this.getErrorCode(e);
        // An IOException and any other exception both end in false, so no retry is requested from
        // here; only the non-IO branch maps the error code to a zero-based index.
        if (e instanceof IOException) {
            return false;
        } else {
            int index = EnumTables.toZeroBased(errCode);
            return false;
        }
    }
}
