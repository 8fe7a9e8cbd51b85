/*
 * Runs when the Google map in a PlaceChooserFragment finishes loading. It marks the map as ready
 * and applies any camera move that was deferred until then.
 */
package app.screens;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

public class ProcessingFinishListener implements GoogleMap.OnMapLoadedCallback {

	public final PlaceChooserFragment owner;
	
	public ProcessingFinishListener(PlaceChooserFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onMapLoaded() {
		owner.boundsReady = true;
		if (owner.boundsPending) {
			// If no update was stored, one is built now; a null update is skipped, but
			// boundsPending is still cleared, so the move is not attempted again.
			if (owner.pendingBounds == null) {
				owner.pendingBounds = owner.buildCameraUpdate(true);
			}
			CameraUpdate update = owner.pendingBounds;
			if (update != null) {
				owner.moveCamera(update, true);
			}
			owner.boundsPending = false;
		}
	}
	
}
