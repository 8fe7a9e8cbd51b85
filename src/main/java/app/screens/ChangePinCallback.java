/*
 * Handles the reply to a PIN-change API call made from the telephone PIN window. On a retry check
 * or a progress report it restores that window's input state. On success it sends a follow-up
 * request that asks the server to send a change-PIN code, and StepCallback handles that reply.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.data.EnumTables;

public class ChangePinCallback extends OwnedResponseHandler {
    
    public final SetPinTelephoneWindow fragment;

    /**
     * The owning fragment goes to the base handler, while the fragment field holds the PIN window.
     * Each override works on that window.
     */
    public ChangePinCallback(SetPinTelephoneWindow window, BaseLocationFragment fragment) {
        super(fragment);
        this.fragment = window;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        SetPinTelephoneWindow.restoreInputState(fragment);
        int code = getErrorCode(e);
        int mapped = EnumTables.toZeroBased(code);
        // The result depends only on whether this handler is itself a RetryableError, not on the
        // exception passed in.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int code) {
        SetPinTelephoneWindow.restoreInputState(fragment);
    }

    @Override
    public void onFinished(ApiResult response) {
        ApiClient client = fragment.getMainActivity().requestQueue;
        ApiRequest request = new ApiRequest("Account/sendChangePinCode", null, null, null);
        // The window is passed as both arguments, so StepCallback reports back to the same screen.
        client.executeAsync(request, new StepCallback(fragment, fragment));
    }
}
