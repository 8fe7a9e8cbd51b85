/*
 * Callbacks for a request made by an EditLoginDataWindow: onFinished moves on to
 * fetchAccountInformation, while onProgress and shouldRetry put the window back with
 * restoreAfterRequest.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles the phone request for EditLoginDataWindow. Every outcome except success restores the screen
 * first.
 */
public class ErrorCallback extends OwnedResponseHandler {

    public final EditLoginDataWindow owner;

    public ErrorCallback(EditLoginDataWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }




    @Override
    public void onProgress(int progress) {
        EditLoginDataWindow.restoreAfterRequest(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        // The same window is passed as both the owner and the fragment of the follow-up
        // ErrorCodeRequestCallback.
        owner.getMainActivity().fetchAccountInformation(new ErrorCodeRequestCallback(owner,owner));
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        EditLoginDataWindow.restoreAfterRequest(owner);
        // The error code is mapped through EnumTables.toZeroBased first; only case 20 shows the
        // exception message and returns true.
        switch (EnumTables.toZeroBased(getErrorCode(exception))) {
            case 20:
                owner.showError(exception.getMessage());
                return true;
        }

        return (Object) this instanceof NearbyPlacesCallback;
    }
}
