/*
 * Opens the order history screen for one order when its row is clicked, passing the order as JSON
 * under the key "jsonOrder" in the fragment arguments.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Order;
import app.screens.OrderHistoryFragment;
import app.screens.OrdersWindow.OrderClickCallback;

public class OrderDetailClickListener implements View.OnClickListener {
    public final OrderListAdapter owner;
    public final Order order;

    @Override
    public void onClick(View v) {

        if(owner.listener != null) {
            // The adapter's listener must be an OrderClickCallback, whose owner window supplies
            // the main activity that shows the new fragment. With no listener set, the click does
            // nothing.
            OrderClickCallback callback = (OrderClickCallback) owner.listener;
            OrderHistoryFragment fragment = new OrderHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jsonOrder", order.toJson().toString());
            fragment.setArguments(bundle);
            callback.owner.getMainActivity().showWindow(fragment, true);
        }
    }

    public OrderDetailClickListener(OrderListAdapter owner, Order order) {
        this.owner = owner;
        this.order = order;
    }
}
