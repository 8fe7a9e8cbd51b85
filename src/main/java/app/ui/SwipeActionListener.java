/*
 * Ties a swipe-action listener for one shopping row to its list item and product view holder.
 */
package app.ui;

import app.model.ListItem;
import pl.elnezo.tapon.mobile.views.widgets.SwipeLayout;

public class SwipeActionListener implements SwipeLayout.SwipeActionsListener {

    public final ListItem item;
    public final ShoppingProductAdapter.ProductViewHolder listener;

    /**
     * The host adapter argument is not kept.
     */
    public SwipeActionListener(ShoppingProductAdapter host, ListItem item, ShoppingProductAdapter.ProductViewHolder listener) {
        this.item = item;
        this.listener = listener;
    }
}
