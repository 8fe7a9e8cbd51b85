/*
 * Passes start and batch callbacks through to a wrapped ResultHandler only when the delegate is
 * non-null and isReady(); otherwise they are silently dropped.
 */
package app.camera;

import java.util.ArrayList;

import app.net.Response;
import app.net.ResultHandler;
import app.screens.BaseLocationFragment;

public class GuardedListCallback extends ResultHandler {
    public final ResultHandler delegate;

    public GuardedListCallback(BaseLocationFragment fragment, ResultHandler delegate) {
        super(null, 1);
        this.delegate = delegate;
    }

    @Override
    public void start() {
        if (delegate != null && delegate.isReady()) {
            delegate.start();
        }
    }

    @Override
    public void onBatch(ArrayList<Response> responses) {
        // The same list reference is handed on.
        if (delegate != null && delegate.isReady()) {
            delegate.onBatch(responses);
        }
    }

}
