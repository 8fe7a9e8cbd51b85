/*
 * History listener for OrderHistoryAdapter that only keeps its OrderHistoryFragment and overrides
 * no methods.
 */
package app.screens;

import app.ui.OrderHistoryAdapter;

public class OrderHistoryHeaderCallback implements OrderHistoryAdapter.HistoryListener {
    public final OrderHistoryFragment outer;

    public OrderHistoryHeaderCallback(OrderHistoryFragment outer) {
        this.outer = outer;
    }
}
