/*
 * Forwards a click to the listener of the ShoppingProductAdapter it was built with, cast to
 * ItemTapCallback, along with the ListItem fixed at construction; clicks are dropped while that
 * listener is null.
 */
package app.ui;

import android.view.View;

import app.model.ListItem;
import app.screens.ShoppingListDetailsWindow.ItemTapCallback;

public class RowClickListener implements View.OnClickListener {

    public final ShoppingProductAdapter owner;
    public final ListItem item;

    public RowClickListener(ShoppingProductAdapter owner, ListItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (null != owner.listener) {
            ((ItemTapCallback) owner.listener).onItemClick(v, item);
        }
    }

}
