package app.screens;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.model.ShoppingPlace;

public class ClientSetupListener implements GoogleMap.OnMarkerClickListener {
    private final PlaceChooserFragment owner;

    public ClientSetupListener(PlaceChooserFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // unwrap the object attached to the clicked item
            // Any failure here, including a tag that is not a ShoppingPlace, leaves selectedPlace
            // null.
            owner.selectedPlace = (ShoppingPlace) marker.getTag();
        } catch (Exception e) {
            owner.selectedPlace = null;
        }
        // Returns false on every path, whether or not a location was found.
        return false;
    }
}
