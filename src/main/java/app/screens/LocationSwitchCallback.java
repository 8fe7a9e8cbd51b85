package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

/**
 * Handles the reply to a location switch change made from SettingsWindow.
 */
public class LocationSwitchCallback extends OwnedResponseHandler {

	public final SettingsWindow owner;
		
	public LocationSwitchCallback(SettingsWindow owner, BaseLocationFragment fragment) {
		super(fragment);
		this.owner = owner;
	}

	/**
	 * On any failure the location row is re-enabled and the switches redrawn from current state.
	 * Returns true only when this handler is a RetryableError.
	 */
	@Override
	public boolean shouldRetry(Exception e) {
		SettingsWindow.enableLocationRow(owner);
		owner.updateSwitches();
		
		return ((Object) this) instanceof RetryableError;
	}

	@Override
	public void onProgress(int code) {
		SettingsWindow.enableLocationRow(owner);
		owner.updateSwitches();
	}

	@Override
	public void onFinished(ApiResult response) {
		// On success, account information is fetched again. ScheduleRequestCallback handles that
		// reply.
		owner.getMainActivity().fetchAccountInformation(new ScheduleRequestCallback(owner, owner));
	}

}
