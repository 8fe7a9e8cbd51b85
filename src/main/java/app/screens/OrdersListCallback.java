/*
 * Handles the orders list response for the orders window. Every outcome hides the loading state
 * and stops pull-to-refresh. A successful result marks the load as requested, then parses the JSON
 * array into orders and appends them to the window.
 */
package app.screens;

import java.util.ArrayList;

import app.model.Order;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class OrdersListCallback extends OwnedResponseHandler {
    public final OrdersWindow owner;

    public OrdersListCallback(OrdersWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        OrdersWindow.hideLoading(owner);
        OrdersWindow.stopRefreshing(owner);

        // Set before parsing, so the load counts as done even if the parse yields no orders.
        owner.loadRequested = true;

        ArrayList<Order> orders = OrdersWindow.parseOrders(
                owner, result.getJsonArray());
        // Orders are appended rather than replacing the list.
        OrdersWindow.appendOrders(owner, orders);
    }

    @Override
    public void onProgress(int errorCode) {
        // This path only clears the loading and refresh state and adds no orders.
        OrdersWindow.hideLoading(owner);
        OrdersWindow.stopRefreshing(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        OrdersWindow.hideLoading(owner);
        OrdersWindow.stopRefreshing(owner);

        int errorCode = getErrorCode(ex);
        return super.shouldRetry(ex);
    }

    @Override
    public void onResult(ApiResult result) {
        OrdersWindow.hideLoading(owner);
        OrdersWindow.stopRefreshing(owner);

        // onResult can receive null; then only the loading state is cleared and loadRequested
        // stays unchanged.
        if (result != null) {
            owner.loadRequested = true;
            ArrayList<Order> orders = OrdersWindow.parseOrders(owner, result.getJsonArray());
            OrdersWindow.appendOrders(owner, orders);
        }
    }
}
