/*
 * Fills an alert dialog's message with fetched text. A success renders the text as HTML with a
 * list tag handler, and a failure shows the error's message.
 */
package app.screens;

import androidx.appcompat.app.AlertDialog;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.ListTagHandler;

public class JoinPrivacyPolicyCallback extends OwnedResponseHandler {

    private final AlertDialog alert;

    public JoinPrivacyPolicyCallback(ReceiptPointsFragment owner, BaseLocationFragment locationFragment, AlertDialog alert) {
        super(locationFragment);
        this.alert = alert;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        // The error text replaces the message, and true is returned to the base handler as the
        // retry answer.
        alert.setMessage(error.getMessage());
        return true;
    }

    @Override
    public void onFinished(ApiResult result) {
        String text = result.getString();
        // A null string becomes empty, so fromHtml always receives text.
        if (text == null) {
            text = "";
        }
        alert.setMessage(DimensionUtils.fromHtml(text, null, new ListTagHandler()));
    }
}
