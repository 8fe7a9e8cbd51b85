/*
 * Handles the reply to a receipt points request and records the outcome in presenter.actionStatus:
 * 0 on progress, 4 on an IOException, 1 on a resolved error or code 231, 3 for the pending code
 * 225 and 2 on success with a parsed summary. Each callback first hides the progress indicator.
 */
package app.screens;

import java.io.IOException;

import org.json.JSONObject;

import android.view.View;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.ReceiptWithBills;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PresenterErrorCallback extends OwnedResponseHandler {

    public final ReceiptPointsFragment presenter;

    public PresenterErrorCallback(ReceiptPointsFragment presenter, BaseLocationFragment owner) {
        super(owner);
        this.presenter = presenter;
    }

    @Override
    public void onProgress(int progress) {
        ReceiptPointsFragment.hideProgress(presenter);

        presenter.actionStatus = 0;
        presenter.showCompanies();
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptPointsFragment.hideProgress(presenter);

        int code = getErrorCode(exception);

        // Network failures are checked before any code lookup and return false, showing the
        // company list with status 4 instead of an error.
        if (exception instanceof IOException) {
            presenter.actionStatus = 4;
            presenter.showCompanies();
            return false;
        }

        // resolveErrorMessage runs before the switch, so any code it handles returns here and
        // never reaches the 231 or 225 cases.
        if (presenter.resolveErrorMessage(code)) {
            presenter.showError(presenter.lastError);
            presenter.showErrorState();
            presenter.actionStatus = 1;
            return true;
        }
        
        switch (EnumTables.toZeroBased(code)) {
        
            default: {
                return (this instanceof RetryableError);
            }
        
            case 231: {
                presenter.actionStatus = 1;
                presenter.lastError = exception.getMessage(); //server message
                presenter.showError(presenter.lastError);
                presenter.showErrorState();
                return true;
            }
        
            // Pending hides every container and shows only the pending view with the success
            // buttons.
            case 225: {
                //show pending state
                presenter.actionStatus = 3;
                presenter.hideAllContainers();
                presenter.pendingContainer.setVisibility(View.VISIBLE);
                presenter.successButtonsContainer.setVisibility(View.VISIBLE);
                return true;
            }
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptPointsFragment.hideProgress(presenter);

        JSONObject data = result.getJsonObject();
        presenter.actionStatus = 2;
        presenter.summary = ReceiptWithBills.parse(data);
        presenter.showSummary(presenter.summary);
    }
}
