package app.screens;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.Place;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

/**
 * Check-in callback. retryOnError decides whether some failures trigger a new Facebook token
 * instead of a message.
 */
public class CheckInCallback extends OwnedResponseHandler {
    public final NearbyFragment fragment;
    public final boolean retryOnError;

    public CheckInCallback(NearbyFragment fragment, BaseLocationFragment owner, boolean retryOnError) {
        super(owner);

        this.fragment = fragment;
        this.retryOnError = retryOnError;
    }

    @Override
    public void onFinished(ApiResult apiResponse) {
        NearbyFragment.dismissCheckInDialog(fragment);

        // "___" stands in for the place name when no shop is set.
        String placeName = fragment.checkInShop == null ? "___" : fragment.checkInShop.name;

        ArrayList<Place> shops = fragment.shops;
        if (shops != null) {
            // The shop list is emptied before the success window opens.
            shops.clear();
        }

        String message = fragment.getString(R.string.window_nearby_check_in_success_message) + " " + placeName;
        SuccessFragment successScreen = new SuccessFragment();
        Bundle args = new Bundle();
        args.putString("desc", message);
        args.putString("action", "checkIn");
        successScreen.setArguments(args);

        fragment.getMainActivity().showWindow(successScreen, true);
        // Cleared last, because the name was read from it above.
        fragment.checkInShop = null;
    }

    @Override
    public void onProgress(int requestId) {
        fragment.checkInShop = null;
        // Dismisses the dialog inline and drops the reference, so it is never dismissed twice.
        ProgressDialog dialog = fragment.checkInDialog;
        if (dialog != null) {
            dialog.dismiss();
            fragment.checkInDialog = null;
        }
    }

    @Override
    public boolean shouldRetry(Exception networkError) {
        NearbyFragment.dismissCheckInDialog(fragment);

        // A known error is retried with a fresh Facebook token only when retrying is allowed. It then
        // counts as handled and shows no message.
        if (isKnownError(networkError) && retryOnError) {
            fragment.loginSession.startSetAccessToken();
            return true;
        }

        int errorCodeAsEnum = getErrorCode(networkError);

        // Each listed code is handled here with its own message style or Facebook login. Other
        // codes fall through to the return below.
        switch (EnumTables.toZeroBased(errorCodeAsEnum)) {
        case 12:
            fragment.getMainActivity().showMessage(networkError.getMessage(), 0x8002, true);
            return true;
        case 21:
            fragment.loginSession.startConnect();
            return true;
        case 63:
            // Like the known-error path, this retries with a new token when allowed and
            // otherwise shows the server message.
            if (retryOnError) {
                fragment.loginSession.startSetAccessToken();
            } else {
                fragment.getMainActivity().showMessage(networkError.getMessage(), 0x8001, true);
            }
            return true;
        case 82:
            fragment.getMainActivity().showMessage(networkError.getMessage(), 0x8003, true);
            return true;
        default:
            break;
        }

        // Returns true only when this handler is also a RetryableError.
        return ((Object) this instanceof RetryableError);
    }
}
