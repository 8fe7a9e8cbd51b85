/*
 * Handles a tap on a list item's amount: an item with a positive quantity is removed through the
 * details window that owns the adapter's listener.
 */
package app.ui;

import android.view.View;

import app.model.ListItem;
import app.screens.ShoppingListDetailsWindow;

public class AmountClickListener implements View.OnClickListener {

    public final ListItem item;
    public final ShoppingProductAdapter host;

    public AmountClickListener(ShoppingProductAdapter host, ListItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if(item.quantity > 0) {
            // The adapter's listener must be an ItemTapCallback, or this cast throws.
            ShoppingListDetailsWindow.ItemTapCallback cb = (ShoppingListDetailsWindow.ItemTapCallback) host.listener;
            ShoppingListDetailsWindow.removeItem(cb.owner, item);
        }
    }
}
