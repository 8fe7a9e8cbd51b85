/*
 * Handles a fast-access switch request for SettingsWindow. On error or progress it re-enables the
 * window's fast-access rows and refreshes its switches. On success it does neither, and instead
 * fetches account information with a PendingRequestCallback bound to the same window.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FastAccessSwitchCallback extends OwnedResponseHandler {
	
	public final SettingsWindow parentScreen;
	
	public FastAccessSwitchCallback(SettingsWindow parentScreen, BaseLocationFragment ownerWindow) {
		super(ownerWindow);
		this.parentScreen = parentScreen;
	}
	
	@Override
	public boolean shouldRetry(Exception e) {
		SettingsWindow.enableFastAccessRows(parentScreen);
		parentScreen.updateSwitches();
		return (Object) this instanceof NearbyPlacesCallback;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		parentScreen.getMainActivity().fetchAccountInformation(new PendingRequestCallback(parentScreen, parentScreen));
	}
	
	@Override
	public void onProgress(int percent) {
		SettingsWindow.enableFastAccessRows(parentScreen);
		parentScreen.updateSwitches();
	}
	
}
