/*
 * The server's boolean reply decides between a success screen with the "orderPrize" action and an
 * inline error text. A failure code is mapped either to an inline server message or to a marked
 * PIN entry. Every other code is left to the base handling through the return value.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

import pl.elnezo.tapon.mobile.R;

/**
 * Handles the prize exchange result on the prize exchange PIN window. The progress is hidden and
 * input re-enabled on every outcome.
 */
public class PrizeExchangeCallback extends OwnedResponseHandler {

    public final PrizeExchangePinWindow owner;

    public PrizeExchangeCallback(final PrizeExchangePinWindow owner, final BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int percentage) {
        PrizeExchangePinWindow.hideProgress(owner);
        PrizeExchangePinWindow.enableInput(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        PrizeExchangePinWindow.hideProgress(owner);
        PrizeExchangePinWindow.enableInput(owner);

        // A false reply is not an exception, so it is reported here with fixed error text rather
        // than through shouldRetry.
        if (result.getBoolean()) {
            final SuccessFragment fragment = new SuccessFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("action", "orderPrize");
            bundle.putString("desc", owner.getString(R.string.window_order_prize_pin_success));
            fragment.setArguments(bundle);
            owner.getMainActivity().showWindow(fragment, true);
        } else {
            owner.setErrorInfo("Bill is not validated!");
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        PrizeExchangePinWindow.hideProgress(owner);
        PrizeExchangePinWindow.enableInput(owner);

        int errorCode = EnumTables.toZeroBased(getErrorCode(exception));
        switch (errorCode) {
            // Each of these codes shows the server's message inline and counts as handled.
            case 16:
            case 23:
            case 52:
            case 146:
            case 151:
            case 152:
            case 153:
                owner.setErrorInfo(exception.getMessage());
                break;
            case 113:
                // Marks the PIN entry as wrong and makes the next key press on the app keyboard
                // clear it.
                owner.numericInputView.setError(true);
                owner.getMainActivity().keyboard.setClearAfterPress(true);
                break;
            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }

        return true;
    }
}
