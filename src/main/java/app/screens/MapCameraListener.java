package app.screens;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * A tap on the map away from any marker closes the open info window, so the shop detail request
 * made for it is dropped and no shop stays selected.
 */
public class MapCameraListener implements GoogleMap.OnMapClickListener {
  public final ShopMapFragment owner;

  public MapCameraListener(ShopMapFragment o) {
    this.owner = o;
  }

  @Override
  public void onMapClick(LatLng point) {
    owner.cancelPendingRequest();
    owner.selectedShop = null;
  }
}
