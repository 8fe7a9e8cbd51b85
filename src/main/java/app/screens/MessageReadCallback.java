/*
 * When the request to mark a message as read finishes, this handler lowers the profile's unread
 * count and refreshes the action bar counts. It then flags the Message as read, refreshes the host
 * fragment's adapter and cancels the system notification stored under the message id.
 */
package app.screens;

import app.camera.NotificationMapStore;
import app.model.Message;
import app.model.UserProfile;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class MessageReadCallback extends OwnedResponseHandler {
    @Override
    public void onFinished(ApiResult response) {
        // decrement unread messages counter
        UserProfile profile = host.getMainActivity().session.getUserProfile();
        if (profile != null) {
            profile.unreadMessagesCount--;
        }

        // update UI
        host.getMainActivity().updateActionBarCounts();

        // mark the message as read
        request.isRead = true;
        host.refreshAdapter();

        // cancel system notification
        NotificationMapStore.cancelNotification(host.getMainActivity(), request.id);
    }

    public final MessagesFragment host;
    public final Message request;

    /**
     * The owner goes to the superclass; host is the fragment whose adapter and activity are used
     * in onFinished.
     */
    public MessageReadCallback(MessagesFragment host, BaseLocationFragment owner, Message request) {
        super(owner);
        this.host = host;
        this.request = request;
    }
}
