/*
 * Opens a map window for one shop when its address is tapped. The owning shops window's company
 * and the tapped shop are serialized to JSON strings and passed as the map fragment's arguments.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Place;
import app.screens.CompanyShopsWindow;
import app.screens.ShopMapFragment;

public class ShopAddressClickListener implements View.OnClickListener {
    public final ShopListAdapter owner;
    public final Place shop;

    public ShopAddressClickListener(ShopListAdapter owner, Place shop) {
        this.owner = owner;
        this.shop = shop;
    }

    @Override
    public void onClick(View v) {
        if (owner.selectionListener != null) {
            // selectionListener must be a CompanyShopsWindow.ShopCallback; the cast sits outside
            // the try, so another type throws.
            CompanyShopsWindow.ShopCallback callback = (CompanyShopsWindow.ShopCallback) owner.selectionListener;
            // Any exception while serializing or showing the window is swallowed, and the tap then
            // does nothing.
            try {
                ShopMapFragment mapFragment = new ShopMapFragment();
                Bundle bundle = new Bundle();
                bundle.putString("jsonCompany", callback.fragment.company.toJson().toString());
                bundle.putString("jsonShop", shop.toJson().toString());
                mapFragment.setArguments(bundle);
                callback.fragment.getMainActivity().showWindow(mapFragment, true);
            } catch (Exception e) {
            }
        }
    }
}
