/*
 * Fills an alert dialog built beforehand with the outcome of a request: on success, the returned
 * string is rendered from HTML with list-tag handling; on failure, an error text is shown instead.
 */
package app.screens;

import java.io.IOException;

import androidx.appcompat.app.AlertDialog;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;

public class PrivacyPolicyDialogCallback extends OwnedResponseHandler {
    public final AlertDialog dialog;
    public final EnterPeselWindow window;

    public PrivacyPolicyDialogCallback(EnterPeselWindow window, BaseLocationFragment enterPeselWindow, AlertDialog dialog) {
        super(enterPeselWindow);
        this.window = window;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(ApiResult pResult) {
        String info = pResult.getString();
        // A null body is replaced with an empty string before rendering, which leaves the dialog
        // message blank.
        if (info == null)
            info = "";
        dialog.setMessage(DimensionUtils.fromHtml(info, null, new ListTagHandler()));
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        // An IOException shows the localized connection-lost text, and any other error shows its
        // own message; every error returns true.
        if (pError instanceof IOException)
            dialog.setMessage(window.getString(R.string.connection_lost));
        else
            dialog.setMessage(pError.getMessage());
        return true;
    }
}
