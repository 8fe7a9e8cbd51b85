/*
 * Handles a phone-confirmation code request for an EditLoginConfirmPhoneWindow. A finished request
 * makes the main activity fetch account information with a PhoneConfirmedCallback bound to the
 * same window. Progress and errors call resetAfterSend.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ScreenRequestCallback extends OwnedResponseHandler {
    public final EditLoginConfirmPhoneWindow window;

    public ScreenRequestCallback(EditLoginConfirmPhoneWindow window, BaseLocationFragment targetFragment) {
        super(targetFragment);
        this.window = window;
    }

    @Override
    public void onProgress(int requestState) {
        EditLoginConfirmPhoneWindow.resetAfterSend(window);
    }

    @Override
    public void onFinished(ApiResult result) {
        // The window is passed twice, as the owner and as the target fragment of the new callback.
        window.getMainActivity().fetchAccountInformation(new PhoneConfirmedCallback(window, window));
    }

    @Override
    public boolean shouldRetry(Exception error) {
        EditLoginConfirmPhoneWindow.resetAfterSend(window);

        int code = EnumTables.toZeroBased(getErrorCode(error));

        // Zero-based code 77 shows the message, marks codeInput as an error and makes the keyboard
        // clear after the next press; 99 only shows the message. Both return true, and other codes
        // return true only for a NearbyPlacesCallback instance.
        switch (code) {
            case 77: {
                window.setErrorText(error.getMessage());
                window.codeInput.setError(true);
                window.getMainActivity().keyboard.setClearAfterPress(true);
                return true;
            }
            case 99: {
                window.setErrorText(error.getMessage());
                return true;
            }
            default:
                if ((Object) this instanceof NearbyPlacesCallback)
                    return true;
        }

        return false;
    }
}
