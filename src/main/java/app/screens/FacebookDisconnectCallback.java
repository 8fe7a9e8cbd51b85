/*
 * Handles the reply to a Facebook connection request from SettingsWindow by comparing connect with
 * the session profile's connected flag. When they match and connect is true, a disconnect request
 * is sent, which FacebookRequestCallback handles. When they match and connect is false, the
 * progress dialog closes and a Facebook login starts with pending action 2. When they differ, the
 * dialog closes and the screen shows the profile's actual state.
 */
package app.screens;

import android.app.ProgressDialog;

import java.util.HashMap;

import app.json.RetryableError;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.FacebookLogin;

public class FacebookDisconnectCallback extends OwnedResponseHandler {
  public final SettingsWindow host;
  public final boolean connect;

  public FacebookDisconnectCallback(SettingsWindow host, BaseLocationFragment owner, boolean connect) {
    super(owner);
    this.host = host;
    this.connect = connect;
  }

  @Override
  public void onFinished(ApiResult result) {
    {
      UserProfile profile = host.getMainActivity().session.getUserProfile();
      // A missing profile counts as not connected.
      boolean tapOnConnected = (profile != null && profile.social.connected);
      if (connect == tapOnConnected) {
        if (connect) {
          ApiClient client = host.getMainActivity().requestQueue;
          HashMap<String, String> params = new HashMap<>();
          client.executeAsync(new ApiRequest("Account/Social/Facebook/disconnect", params, null, null),
              new FacebookRequestCallback(host, host));
        } else {
          ProgressDialog dialog = host.progressDialog;
          if (dialog != null) {
            dialog.dismiss();
            // The field is cleared after dismissal, so a null check elsewhere sees that no dialog
            // is open.
            host.progressDialog = null;
          }
          FacebookLogin.LoginSession flow = host.actionHandler;
          flow.pendingAction = 2;
          flow.requestLogin();
        }
      } else {
        SettingsWindow.dismissProgressDialog(host);
        host.updateFacebookState(tapOnConnected);
      }
    }
  }

  @Override
  public void onProgress(int progress) {
    SettingsWindow.dismissProgressDialog(host);
  }

  @Override
  public boolean shouldRetry(Exception error) {
    SettingsWindow.dismissProgressDialog(host);
    // Progress and failure both close the progress dialog. Retrying depends only on whether this
    // handler is a RetryableError.
    return ((Object) this) instanceof RetryableError;
  }
}
