/*
 * Fills an AlertDialog's message with the rules text returned by the server, rendered from HTML
 * with a ListTagHandler. An IOException shows the connection-lost string, and any other failure
 * shows the exception message. Every error returns true.
 */
package app.screens;

import java.io.IOException;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;
import androidx.appcompat.app.AlertDialog;

public class RulesDialogCallback extends OwnedResponseHandler {
    public final AlertDialog dialog;
    public final AddReceiptWindow window;

    public RulesDialogCallback(AddReceiptWindow fragment, BaseLocationFragment owner, AlertDialog dialog) {
        super(owner);
        this.window = fragment;
        this.dialog = dialog;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        if (exception instanceof IOException) {
            dialog.setMessage(window.getString(R.string.connection_lost));
        } else {
            dialog.setMessage(exception.getMessage());
        }
        return true;
    }

    @Override
    public void onFinished(ApiResult result) {
        String message = result.getString();
        // A null string becomes empty, so fromHtml always receives text.
        if (message == null) {
            message = "";
        }
        dialog.setMessage(DimensionUtils.fromHtml(message, null, new ListTagHandler()));
    }
}
