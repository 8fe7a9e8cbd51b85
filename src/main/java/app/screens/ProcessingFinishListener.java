package app.screens;

/**
 * Marks the map bounds as ready and applies any camera move that was waiting for them.
 */
public class ProcessingFinishListener implements c3.c_2.e_2 {

	public final PlaceChooserFragment owner;
	
	public ProcessingFinishListener(PlaceChooserFragment owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		owner.boundsReady = true;
		if (owner.boundsPending) {
			// The update is built only if none is queued. If it is still null there is no move,
			// but the pending flag is cleared anyway.
			if (owner.pendingBounds == null) {
				owner.pendingBounds = owner.buildCameraUpdate(true);
			}
			c3.a_2 update = owner.pendingBounds;
			if (update != null) {
				owner.moveCamera(update, true);
			}
			owner.boundsPending = false;
		}
	}
	
}
