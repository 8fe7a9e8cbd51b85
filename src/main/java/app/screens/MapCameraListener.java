package app.screens;

import com.google.android.gms.maps.GoogleMap;

/**
 * The shops map's camera listener: while the camera moves, the fragment's shops are clustered again
 * for the new view, as addShops clusters them when they arrive.
 */
public class MapCameraListener implements GoogleMap.OnCameraMoveListener {
  public final ShopMapFragment owner;

  public MapCameraListener(ShopMapFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public void onCameraMove() {
    if (owner.clusterManager != null) {
      owner.clusterManager.cluster();
    }
  }
}
