/*
 * Reacts to the outcome of a password change request made from a ChangePasswordWindow. Each path
 * first re-enables the window's fields and hides its progress, so the form is usable again whether
 * the request succeeded, failed or errored; shouldRetry always answers false.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

/**
 * Password change result handler
 */
public class ChangePasswordCallback extends OwnedResponseHandler {
    public final ChangePasswordWindow fragment;

    public ChangePasswordCallback(ChangePasswordWindow window, BaseLocationFragment owner) {
        super(owner);
        this.fragment = window;
    }

    @Override
    public void onFinished(ApiResult res) {
        int r = ChangePasswordWindow.REQUEST_CODE;
        fragment.enableFields();
        ChangePasswordWindow.hideProgress(fragment);

        // A true boolean result opens a SuccessFragment whose arguments carry the success text and
        // the action "changePassword"; false is treated as a wrong old password, and that field is
        // flagged with an error.
        if (res.getBoolean()) {
            // success
            SuccessFragment f = new SuccessFragment();
            Bundle b = new Bundle();
            b.putString("desc", fragment.getString(R.string.window_change_password_success));
            b.putString("action", "changePassword");
            f.setArguments(b);

            fragment.getMainActivity().showWindow(f, true);
        } else {
            fragment.oldPasswordView.setError(true);
        }
    }

    @Override
    public void onProgress(int progress) {
        int r = ChangePasswordWindow.REQUEST_CODE;
        fragment.enableFields();
        ChangePasswordWindow.hideProgress(fragment);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        int r = ChangePasswordWindow.REQUEST_CODE;
        fragment.enableFields();
        ChangePasswordWindow.hideProgress(fragment);
        int errorCode = getErrorCode(exception);
        int index = EnumTables.toZeroBased(errorCode);
        return false;
    }
}
