/*
 * Opens the profile of a nearby shop's company when it is tapped, handing shop.company to the
 * NearbyFragment held by the adapter's ShopListener.
 */
package app.ui;

import android.view.View;

import app.model.Place;
import app.screens.NearbyFragment;

public class ShopCompanyClickListener implements View.OnClickListener {
    public final NearbyShopAdapter owner;
    public final Place shop;

    public ShopCompanyClickListener(NearbyShopAdapter owner, Place shop) {
        this.owner = owner;
        this.shop = shop;
    }

    @Override
    public void onClick(View v) {
        // A null itemCallback makes the tap do nothing; any other listener type throws on the
        // cast.
        if (owner.itemCallback != null) {
            NearbyFragment fragment = ((NearbyFragment.ShopListener) owner.itemCallback).fragment;
            fragment.openCompanyProfile(shop.company);
        }
    }
}
