/*
 * Handles the result of sharing a promotion from PromotionDetailsFragment. Every outcome dismisses
 * the progress dialog and re-enables the share button. Success always opens a SuccessFragment with
 * the "sharePromotion" action, whatever the response body holds. Failures may restart a loader
 * step, depending on the error code and canRetry.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

import pl.elnezo.tapon.mobile.R;

public class PromotionShareCallback extends OwnedResponseHandler {

    public final PromotionDetailsFragment screen;
    public final boolean canRetry;

    public PromotionShareCallback(final PromotionDetailsFragment screen, final BaseLocationFragment owner, final boolean canRetry) {
        super(owner);
        this.screen = screen;
        this.canRetry = canRetry;
    }

    @Override
    public void onProgress(int percentage) {
        PromotionDetailsFragment.dismissProgressDialog(screen);
        screen.shareButton.setEnabled(true);
    }

    @Override
    public void onFinished(ApiResult result) {
        PromotionDetailsFragment.dismissProgressDialog(screen);
        screen.shareButton.setEnabled(true);

        final SuccessFragment successFragment = new SuccessFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("desc", screen.getString(R.string.window_promotion_details_share_success));
        bundle.putString("action", "sharePromotion");
        successFragment.setArguments(bundle);

        screen.getMainActivity().showWindow(successFragment, true);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        PromotionDetailsFragment.dismissProgressDialog(screen);
        screen.shareButton.setEnabled(true);

        // A known error with retry allowed refreshes the access token and counts as handled.
        if (isKnownError(exception) && canRetry) {
            screen.loader.startSetAccessToken();
            return true;
        }

        final int reason = EnumTables.toZeroBased(getErrorCode(exception));

        // Code 21 restarts the connection whether or not retry is allowed.
        if (reason == 21) {
            screen.loader.startConnect();
            return true;
        }

        // Code 63 refreshes the token only when retry is allowed. Otherwise it reaches the same
        // final return as any other code.
        if (reason == 63) {
            if (canRetry) {
                screen.loader.startSetAccessToken();
                return true;
            }
        } else {
            return (Object) this instanceof NearbyPlacesCallback;
        }

        return (Object) this instanceof NearbyPlacesCallback;
    }
}
