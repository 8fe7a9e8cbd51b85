/*
 * Updates the Facebook link state shown in SettingsWindow after a request. Every callback
 * dismisses the progress dialog. On success the session's user profile is read, and
 * updateFacebookState gets true only when the profile exists and its social entry is connected.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.UserProfile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FacebookStateCallback extends OwnedResponseHandler {

    public final SettingsWindow owner;

    public FacebookStateCallback(SettingsWindow owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        SettingsWindow.dismissProgressDialog(owner);
        UserProfile profile = owner.getMainActivity().session.getUserProfile();
        // A null profile counts as not linked and does not throw.
        boolean facebookLinked = profile != null && profile.social.connected;
        owner.updateFacebookState(facebookLinked);
    }

    @Override
    public void onProgress(int status) {
        SettingsWindow.dismissProgressDialog(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SettingsWindow.dismissProgressDialog(owner);

        EnumTables.toZeroBased(getErrorCode(error));

        return (Object) this instanceof NearbyPlacesCallback;
    }

}
