/*
 * Response handler for a channel checkbox toggle on the filters window. It holds the toggled view
 * weakly, along with the channel state the toggle already changed. Progress, failure and
 * completion each re-enable the view if it still exists. On failure the state flag is flipped back
 * and a checkbox is redrawn to match.
 */
package app.screens;

import android.view.View;
import android.widget.CompoundButton;

import java.lang.ref.WeakReference;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.CompanyChannels;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CheckboxCallback extends OwnedResponseHandler {

    public final FiltersWindow owner;
    /**
     * Held weakly so a pending request does not keep the view reachable, which is why each use
     * checks get() for null first.
     */
    public final WeakReference viewRef;
    public final CompanyChannels.Channel state;

    public CheckboxCallback(FiltersWindow owner, BaseLocationFragment fragment, WeakReference viewRef, CompanyChannels.Channel state) {
        super(fragment);
        this.owner = owner;
        this.viewRef = viewRef;
        this.state = state;
    }

    @Override
    public void onProgress(int progress) {
        if (viewRef.get() != null) {
            ((View) viewRef.get()).setEnabled(true);
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        // Undoes the toggle. The flag is inverted and, when the view is a CompoundButton, its
        // checked state is set to the restored value.
        state.isEnabled = !state.isEnabled;
        if (viewRef.get() != null) {
            ((View) viewRef.get()).setEnabled(true);
            if (viewRef.get() instanceof CompoundButton) {
                ((CompoundButton) viewRef.get()).setChecked(state.isEnabled);
            }
        }

        int errorCode = getErrorCode(exception);

        // Only these two codes show the exception message and return true. Any other code falls
        // through to the type check below.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 268:
            case 269: {
                owner.getMainActivity().showMessage(exception.getMessage(), 34816, true);
                return true;
            }
        }

        // Returns true only when this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        if (viewRef.get() != null) {
            ((View) viewRef.get()).setEnabled(true);
        }
    }
}
