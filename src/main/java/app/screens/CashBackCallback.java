/*
 * Handles the reply to a cash-back request made from a CashBackWindow. Every callback first hides
 * the window's progress indicator and re-enables its input, so the window is usable again whatever
 * the outcome. A true result opens a SuccessFragment with the "transferPoints" action and a
 * localized success text. A false result shows a fixed error message. Failures are matched by
 * error code, after EnumTables.toZeroBased, to choose what feedback the owner shows.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class CashBackCallback extends OwnedResponseHandler {

    public final CashBackWindow owner;

    public CashBackCallback(CashBackWindow owner, BaseLocationFragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult response) {
        CashBackWindow.hideProgress(owner);
        CashBackWindow.enableInput(owner);

        // response.getBoolean() alone picks the branch; no other part of the result is read here.
        boolean success = response.getBoolean();
        if (success) {
            //show success feedback
            SuccessFragment successWindow = new SuccessFragment();
            Bundle args = new Bundle();
            args.putString("action", "transferPoints");
            // The text is resolved through the owner, so the owner must still be attached to a
            // context when the reply arrives.
            args.putString("desc", owner.getString(R.string.window_cash_back_success));
            successWindow.setArguments(args);

            owner.getMainActivity().showWindow(successWindow, true);
        } else {
            owner.showError("Bill is not validated!");
        }
    }

    @Override
    public void onProgress(int secondsToRetry) {
        // A retry countdown is ignored apart from unlocking the window, so the user can act again
        // while waiting.
        CashBackWindow.hideProgress(owner);
        CashBackWindow.enableInput(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        CashBackWindow.hideProgress(owner);
        CashBackWindow.enableInput(owner);

        // Each listed code gives feedback and returns true; any code not listed falls through to
        // the final return.
        int code = getErrorCode(ex);
        switch (EnumTables.toZeroBased(code)) {
            case 16:
                owner.showError(ex.getMessage());
                return true;
            case 23:
                owner.showError(ex.getMessage());
                return true;
            case 52:
                owner.showError(ex.getMessage());
                return true;
            case 113:
                // This is the only case that shows no message: it marks the owner's numeric input
                // as wrong and makes the keyboard clear the field on the next key press.
                owner.numericInput.setError(true);
                owner.getMainActivity().keyboard.setClearAfterPress(true);
                return true;

            case 146:
                owner.showError(ex.getMessage());
                return true;
            case 151:
                owner.showError(ex.getMessage());
                return true;
            case 152:
                owner.showError(ex.getMessage());
                return true;
            case 153:
                owner.showError(ex.getMessage());
                return true;
        }

        return this instanceof RetryableError;
    }
}
