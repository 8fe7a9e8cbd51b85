/*
 * Opens the gift card screen for a nearby shop's company, reaching NearbyFragment through the
 * adapter's ShopListener callback.
 */
package app.ui;

import android.view.View;

import app.model.Place;
import app.screens.NearbyFragment;

public class ShopGiftCardsClickListener implements View.OnClickListener {
    public final NearbyShopAdapter owner;
    public final Place shop;

    public ShopGiftCardsClickListener(NearbyShopAdapter owner, Place shop) {
        this.owner = owner;
        this.shop = shop;
    }

    @Override
    public void onClick(View v) {
        // A null callback means the tap is ignored; shop.company is passed on without a null
        // check.
        if (owner.itemCallback != null) {
            NearbyFragment fragment = ((NearbyFragment.ShopListener) owner.itemCallback).fragment;
            fragment.openCompanyGiftCard(shop.company);
        }
    }
}
