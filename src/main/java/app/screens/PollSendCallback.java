/*
 * Handles the response to sending poll answers from a MessageWindow. On success it hides the
 * progress and opens a SuccessFragment with action "pollSend" and a description string. When
 * showWindow reports true, it also calls popWindowsTo on the main activity. Both onProgress and
 * shouldRetry hide the progress and make the message content visible again.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class PollSendCallback extends OwnedResponseHandler {

    public final MessageWindow window;

    public PollSendCallback(MessageWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onFinished(ApiResult result) {
        MessageWindow.hideProgress(window);

        SuccessFragment successWindow = new SuccessFragment();
        Bundle extras = new Bundle();
        extras.putString("action", "pollSend");
        extras.putString("desc", window.getString(R.string.window_message_answers_was_send));
        successWindow.setArguments(extras);

        boolean updated = window.getMainActivity().showWindow(successWindow, true);

        if (updated) {
            window.getMainActivity().popWindowsTo(1, true, true);
        }
    }

    @Override
    public void onProgress(int percent) {
        MessageWindow.hideProgress(window);
        window.contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        MessageWindow.hideProgress(window);
        window.contentContainer.setVisibility(View.VISIBLE);

        return ((Object) this) instanceof RetryableError;
    }

}
