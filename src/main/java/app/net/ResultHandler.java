/*
 * Holds a weak reference to a BaseLocationFragment, so a pending response can check whether its
 * screen is still usable without keeping the fragment alive.
 */
package app.net;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.screens.BaseLocationFragment;

public class ResultHandler {
    public WeakReference<BaseLocationFragment> ownerRef;
    public final int kind;

    /**
     * A reference is made only for a non-null owner. A null owner leaves ownerRef null, which
     * isReady treats as ready.
     */
    public ResultHandler(final BaseLocationFragment owner, final int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                if (owner != null) {
                    this.ownerRef = new WeakReference<BaseLocationFragment>(owner);
                    break;
                }
                break;
            }
            default: {
                if (owner != null) {
                    this.ownerRef = new WeakReference<BaseLocationFragment>(owner);
                    break;
                }
                break;
            }
        }
    }

    public void start() {
        throw null;
    }

    public void onItem(final Response response) {
        throw null;
    }

    public void onBatch(final ArrayList<Response> responses) {
        throw null;
    }

    public void onStatus(final int progress) {
        throw null;
    }

    public boolean onError(final Exception exception) {
        return false;
    }

    /**
     * Returns true when no owner was given, or when the owner has not been collected and still
     * returns a main activity. Both branches are identical, so kind 0 and every other kind behave
     * alike here.
     */
    public boolean isReady() {
        switch (this.kind) {
            case 0: {
                final BaseLocationFragment owner = this.ownerRef == null ? null : this.ownerRef.get();
                return this.ownerRef == null || (owner != null && owner.getMainActivity() != null);
            }
            default: {
                final BaseLocationFragment owner = this.ownerRef == null ? null : this.ownerRef.get();
                return this.ownerRef == null || (owner != null && owner.getMainActivity() != null);
            }
        }
    }
}
