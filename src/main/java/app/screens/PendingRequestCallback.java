/*
 * Reacts to a settings request. Progress, completion and failure all do the same two steps: they
 * re-enable the fast access rows, then refresh the switches from the settings window.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PendingRequestCallback extends OwnedResponseHandler {
    private final SettingsWindow owner;

    public PendingRequestCallback(SettingsWindow owner, BaseLocationFragment locationFragment) {
        super(locationFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        SettingsWindow.enableFastAccessRows(owner);
        owner.updateSwitches();
    }

    @Override
    public void onProgress(int percent) {
        SettingsWindow.enableFastAccessRows(owner);
        owner.updateSwitches();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        // On failure the rows are usable again before the retry answer is returned.
        SettingsWindow.enableFastAccessRows(owner);
        owner.updateSwitches();
        // checks the handler itself, not the error
        return (Object) this instanceof RetryableError;
    }
}
