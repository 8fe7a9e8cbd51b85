package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import app.model.Location2;
import app.screens.PlaceChooserFragment;
import app.screens.PlaceChooserFragment.MarkerClickCallback;

/**
 * Selects a place and moves the map camera to it. The listener must be a MarkerClickCallback.
 */
public class MapMarkerClickListener implements View.OnClickListener {
    public final ShoppingPlaceAdapter owner;
    public final Location2 item;

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            Location2 item = this.item;
            MarkerClickCallback callback = (MarkerClickCallback) owner.listener;
            // The selection is stored before the camera move and the refresh, so both see the new
            // place.
            callback.owner.selectedLocation = item;
            LatLng position = new LatLng(item.latitude, item.longitude);
            PlaceChooserFragment fragment = callback.owner;
            c3.a_2 update;
            try {
                update = new c3.a_2(c3.b_2.c().C0(position));
            } catch (RemoteException e) {
                // A RemoteException is rethrown wrapped, so the click fails instead of going on
                // without a camera update.
                throw new e3.e_2(e);
            }
            fragment.cameraUpdate = update;
            PlaceChooserFragment chooser = callback.owner;
            chooser.moveCamera(chooser.cameraUpdate, true);
            e3.c_2 marker = item.marker;
            // A place without a marker skips the marker call but still refreshes the selection.
            if (marker != null) {
                marker.b();
            }
            callback.owner.refreshSelection();
        }
    }

    public MapMarkerClickListener(ShoppingPlaceAdapter owner, Location2 item) {
        this.owner = owner;
        this.item = item;
    }
}
