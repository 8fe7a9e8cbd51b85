/*
 * On click, shows the company information for the shop's company in the places search window. The
 * window is reached by casting the adapter's selection listener to
 * PlacesSearchWindow.ShopWebListener. Nothing happens while no selection listener is set.
 */
package app.ui;

import android.view.View;

import app.model.Place;
import app.screens.PlacesSearchWindow;

public class ShopWebClickListener implements View.OnClickListener {
    public final PlacesListAdapter owner;
    public final Place shop;

    public ShopWebClickListener(PlacesListAdapter owner, Place shop) {
        this.owner = owner;
        this.shop = shop;
    }

    @Override
    public void onClick(View v) {
        if (owner.selectionListener != null) {
            PlacesSearchWindow window = ((PlacesSearchWindow.ShopWebListener) owner.selectionListener).outer;
            window.showCompanyInfo(shop.company);
        }
    }
}
