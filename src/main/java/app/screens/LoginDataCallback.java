/*
 * Handles the response to an edit of login data and reports problems on the owner window. Progress
 * and errors first restore the window's state through restoreAfterRequest. A false result shows an
 * "account is active" message. Any other result starts an account-information fetch on the main
 * activity.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class LoginDataCallback extends OwnedResponseHandler {
    public final EditLoginDataWindow owner;

    public LoginDataCallback(EditLoginDataWindow owner, BaseLocationFragment parentFragment) {
        super(parentFragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progressItem) {
        EditLoginDataWindow.restoreAfterRequest(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        EditLoginDataWindow.restoreAfterRequest(owner);

        final int errorCode = getErrorCode(e);
        // For the five listed codes (taken after toZeroBased), the exception message is shown and
        // true is returned; every other code falls through to the checks below.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 20:
            case 58:
            case 105:
            case 101:
            case 102:
                owner.showError(e.getMessage());
                return true;
        }
        if ((Object) this instanceof NearbyPlacesCallback) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinished(final ApiResult result) {
        // On this path the window is restored before the error is shown. The success path leaves
        // the window as it is and hands the follow-up to EmailLinkErrorCallback, which gets the
        // window for both of its arguments.
        if (result.getBoolean() == false) {
            EditLoginDataWindow.restoreAfterRequest(owner);
            owner.showError(owner.getString(R.string.window_edit_login_data_account_is_active));
            return;
        }
        final EditLoginDataWindow window = owner;
        window.getMainActivity().fetchAccountInformation(new EmailLinkErrorCallback(window, window));
    }
}
