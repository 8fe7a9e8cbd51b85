/*
 * Handles the server's answer to the PIN check in the gift card PIN fragment. Every callback first
 * re-enables the input and hides progress. A true result opens the next payment screen; a false
 * one marks the PIN input as wrong and sets the keyboard to clear on the next press.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class PinPaymentCallback extends OwnedResponseHandler {
    public final GiftCardPinFragment fragment;
    public final String userPin;

    public PinPaymentCallback(final GiftCardPinFragment fragment, final BaseLocationFragment owner,
                              final String pin) {
        super(owner);
        this.fragment = fragment;
        this.userPin = pin;
    }

    @Override
    public boolean shouldRetry(final Exception ex) {
        GiftCardPinFragment.enableAndHideProgress(fragment);

        final int errorCode = getErrorCode(ex);
        // The switch has only a default branch, so for every error code the handler retries only
        // if it is a RetryableError.
        switch (EnumTables.toZeroBased(errorCode)) {
            default:
                return (Object) this instanceof RetryableError;
        }

    }

    @Override
    public void onProgress(final int progressPercents) {
        GiftCardPinFragment.enableAndHideProgress(fragment);
    }

    @Override
    public void onFinished(final ApiResult result) {
        GiftCardPinFragment.enableAndHideProgress(fragment);

        final boolean success = result.getBoolean();
        if (success) {
            final BaseLocationFragment window;
            final Bundle bundle;
            final int stepValue;
            final String stepKey;
            // Bez sklepu płatność kartą, w przeciwnym razie płatność w wybranym sklepie
            if (fragment.shopId == 0L) {
                window = new PromotionalCodeFragment();
                bundle = new Bundle();
                bundle.putString("actionType", "payByCardAction");
                // Both branches pass the company serialized under jsonCompany, along with the
                // amount and the entered PIN; only the card branch adds actionType and
                // stepsNumber.
                BundleUtils.putSerializedValue(fragment.company, bundle, "jsonCompany");
                bundle.putDouble("value", fragment.value);
                bundle.putString("userPin", userPin);
                bundle.putInt("stepsNumber", fragment.stepsNumber);
                stepValue = fragment.activeStep + 1;
                stepKey = "activeStep";
            } else {
                window = new GiftCardPinWindow();
                bundle = new Bundle();
                BundleUtils.putSerializedValue(fragment.company, bundle, "jsonCompany");
                bundle.putDouble("value", fragment.value);
                bundle.putString("userPin", userPin);
                bundle.putLong("shopId", fragment.shopId);
                stepValue = fragment.stepsNumber;
                stepKey = "numberOfSteps";
            }
            // Only the chosen key is written. The card branch writes activeStep as the fragment's
            // step plus one, so step 2 sends 3; the shop branch writes numberOfSteps as
            // stepsNumber.
            bundle.putInt(stepKey, stepValue);
            window.setArguments(bundle);
            fragment.getMainActivity().showWindow(window, true);
        } else {
            fragment.numericInput.setError(true);
            fragment.getMainActivity().keyboard.setClearAfterPress(true);
        }
    }
}
