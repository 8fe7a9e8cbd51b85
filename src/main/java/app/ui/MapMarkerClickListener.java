package app.ui;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.model.ShoppingPlace;
import app.screens.PlaceChooserFragment;
import app.screens.PlaceChooserFragment.MarkerClickCallback;

/**
 * Selects a place and, once the map has come, moves the map camera to it. The listener must be a
 * MarkerClickCallback.
 */
public class MapMarkerClickListener implements View.OnClickListener {
    public final ShoppingPlaceAdapter owner;
    public final ShoppingPlace item;

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            ShoppingPlace item = this.item;
            MarkerClickCallback callback = (MarkerClickCallback) owner.listener;
            // The selection is stored before the camera move and the refresh, so both see the new
            // place.
            callback.owner.selectedPlace = item;
            LatLng position = new LatLng(item.latitude, item.longitude);
            PlaceChooserFragment fragment = callback.owner;
            // Without a map (not come yet, or no Google Play services) there is no camera to move,
            // and CameraUpdateFactory may not be ready to build an update.
            if (fragment.map != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLng(position);
                fragment.pendingBounds = update;
                PlaceChooserFragment chooser = callback.owner;
                chooser.moveCamera(chooser.pendingBounds, true);
            }
            Marker marker = item.marker;
            // A place without a marker skips the marker call but still refreshes the selection.
            if (marker != null) {
                marker.showInfoWindow();
            }
            callback.owner.showEmptyState();
        }
    }

    public MapMarkerClickListener(ShoppingPlaceAdapter owner, ShoppingPlace item) {
        this.owner = owner;
        this.item = item;
    }
}
