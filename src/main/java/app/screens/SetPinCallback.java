/*
 * Response handler for a SetPinRepinWindow request. Every hook first calls enableAndHideProgress
 * on the window. On success it opens SuccessFragment with a description picked by isChangeFlow and
 * the action "setPin".
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class SetPinCallback extends OwnedResponseHandler {
    public final SetPinRepinWindow owner;
    /**
     * True picks the change-success text and false the set-success text.
     */
    public final boolean isChangeFlow;

    @Override
    public boolean shouldRetry(Exception error) {

        SetPinRepinWindow.enableAndHideProgress(this.owner);
        // The error code comes from the superclass helper and is mapped through
        // EnumTables.toZeroBased.
        int err = this.getErrorCode(error);
        int errorCase = EnumTables.toZeroBased(err);

        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int progress) {
        SetPinRepinWindow.enableAndHideProgress(this.owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        SetPinRepinWindow.enableAndHideProgress(this.owner);
        SuccessFragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        // The description is resolved from the owner window's resources before the fragment is
        // built.
        args.putString("desc", isChangeFlow
                ? owner.getString(R.string.window_set_pin_enter_repin_change_success)
                : owner.getString(R.string.window_set_pin_enter_repin_set_success));
        args.putString("action", "setPin");
        fragment.setArguments(args);
        owner.getMainActivity().showWindow(fragment, true);
    }

    /**
     * The fragment goes to OwnedResponseHandler, while owner is the window that gets the progress
     * and navigation calls.
     */
    public SetPinCallback(SetPinRepinWindow owner, BaseLocationFragment fragment, boolean isChangeFlow){
        super(fragment);
        this.owner = owner;
        this.isChangeFlow = isChangeFlow;
    }
}
