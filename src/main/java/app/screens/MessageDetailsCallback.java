/*
 * Handles the response for one message. Every outcome, including retries, hides the window's
 * progress. A JSON object becomes the window's current message and is displayed. Then the
 * notification list is refreshed and the system notification for that message id is cancelled.
 */
package app.screens;

import org.json.JSONObject;

import app.camera.NotificationMapStore;
import app.model.Message;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class MessageDetailsCallback extends OwnedResponseHandler {
    public final MessageWindow fragment;

    public MessageDetailsCallback(MessageWindow fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onFinished(ApiResult result) {
        MessageWindow.hideProgress(fragment);
        JSONObject object = result.getJsonObject();
        // Without a JSON object the window keeps its previous message; only the progress is
        // hidden.
        if (object != null) {
            fragment.message = new Message(object);
            fragment.showMessage(fragment.message);
            fragment.getMainActivity().refreshNotifications(null);
            // Runs after the message is stored, because it reads the new message's id.
            NotificationMapStore.cancelNotification(fragment.getMainActivity(), fragment.message.id);
        }
    }

    @Override
    public void onProgress(int errorCode) {
        MessageWindow.hideProgress(fragment);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        MessageWindow.hideProgress(fragment);
        // Progress is hidden first; the decision to retry is left to the base handler.
        return super.shouldRetry(ex);
    }
}
