package app.screens;

import android.os.RemoteException;

import app.model.Location2;

public class ClientSetupListener implements c3.c_2.f_2 {
    private final PlaceChooserFragment owner;

    public ClientSetupListener(PlaceChooserFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean c(e3.c_2 result) {
        try {
            // unwrap the object attached to the clicked item
            Object tag;
            try {
                // Any failure here, including a tag that is not a Location2, leaves lastLocation
                // null.
                tag = q2.d_2.x(result.a.u());
            } catch (RemoteException e) {
                throw new e3.e_2(e);
            }
            owner.lastLocation = (Location2) tag;
        } catch (Exception e) {
            owner.lastLocation = null;
        }
        // Returns false on every path, whether or not a location was found.
        return false;
    }
}
