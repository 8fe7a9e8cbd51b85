/*
 * Shows the user's personalized promotions in a paged list with pull-to-refresh. setupViews wires
 * the views, restores the list, page counter and cache flag from a saved bundle, and builds an
 * adapter over that same list. requestPromotions sends a Promotions/getPersonalized request for
 * the next page, with FiltersLoadCallback as the handler. The static helpers addPromotions,
 * resetLoading and stopRefreshing take the window and append a page or clear the loading state.
 * The paging and refresh listeners check the shared loading flag, so neither starts a request
 * while one is running.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Promotion;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.MyPromotionsAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class MyPromotionsWindow extends BaseLocationFragment
{

    /**
     * Builds the action bar config with a back left action, the my-promotions title and a messages
     * button, and stores the result in layoutFlags.
     */
    public MyPromotionsWindow()
    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction action = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style style = builder.style;
        style.type = action;
        style.titleResId = R.string.window_my_promotions_title;
        style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Clears the loading flag and hides both the full-screen spinner and the footer spinner; the
     * swipe indicator is handled separately by stopRefreshing.
     */
    public static void resetLoading(MyPromotionsWindow window)
    {
        window.loading = false;
        window.progressBar.setVisibility(View.GONE);
        window.footerProgressBar.hideProgress();
    }

    /**
     * Stops the swipe indicator only once loading is false; if called while loading is still true,
     * the indicator keeps spinning.
     */
    public static void stopRefreshing(MyPromotionsWindow window)
    {
        if (!window.loading)
        {
            window.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Parses one page of promotions and appends it to the list. For example, a 3-entry page with
     * one unparsable entry adds 2 promotions and advances the page counter. A null or empty array
     * marks the counter exhausted and collapses the footer instead.
     */
    public static void addPromotions(MyPromotionsWindow window, JSONArray jsonarray)
    {
        ArrayList arraylist = new ArrayList();
        if (jsonarray != null)
        {
            for (int i = 0; i < jsonarray.length(); i++)
            {
                try
                {
                    Promotion promotion = new Promotion(jsonarray.getJSONObject(i));
                    arraylist.add(promotion);
                }
                // entries that fail to parse are skipped
                catch (Exception exception) { }
            }

        }
        if (arraylist.isEmpty())
        {
            // pagingListener checks exhausted, so no further pages are requested after an empty
            // page.
            window.pagesCounter.exhausted = true;
            window.footerProgressBar.collapse();
        } else
        {
            window.pagesCounter.incrementAttempts();
        }
        window.promotions.addAll(arraylist);
        View view = window.emptyInfoView;
        int visibility;
        // The empty hint shows only when the whole list is empty, not merely this page.
        if (window.promotions.isEmpty())
        {
            visibility = View.VISIBLE;
        } else
        {
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
        window.adapter.notifyDataSetChanged();
    }

    @Override
    public void bindViews(View view, Bundle bundle)
    {
    }

    @Override
    public boolean supportsActionBar()
    {
        // Returns true while a request is in flight or while the list holds at least one
        // promotion.
        return loading || !promotions.isEmpty();
    }

    @Override
    public void onViewPrepared(View view)
    {
        ListView listview = listView;
        if (listview != null)
        {
            // Scrolls back to the top when the view is prepared, provided the list view already
            // exists.
            listview.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible()
    {
        // Only an empty list triggers a load on becoming visible, so returning to the window keeps
        // the pages already loaded.
        if (promotions.isEmpty())
        {
            reloadPromotions(false);
        }
    }

    @Override
    public void onUserHidden()
    {
        // Hiding the window resets the list and starts a fresh request for the first page.
        reloadPromotions(false);
    }

    @Override
    public void setupViews(View view, Bundle bundle)
    {
        listView = (ListView)view.findViewById(R.id.myPromotionsListView);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.myPromotionsSwipeRefreshLayout);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyInfoView = view.findViewById(R.id.promotionsEmptyListInfo);
        // The list is passed as parent only for layout params and the footer is not attached here;
        // addFooterView below attaches it.
        footerProgressBar = (CollapsingProgressBar)LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, listView, false);
        if (bundle != null)
        {
            // A class loader is set on the bundle before the custom Parcelable and Serializable
            // values are read back.
            bundle.setClassLoader(MainPromotionsWindow.class.getClassLoader());
            pagesCounter = (AttemptCounter)bundle.getParcelable("pagesCounter");
            cached = bundle.getBoolean("promotionsCached");
            promotions = (ArrayList)bundle.getSerializable("LARGE_DATA_promotionsArray");
        }
        // Defaults are used for a fresh start, or when the bundle lacked the values.
        if (pagesCounter == null)
        {
            pagesCounter = new AttemptCounter(5);
        }
        if (promotions == null)
        {
            promotions = new ArrayList<>();
        }
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // The adapter wraps the same promotions list, so addPromotions and reloadPromotions change
        // what it shows and only need to call notifyDataSetChanged.
        adapter = new MyPromotionsAdapter(getMainActivity(), promotions);
        // The adapter calls pagingListener to ask for more items and adapterListener for row
        // events.
        adapter.loadMoreListener = pagingListener;
        adapter.itemListener = adapterListener;
        listView.addFooterView(footerProgressBar);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setBackground(new ConfettiDrawable(20, 35368994L, 0.2F));
        // The spinners and the empty hint start hidden; requestPromotions and addPromotions turn
        // them on when needed.
        progressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        emptyInfoView.setVisibility(View.GONE);
        // A restored counter that is already exhausted keeps the footer collapsed, so no loading
        // footer shows past the last page.
        if (pagesCounter.exhausted)
        {
            footerProgressBar.collapse();
        }
        if (bundle != null)
        {
            // The scroll position is restored last, after the adapter already holds the restored
            // items.
            Parcelable parcelable = bundle.getParcelable("promotionsState");
            if (parcelable != null)
            {
                listView.onRestoreInstanceState(parcelable);
            }
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_my_promotions;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Saved under the same keys that setupViews reads back.
        bundle.putSerializable("LARGE_DATA_promotionsArray", promotions);
        bundle.putParcelable("pagesCounter", pagesCounter);
        bundle.putParcelable("promotionsState", listView.onSaveInstanceState());
        bundle.putBoolean("promotionsCached", cached);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Builds and sends the request for the next page. A true flag marks a pull-to-refresh call, so
     * no spinner is shown because the swipe indicator is already visible. Otherwise an empty list
     * gets the full-screen spinner and later pages get the footer spinner.
     */
    public final void requestPromotions(boolean flag)
    {
        loading = true;
        emptyInfoView.setVisibility(View.GONE);
        boolean useLocation = false;
        if (!flag)
        {
            if (promotions.isEmpty())
            {
                progressBar.setVisibility(View.VISIBLE);
            } else
            {
                footerProgressBar.showProgress();
            }
        }
        int cacheMode;
        // The cached flag chooses between two Settings cache modes; reloadPromotions clears it
        // before requesting.
        if (cached)
        {
            cacheMode = 4;
        } else
        {
            cacheMode = 5;
        }
        ApiClient apiclient = getMainActivity().requestQueue;
        AttemptCounter attemptcounter = pagesCounter;
        int i = attemptcounter.limit;
        int j = attemptcounter.attempts;
        HashMap<String, String> params = new HashMap<>();
        if (!Double.isNaN(Double.NaN))
        {
            params.put("longitude", String.valueOf(Double.NaN));
            useLocation = true;
        }
        if (!Double.isNaN(Double.NaN))
        {
            params.put("latitude", String.valueOf(Double.NaN));
            useLocation = true;
        }
        // A limit of 0 or less leaves out the limit parameter. currentPage always carries the
        // counter's attempts, which addPromotions advances on each non-empty page.
        if (i > 0)
        {
            params.put("limit", String.valueOf(i));
        }
        params.put("currentPage", String.valueOf(j));
        Settings options = new Settings(cacheMode, -1L, useLocation, false);
        // This window is passed both as the callback's target and as its owning fragment.
        apiclient.executeAsync(new ApiRequest("Promotions/getPersonalized", params, options, null), new FiltersLoadCallback(this, this));
    }

    /**
     * Starts over from the first page: it clears the cache flag, resets the counter, empties the
     * list and redraws before requesting.
     */
    public final void reloadPromotions(boolean flag)
    {
        cached = false;
        pagesCounter.reset();
        promotions.clear();
        // The adapter is notified right after clearing, so no stale rows stay on screen while the
        // request runs.
        adapter.notifyDataSetChanged();
        requestPromotions(flag);
    }

    /**
     * Load-more hook given to the adapter. It requests the next page only when nothing is loading,
     * pages remain and the window is still attached to an activity.
     */
    public Callback pagingListener = new Callback() {

        @Override
        public void call()
        {
            if (!loading && !pagesCounter.exhausted)
            {
                if (getMainActivity() == null)
                {
                    return;
                } else
                {
                    requestPromotions(false);
                    return;
                }
            } else
            {
                return;
            }
        }

    };
    public MyPromotionsAdapter.ItemListener adapterListener = new PromotionListener(this);
    /**
     * Pull-to-refresh reloads from the first page when idle. If a load is already running, it only
     * stops the indicator instead of starting a second request.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh()
        {
            if (!loading)
            {
                reloadPromotions(true);
                return;
            } else
            {
                refreshLayout.setRefreshing(false);
                return;
            }
        }

    };
    /**
     * Chooses the cache mode in requestPromotions; it is saved and restored with the instance
     * state.
     */
    public boolean cached;
    public MyPromotionsAdapter adapter;
    public View emptyInfoView;
    public CollapsingProgressBar footerProgressBar;
    /**
     * Set by requestPromotions and cleared by resetLoading; guards paging and refresh.
     */
    public boolean loading;
    public ListView listView;
    /**
     * Counts the pages fetched and records, through exhausted, that an empty page came back.
     */
    public AttemptCounter pagesCounter;
    public ArrayList<Promotion> promotions;
    public View progressBar;
    public SwipeRefreshLayout refreshLayout;


    /**
     * Item listener handed to the adapter; it keeps a reference to the window.
     */
    public static class PromotionListener implements MyPromotionsAdapter.ItemListener {
        public final MyPromotionsWindow fragment;

        public PromotionListener(MyPromotionsWindow fragment) {
            this.fragment = fragment;
        }
    }
}
