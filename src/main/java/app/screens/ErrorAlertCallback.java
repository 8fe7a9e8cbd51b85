/*
 * Fills an already-created AlertDialog with the outcome of an AddReceiptWindow request. An
 * IOException becomes the connection-lost string and any other error its own message. A finished
 * result's string is rendered as HTML with a ListTagHandler.
 */
package app.screens;

import java.io.IOException;

import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import androidx.appcompat.app.AlertDialog;

public class ErrorAlertCallback extends OwnedResponseHandler {
    public final AddReceiptWindow context;
    public final AlertDialog dialog;

    public ErrorAlertCallback(AddReceiptWindow context, BaseLocationFragment targetFragment, AlertDialog dialog) {
        super(targetFragment);
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        if (error instanceof IOException)
            dialog.setMessage(context.getString(R.string.connection_lost));
        else
            dialog.setMessage(error.getMessage());
        // Returns true in every case, after the message is set.
        return true;
    }

    @Override
    public void onFinished(ApiResult result) {
        String serverAlert = result.getString();

        // A null server string becomes empty, so fromHtml always receives a string.
        if (serverAlert == null)
            serverAlert = "";

        dialog.setMessage(DimensionUtils.fromHtml(serverAlert, null, new ListTagHandler()));
    }
}
