/*
 * Follows the email link request. Each callback first restores the edit login data window from its
 * request state. A finished request then opens a success screen whose arguments carry the
 * link-sent text and the emailLinkSend action.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class EmailLinkErrorCallback extends OwnedResponseHandler {
    public final EditLoginDataWindow window;

    public EmailLinkErrorCallback(EditLoginDataWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onProgress(int progress) {
        EditLoginDataWindow.restoreAfterRequest(window);
    }

    @Override
    public void onFinished(ApiResult result) {
        EditLoginDataWindow.restoreAfterRequest(window);

        SuccessFragment successFragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putString("desc", window.getString(R.string.window_edit_login_data_link_send));
        args.putString("action", "emailLinkSend");
        successFragment.setArguments(args);
        window.getMainActivity().showWindow(successFragment, true);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        EditLoginDataWindow.restoreAfterRequest(window);

        getErrorCode(ex);
        // The retry answer depends on this handler's own type, not on the exception; the value
        // returned by getErrorCode is not used.
        return (Object) this instanceof RetryableError;
    }
}
