/*
 * Screen listing the user's cards, with a header row, swipe-to-refresh and a progress view. The
 * cards live in one list that the adapter shares, so every update clears or refills it in place.
 * loadCards sets loading and sends the Account/Cards/getAll request to a DepositCallback built
 * with this fragment. The static helpers let outside code change the fragment's loading state,
 * spinner and list. Both becoming visible and being hidden clear the list and load again.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.ShopAssignment;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.MyCardsListAdapter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class MyCardsFragment extends BaseLocationFragment {
    public static final int DEFAULT_FLAG = 0;

    public ListView cardsList;
    public View emptyInfo;
    public View progress;
    public ArrayList<ShopAssignment> cards;
    public MyCardsListAdapter adapter;
    public boolean loading;
    public MyCardsListAdapter.MyCardsListener adapterListener = new MyCardsCallback(this);
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull while a load runs is dropped and the spinner stops at once. Otherwise the
            // list is cleared and loadCards runs in refresh mode, which leaves the progress view
            // hidden because the swipe spinner already shows activity.
            if (!loading) {
                cards.clear();
                adapter.notifyDataSetChanged();
                loadCards(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    public SwipeRefreshLayout refreshLayout;

    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_my_cards_title;
        builder.style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Ends a load shown by the progress view. The swipe spinner is not touched.
     */
    public static void clearLoading(MyCardsFragment fragment) {
        fragment.loading = false;
        fragment.progress.setVisibility(View.GONE);
    }

    /**
     * Stops the swipe spinner only when no load is running, so the spinner stays while loading is
     * true.
     */
    public static void stopRefreshing(MyCardsFragment fragment) {
        if (!fragment.loading) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the swipe spinner and clears loading without touching the progress view.
     */
    public static void finishRefresh(MyCardsFragment fragment) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.loading = false;
    }

    /**
     * Entries that are not objects, or that fail to build a ShopAssignment, are skipped. A null
     * array, or one holding only bad entries, therefore ends in the empty state: the list becomes
     * invisible and empty-info is shown.
     */
    public static void showCards(MyCardsFragment fragment, JSONArray items) {
        ArrayList<ShopAssignment> cards = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject object = items.getJSONObject(i);
                    ShopAssignment card = new ShopAssignment(object);
                    cards.add(card);
                } catch (Exception ignore) {
                }
            }
        }
        fragment.cards.clear();
        fragment.cards.addAll(cards);

        if (fragment.cards.isEmpty()) {
            fragment.cardsList.setVisibility(View.INVISIBLE);
            fragment.emptyInfo.setVisibility(View.VISIBLE);
        } else {
            // The empty-info view is not hidden here, because loadCards already hides it before
            // each request.
            fragment.cardsList.setVisibility(View.VISIBLE);
        }
        fragment.adapter.notifyDataSetChanged();
    }

    public MyCardsFragment() {
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        cardsList = rootView.findViewById(R.id.myCardsListView);
        emptyInfo = rootView.findViewById(R.id.myCardsEmptyListInfoContainer);
        progress = rootView.findViewById(R.id.windowProgressBar);
        refreshLayout = rootView.findViewById(R.id.myCardsSwipeRefreshLayout);

        // The header is inflated with the list as parent for its layout params but is not
        // attached. addHeaderView must run before setAdapter below.
        View header = LayoutInflater.from(getMainActivity()).inflate(R.layout.my_cards_header, cardsList, false);

        cards = new ArrayList<>();
        adapter = new MyCardsListAdapter(getMainActivity(), cards);
        adapter.myCardsListener = adapterListener;
        cardsList.addHeaderView(header);
        cardsList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        progress.setVisibility(View.GONE);
        emptyInfo.setVisibility(View.GONE);
        // All three views start hidden. The list becomes visible only when showCards receives at
        // least one card.
        cardsList.setVisibility(View.INVISIBLE);
    }

    public final void loadCards(boolean isRefreshing) {
        if (!isRefreshing) {
            progress.setVisibility(View.VISIBLE);
        }
        emptyInfo.setVisibility(View.GONE);

        // loading stays true until a helper such as clearLoading or finishRefresh resets it. While
        // it is true, swipe pulls are ignored.
        loading = true;
        ApiClient apiClient = getMainActivity().requestQueue;
        Settings settings = new Settings(5, -2L, false, false);
        apiClient.executeAsync(new ApiRequest("Account/Cards/getAll", null, settings, null), new DepositCallback(this, this));
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_my_cards;
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported while a load runs and once the screen holds loaded cards.
        return loading || cards != null && !cards.isEmpty();
    }

    @Override
    public void onViewPrepared(View fragmentView) {
        if (cardsList != null) {
            cardsList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        reloadCards(false);
    }

    @Override
    public void onUserHidden() {
        reloadCards(false);
    }

    /**
     * Clears the shown cards before the new load, so the list stays empty while the request runs.
     */
    public final void reloadCards(boolean isRefreshing) {
        cards.clear();
        adapter.notifyDataSetChanged();
        loadCards(isRefreshing);
    }

    public static class MyCardsCallback implements MyCardsListAdapter.MyCardsListener {
        public final MyCardsFragment fragment;

        public MyCardsCallback(MyCardsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
