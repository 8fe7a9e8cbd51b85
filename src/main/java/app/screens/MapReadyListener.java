/*
 * When the map finishes loading, marks layout as done. If a layout listener is pending, it moves
 * the camera to the pending update or to a newly built one, then clears the flag so this happens
 * once.
 */
package app.screens;

import com.google.android.gms.maps.GoogleMap;

public class MapReadyListener implements GoogleMap.OnMapLoadedCallback {
  public final ShopMapFragment owner;

  public MapReadyListener(ShopMapFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public void onMapLoaded() {
    owner.layoutDone = true;

    if (owner.layoutListenerAdded) {
      if (owner.cameraUpdate == null) {
        owner.cameraUpdate = owner.buildCameraUpdate(true);
      }
      if (owner.cameraUpdate != null) {
        owner.moveOrAnimateCamera(owner.cameraUpdate, true);
      }
      owner.layoutListenerAdded = false;
    }
  }
}
