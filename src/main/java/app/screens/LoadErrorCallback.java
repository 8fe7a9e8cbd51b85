/*
 * Follows the country list load for the login flow window. Every callback hides the loading view
 * and stops the refresh if it is idle. A result or finished reply then fills the country list from
 * the response's JSON array.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class LoadErrorCallback extends OwnedResponseHandler {
    public final LoginFlowWindow window;

    public LoadErrorCallback(LoginFlowWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onProgress(int progress) {
        LoginFlowWindow.hideLoading(window);
        LoginFlowWindow.stopRefreshIfIdle(window);
    }

    @Override
    public void onResult(ApiResult result) {
        LoginFlowWindow.hideLoading(window);
        LoginFlowWindow.stopRefreshIfIdle(window);

        // A null result leaves the country list as it is, while onFinished below expects a
        // non-null result.
        if (result != null) {
            LoginFlowWindow.populateCountries(window, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        LoginFlowWindow.hideLoading(window);
        LoginFlowWindow.stopRefreshIfIdle(window);

        LoginFlowWindow.populateCountries(window, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        LoginFlowWindow.hideLoading(window);
        LoginFlowWindow.stopRefreshIfIdle(window);

        getErrorCode(ex);
        // Retries only when this handler's type is a RetryableError.
        return (Object) this instanceof RetryableError;
    }
}
