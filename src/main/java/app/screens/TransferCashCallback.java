/*
 * Handles the response to a gift-card cash transfer entered on a GiftCardPinFragment. Success
 * opens a SuccessFragment with action "transferCash" and a success description. On error it first
 * re-enables the fragment and hides its progress, then maps the error code to an on-screen
 * reaction.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class TransferCashCallback extends OwnedResponseHandler {

    public final GiftCardPinFragment window;

    public TransferCashCallback(GiftCardPinFragment window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onFinished(ApiResult result) {
        SuccessFragment successWindow = new SuccessFragment();
        Bundle extras = new Bundle();
        extras.putString("desc", window.getString(R.string.window_gift_card_pin_success));
        extras.putString("action", "transferCash");
        successWindow.setArguments(extras);
        window.getMainActivity().showWindow(successWindow, true);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        GiftCardPinFragment.enableAndHideProgress(window);

        // Each listed code, after EnumTables.toZeroBased conversion, is handled here and returns
        // true; all but one show the exception message through showError.
        switch (EnumTables.toZeroBased(getErrorCode(e))) {
            case 20:
            case 16:
                window.showError(e.getMessage());
                return true;
            case 52:
                window.showError(e.getMessage());
                return true;
            // This code instead marks the numeric input as erroneous and sets the activity's
            // keyboard to clear after its next key press.
            case 113:
                window.numericInput.setError(true);
                window.getMainActivity().keyboard.setClearAfterPress(true);
                return true;
            case 59:
                window.showError(e.getMessage());
                return true;
            case 136:
                window.showError(e.getMessage());
                return true;
            case 105:
                window.showError(e.getMessage());
                return true;
            case 132:
                window.showError(e.getMessage());
                return true;
        }

        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onProgress(int percent) {
        // Progress updates only restore the enabled, progress-hidden state.
        GiftCardPinFragment.enableAndHideProgress(window);
    }

}
