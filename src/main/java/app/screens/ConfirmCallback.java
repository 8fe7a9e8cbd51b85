/*
 * Handles the answer to a PESEL confirmation sent from EnterPeselWindow. Errors, progress updates
 * and a false result redisplay the form, and a false result also marks the PESEL field as wrong. A
 * true result loads account information with a PeselProfileLoadCallback.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ConfirmCallback extends OwnedResponseHandler {
    public final EnterPeselWindow window;

    public ConfirmCallback(EnterPeselWindow window, BaseLocationFragment locationFragment) {
        super(locationFragment);
        this.window = window;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        EnterPeselWindow.showForm(this.window);
        // After toZeroBased, codes 100 and 144 show the server message on the window and ask for a
        // retry; any other code retries only when this handler is a RetryableError.
        switch (EnumTables.toZeroBased(getErrorCode(e))) {
            case 100:
            case 144:
                window.setErrorMessage(e.getMessage());
                return true;
            default:
                return (Object) this instanceof RetryableError;
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        if (response.getBoolean()) {
            EnterPeselWindow window = this.window;
            window.getMainActivity().fetchAccountInformation(new PeselProfileLoadCallback(window, window));
        } else {
            EnterPeselWindow.showForm(this.window);
            this.window.peselView.setError(true);
        }
    }

    @Override
    public void onProgress(int progress) {
        EnterPeselWindow.showForm(this.window);
    }
}
