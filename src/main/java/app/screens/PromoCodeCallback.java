/*
 * Handles the reply to using a promotional code. Each outcome first refreshes the details screen's
 * controls. A true boolean result opens a success window and trims the window stack, a false one
 * shows the use error on the same screen, and selected server errors show their own message.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

import pl.elnezo.tapon.mobile.R;

public class PromoCodeCallback extends OwnedResponseHandler {
    public final PromoCodeDetailsFragment fragment;

    public PromoCodeCallback(PromoCodeDetailsFragment fragment, BaseLocationFragment ownerWindow) {
        super(ownerWindow);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int i) {
        PromoCodeDetailsFragment.refreshControls(this.fragment);
    }

    @Override
    public void onFinished(ApiResult response) {
        PromoCodeDetailsFragment.refreshControls(this.fragment);
        // On success the arguments tell SuccessFragment which action finished, what text to show
        // and result code 1; popWindowsTo runs after showWindow, so the new window is already on
        // the stack when it is trimmed.
        if (response.getBoolean()) {
            app.screens.SuccessFragment successFragment = new app.screens.SuccessFragment();
            Bundle arguments = new Bundle();
            arguments.putString("action", "usePromotionCode");
            arguments.putString("desc", this.fragment.getString(R.string.window_promotional_code_details_use_success));
            arguments.putInt("resultCode", 1);
            successFragment.setArguments(arguments);
            this.fragment.getMainActivity().showWindow(successFragment, true);
            this.fragment.getMainActivity().popWindowsTo(1, true, true);
            return;
        }
        PromoCodeDetailsFragment promoCodeDetailsFragment = this.fragment;
        promoCodeDetailsFragment.showError(promoCodeDetailsFragment.getString(R.string.window_promotional_code_details_use_error));
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        PromoCodeDetailsFragment.refreshControls(this.fragment);
        // The server error code is turned into a zero-based table index. For the listed indices
        // the exception's own message is shown and true is returned; any other index falls through
        // to the instanceof check.
        switch (EnumTables.toZeroBased(getErrorCode(exception))) {
            case 22:
            case 113:
            case 114:
            case 270:
            case 278:
            case 279:
            case 280:
                this.fragment.showError(exception.getMessage());
                return true;
            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }
}
