/*
 * Response handler for the phone confirmation sent from the edit-login confirm-phone window.
 * Progress, failure and completion all call resetAfterSend on the owner first. Completion then
 * opens a SuccessFragment whose arguments depend on the owner's action.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PhoneConfirmedCallback extends OwnedResponseHandler {

    public final EditLoginConfirmPhoneWindow owner;

    public PhoneConfirmedCallback(EditLoginConfirmPhoneWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        EditLoginConfirmPhoneWindow.resetAfterSend(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        EditLoginConfirmPhoneWindow.resetAfterSend(owner);

        int errorCode = getErrorCode(exception);

        switch (EnumTables.toZeroBased(errorCode)) {

        }

        // Returns true only when this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        EditLoginConfirmPhoneWindow.resetAfterSend(owner);

        SuccessFragment successFragment = new SuccessFragment();
        Bundle arguments = new Bundle();

        String key;
        String value;
        // Both branches pass the same success description. The join-program action also passes the
        // owner's company and its own action value. Any other action, including null, takes the
        // plain phoneConfirmed branch.
        if ("actionConfirmPhoneForJoinProgram".equals(owner.action)) {
            key = "desc";
            value = owner.getString(R.string.window_edit_login_data_confirm_phone_success);
            arguments.putString(key, value);

            key = "action";
            value = "phoneConfirmedForJoinProgram";
            arguments.putString(key, value);

            key = "company";
            value = owner.company;
            arguments.putString(key, value);

        } else {
            key = "desc";
            value = owner.getString(R.string.window_edit_login_data_confirm_phone_success);
            arguments.putString(key, value);

            key = "action";
            value = "phoneConfirmed";
            arguments.putString(key, value);
        }

        successFragment.setArguments(arguments);
        owner.getMainActivity().showWindow(successFragment, true);
    }
}
