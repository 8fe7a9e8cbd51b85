/*
 * Response handler for a request started from GenderSelectionWindow, tied to a
 * BaseLocationFragment. Progress updates and retry checks hide the owner's progress bar and
 * re-enable its buttons, and a finished result moves the owner to its next step.
 */
package app.screens;

import android.view.View;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class WishErrorCallback extends OwnedResponseHandler {
    public final GenderSelectionWindow owner;

    public WishErrorCallback(GenderSelectionWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int percentage) {
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.setButtonsEnabled(true);
    }

    @Override
    public void onFinished(ApiResult result) {
        GenderSelectionWindow.navigateNext(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.setButtonsEnabled(true);

        int code = getErrorCode(e);

        // One mapped code shows the server message and asks for a retry; other errors fall through
        // to the instanceof check.
        if (EnumTables.toZeroBased(code) == 13) {
            owner.showError(e.getMessage());
            return true;
        }

        return (Object) this instanceof RetryableError;
    }
}
