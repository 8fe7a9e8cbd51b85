/*
 * Base ResponseHandler bound to a BaseLocationFragment through a weak reference. Its progress,
 * result and finished callbacks are empty for subclasses to override. Helper methods sort errors
 * by their ApiException codes.
 */
package app.net;

import java.lang.ref.WeakReference;

import app.json.NearbyPlacesCallback;
import app.screens.BaseLocationFragment;

public class OwnedResponseHandler implements ResponseHandler {
    /**
     * The weak reference does not keep the fragment alive. It stays null when no fragment is
     * given.
     */
    public WeakReference<BaseLocationFragment> owner;

    public boolean isKnownError(Exception e) {
        if (e != null && e instanceof ApiException) {
            ApiException apiException = (ApiException)e;
            // Only raw codes from 1 to 1999 count, so 404 is known while 0 and 2000 are not.
            if (apiException.code > 0 && apiException.code < 2000)
                return true;
        }

        return false;
    }

    public OwnedResponseHandler(BaseLocationFragment parentFragment) {
        if (parentFragment != null)
            owner = new WeakReference<BaseLocationFragment>(parentFragment);
    }

    @Override
    public boolean isAttached() {
        // With no owner the handler always counts as attached. Otherwise the fragment must still
        // exist and return a non-null main activity.
        return owner == null || (owner.get() != null && owner.get().getMainActivity() != null);
    }

    @Override
    public boolean shouldRetry(Exception aError) {
        // Retry depends only on whether the object is a NearbyPlacesCallback, whatever the error.
        return (this instanceof NearbyPlacesCallback);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onResult(ApiResult result) {

    }

    @Override
    public void onFinished(ApiResult result) {

    }

    /**
     * Non-ApiException errors give 1, the same value getServerErrorCode returns when nothing
     * matches.
     */
    public int getErrorCode(Exception e) {
        if (e instanceof ApiException)
            return ((ApiException) e).getServerErrorCode();
        else
            return 1;
    }

    public boolean isSessionExpired(Exception e) {
        // Compares the mapped server code, not the raw code, against 107.
        return (e != null && e instanceof ApiException && ((ApiException) e).getServerErrorCode() == 107);
    }
}
