/*
 * Restores the SettingsWindow after a request: each hook calls enableLocationRow and then
 * updateSwitches on the owner, whatever the outcome.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;

public class ScheduleRequestCallback extends OwnedResponseHandler {
    public final SettingsWindow owner;

    public ScheduleRequestCallback(SettingsWindow context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int progress) {
        SettingsWindow.enableLocationRow(owner);
        owner.updateSwitches();
    }

    @Override
    public void onFinished(ApiResult result) {
        SettingsWindow.enableLocationRow(owner);
        owner.updateSwitches();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SettingsWindow.enableLocationRow(owner);
        owner.updateSwitches();
        int errorCode = getErrorCode(error);
        int code = EnumTables.toZeroBased(errorCode);
        switch (code) {
        }
        // The return is true only when this instance is also a NearbyPlacesCallback, and false for
        // any other error.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
