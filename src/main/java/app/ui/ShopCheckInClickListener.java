/*
 * Asks the nearby-shops fragment behind the adapter's item callback to start a check-in at this
 * row's place; while the adapter has no callback, a tap does nothing.
 */
package app.ui;

import android.view.View;

import app.model.Place;
import app.screens.NearbyFragment;

public class ShopCheckInClickListener implements View.OnClickListener {

    public final NearbyShopAdapter owner;
    public final Place item;

    public ShopCheckInClickListener(NearbyShopAdapter nearbyShopAdapter, Place place) {
        this.owner = nearbyShopAdapter;
        item = place;
    }

    @Override
    public void onClick(View view) {
        if (owner.itemCallback != null) {
            ((NearbyFragment.ShopListener) owner.itemCallback).fragment.startCheckIn(item);
        }
    }
}
