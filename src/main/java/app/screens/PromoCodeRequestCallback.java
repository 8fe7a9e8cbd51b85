/*
 * Handles the reply to a promo code PIN check for a PromoCodePinFragment, and every callback first
 * hides its progress and re-enables the PIN controls. Errors with known codes show a message on
 * the fragment. A true result opens a SuccessFragment with the code's value and, if that window is
 * shown, pops back to the fragment's backToWindow.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PromoCodeRequestCallback extends OwnedResponseHandler {
    public final PromoCodePinFragment pinFragment;

    public PromoCodeRequestCallback(PromoCodePinFragment fragment, BaseLocationFragment owner) {
        super(owner);
        pinFragment = fragment;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        pinFragment.hideProgress();
        PromoCodePinFragment.enablePinControls(pinFragment);

        int descriptionRes = getErrorCode(exception);
        switch (EnumTables.toZeroBased(descriptionRes)) {
            case 11:
            case 16:
            case 20:
            case 22:
            case 53:
            case 270:
            case 278:
            case 279:
            case 280:
                pinFragment.showError(exception.getMessage());
                break;
            case 114:
                pinFragment.pinView.setError(true);
                pinFragment.showError(exception.getMessage());
                break;
            case 113:
                return false;
            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
        return true;
    }

    @Override
    public void onProgress(int status) {
        pinFragment.hideProgress();
        PromoCodePinFragment.enablePinControls(pinFragment);
    }

    @Override
    public void onFinished(ApiResult result) {
        pinFragment.hideProgress();
        PromoCodePinFragment.enablePinControls(pinFragment);

        if (result.getBoolean()) {
            String desc = pinFragment.getString(R.string.window_promotional_code_employee_pin_success_extra1) + "<br/><br/>" +
                    "<small>" + pinFragment.getString(R.string.window_promotional_code_employee_pin_success_extra2) + "</small>" +
                    "<br/><b>" + pinFragment.promoCode.value + "</b>";

            Bundle bundle = new Bundle();
            bundle.putString("action", "usePromotionalCodeAuthorized");
            bundle.putString("desc", pinFragment.getString(R.string.window_promotional_code_employee_pin_success));
            bundle.putString("extraDesc", desc);
            bundle.putInt("resultCode", 1);
            SuccessFragment success = new SuccessFragment();
            success.setArguments(bundle);

            if (pinFragment.getMainActivity().showWindow(success, true)) {
                if (pinFragment.backToWindow > 0) {
                    pinFragment.getMainActivity().popWindowsTo(pinFragment.backToWindow, true, true);
                }
            }
        } else {
            pinFragment.showError(pinFragment.getString(R.string.window_promotional_code_employee_pin_invalid_bill));
        }
    }
}
