/*
 * Screen that lists the user's orders and reloads the whole list from the server when it becomes
 * visible or hidden and on swipe-to-refresh. loadOrders empties the list, sets refreshing and
 * queues a request whose OrdersListCallback is handed this window. The static helpers take the
 * window as an argument so code outside the instance can parse results, append them to the shared
 * orders list and adapter, and reset the progress state. The refreshing flag stops a swipe from
 * starting a second load while one is in flight.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Order;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.OrderListAdapter;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class OrdersWindow extends BaseLocationFragment {

    public ArrayList<Order> orders;
    public OrderListAdapter ordersAdapter;
    public View progressBar;
    public ListView ordersList;
    public View emptyInfoView;

    public SwipeRefreshLayout refreshLayout;

    public boolean loadRequested;
    public boolean refreshing;

    public OrdersWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction leftButtonAction = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style options = builder.style;
        options.type = leftButtonAction;
        options.titleResId = R.string.window_orders_tile;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Does nothing while refreshing is still true, so it only stops the spinner after hideLoading
     * has cleared the flag.
     */
    public static void stopRefreshing(OrdersWindow window) {
        if (!window.refreshing) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears refreshing, which lets the next swipe start a load, and hides the full-screen
     * progress bar.
     */
    public static void hideLoading(OrdersWindow window) {
        window.refreshing = false;
        window.progressBar.setVisibility(View.GONE);
    }

    /**
     * Each element is turned into an Order. Elements that fail to read or construct are dropped
     * silently, and a null array gives an empty list.
     */
    public static ArrayList<Order> parseOrders(OrdersWindow window, JSONArray array) {
        ArrayList<Order> list = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new Order(array.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }

        return list;
    }

    /**
     * Results are added to the existing list. If the list is still empty afterwards, the
     * empty-info view is shown instead of the adapter being refreshed.
     */
    public static void appendOrders(OrdersWindow window, ArrayList<Order> orders) {
        window.orders.addAll(orders);

        if (!window.orders.isEmpty()) {
            window.ordersAdapter.notifyDataSetChanged();
        } else {
            window.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }

    public OrderListAdapter.OrderScrollListener adapterListener = new OrderClickCallback(this);

    public static class OrderClickCallback implements OrderListAdapter.OrderScrollListener {
        public final OrdersWindow owner;

        public OrderClickCallback(OrdersWindow owner) {
            this.owner = owner;
        }
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A swipe during an in-flight load just cancels the spinner; otherwise it reloads in
            // stealth mode, since the swipe spinner already shows progress.
            if (!refreshing) {
                loadOrders(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.window_orders;
    }

    @Override
    public void setupViews(View v, Bundle savedInstanceState) {
        ordersList = v.findViewById(R.id.ordersListView);
        emptyInfoView = v.findViewById(R.id.ordersEmptyListInfo);
        progressBar = v.findViewById(R.id.windowProgressBar);
        refreshLayout = v.findViewById(R.id.ordersSwipeRefreshLayout);

        orders = new ArrayList<>();

        ordersAdapter = new OrderListAdapter(getMainActivity(), orders);
        ordersAdapter.listener = adapterListener;
        ordersList.setAdapter(ordersAdapter);
        // The adapter also serves as the list's scroll listener.
        ordersList.setOnScrollListener(ordersAdapter);
        ordersList.setBackground(new ConfettiDrawable(20, 777904L, 0.2f));

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan,
                R.color.tree_poppy);

        progressBar.setVisibility(View.GONE);
        emptyInfoView.setVisibility(View.GONE);
    }

    /**
     * stealthMode true skips the full-screen progress bar. Clearing orders and notifying the
     * adapter first empties the visible list, so incoming results are appended to an empty list
     * rather than to the old orders.
     */
    public final void loadOrders(boolean stealthMode) {
        loadRequested = false;

        emptyInfoView.setVisibility(View.GONE);
        orders.clear();

        ordersAdapter.notifyDataSetChanged();

        if (!stealthMode) progressBar.setVisibility(View.VISIBLE);

        refreshing = true;

        ApiClient apiClient = getMainActivity().requestQueue;
        Settings cacheOptions = new Settings(5, -2L, false, false);
        apiClient.executeAsync(
                new ApiRequest("Account/Orders/getAll", null, cacheOptions, null),
                new OrdersListCallback(this, this));
    }

    @Override
    public void onViewPrepared(View v) {
        // ordersList is null until setupViews runs, so the scroll to the top is guarded.
        if (ordersList != null) {
            ordersList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        loadOrders(false);
    }

    @Override
    public void onUserHidden() {
        loadOrders(false);
    }

    @Override
    public void bindViews(View v, Bundle savedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {
        return loadRequested || refreshing;
    }

}
