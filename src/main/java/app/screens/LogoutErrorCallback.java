/*
 * Follows the logout request from the location settings window. Every callback hides the window's
 * progress, and a finished request calls popWindow on the main activity.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class LogoutErrorCallback extends OwnedResponseHandler {
    public final LocationSettingsWindow window;

    public LogoutErrorCallback(LocationSettingsWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onProgress(int progress) {
        LocationSettingsWindow.hideProgress(window);
    }

    @Override
    public void onFinished(ApiResult result) {
        LocationSettingsWindow.hideProgress(window);
        window.getMainActivity().popWindow();
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        LocationSettingsWindow.hideProgress(window);
        // The retry answer comes from this handler's type alone.
        return (Object) this instanceof RetryableError;
    }
}
