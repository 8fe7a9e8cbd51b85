/*
 * Wraps another ResultHandler and forwards status, error and item callbacks to it only while that
 * delegate exists and reports isReady(); otherwise each callback is dropped.
 */
package app.camera;

import app.net.Response;
import app.net.ResultHandler;
import app.screens.BaseLocationFragment;

public class GuardedCallback extends ResultHandler {
    public final ResultHandler delegate;

    public GuardedCallback(BaseLocationFragment fragment, ResultHandler delegate) {
        super(null, 0);
        this.delegate = delegate;
    }

    @Override
    public void onStatus(int status) {
        if (delegate != null && delegate.isReady()) {
            delegate.onStatus(status);
        }
    }

    @Override
    public boolean onError(Exception error) {
        if (delegate != null && delegate.isReady()) {
            return delegate.onError(error);
        }
        // A missing or not-ready delegate counts as not handling the error, so false goes back to
        // the caller.
        return false;
    }

    @Override
    public void onItem(Response response) {
        if (delegate != null && delegate.isReady()) {
            delegate.onItem(response);
        }
    }

}
