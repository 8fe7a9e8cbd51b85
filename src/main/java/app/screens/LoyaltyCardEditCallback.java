/*
 * Handles the response to saving an edited loyalty card from EditLoyaltyCardFragment. Every stage
 * first resets the fragment's loading state. An IOException returns false without showing
 * anything, and any other error shows its message and returns true. On finish it opens a
 * SuccessFragment carrying result code 1 and, when the response parses as a card, that card as
 * JSON. If that window opens, it pops the window stack to 1.
 */
package app.screens;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONObject;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.model.LoyaltyCard;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class LoyaltyCardEditCallback extends OwnedResponseHandler {
    public final EditLoyaltyCardFragment owner;

    public LoyaltyCardEditCallback(EditLoyaltyCardFragment owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        EditLoyaltyCardFragment.resetLoadingState(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        EditLoyaltyCardFragment.resetLoadingState(owner);

        int errorCode = getErrorCode(e);
        // IO failures return before any message is shown, even though the error code was already
        // read.
        if (e instanceof IOException) {
            return false;
        }

        int code = EnumTables.toZeroBased(errorCode);
        // Code 288 and the default branch behave the same: show the message and return true.
        switch (code) {

            case 288:
                owner.showError(e.getMessage());
                return true;

            default:
                owner.showError(e.getMessage());
                return true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        EditLoyaltyCardFragment.resetLoadingState(owner);
        
        JSONObject object = result.getJsonObject();

        SuccessFragment f = new SuccessFragment();
        Bundle b = new Bundle();

        b.putString("action", "editLoyaltyCard");
        b.putString("desc", owner.getString(R.string.window_edit_loyalty_card_success));
        b.putString("extraDesc", owner.getString(R.string.window_edit_loyalty_card_extra_success));
        b.putInt("resultCode", 1);

        // fromJsonObject may return null; resultData is then left out, and only action, desc,
        // extraDesc and resultCode reach the success window.
        LoyaltyCard card = LoyaltyCard.fromJsonObject(object);
        if (card != null) {
            Bundle cardBundle = new Bundle();
            // The card travels as JSON text under "jsonCard" inside the resultData bundle.
            cardBundle.putString("jsonCard", card.toJson().toString());
            b.putBundle("resultData", cardBundle);
        }

        f.setArguments(b);
        // popWindowsTo runs only if showWindow reports that the success window was shown.
        if (owner.getMainActivity().showWindow(f, true)) {
            owner.getMainActivity().popWindowsTo(1, true, true);
        }
    }
}
