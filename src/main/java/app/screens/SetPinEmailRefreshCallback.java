/*
 * Moves SetPinEmailWindow to its next step when the request finishes, while onProgress and errors
 * call resetAfterError instead. shouldRetry returns true only when this instance is a
 * NearbyPlacesCallback. The error code it computes does not change that result.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SetPinEmailRefreshCallback extends OwnedResponseHandler {

    public final SetPinEmailWindow owner;

    public SetPinEmailRefreshCallback(SetPinEmailWindow owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        SetPinEmailWindow.openNextStep(owner);
    }

    @Override
    public void onProgress(int status) {
        SetPinEmailWindow.resetAfterError(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SetPinEmailWindow.resetAfterError(owner);

        EnumTables.toZeroBased(getErrorCode(error));

        return (Object) this instanceof NearbyPlacesCallback;
    }

}
