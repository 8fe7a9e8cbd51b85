/*
 * Shows a paged two-column grid of promotional coupons, with optional company and category
 * filters. A refresh with no filters held first fetches the filter list. onFiltersLoaded stores
 * those filters and calls reloadOffers. Each page is then requested by fetchPage and appended by
 * onOffersLoaded. Scrolling to the end calls loadMoreCallback for the next page, and
 * swipe-to-refresh resets paging. Only one coupon request is tracked in currentRequest; a newer
 * one is parked in pendingRequest while the old one is cancelled. Offers, filters, the page
 * counter and the cache flag survive recreation through the saved-state bundle.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.CouponFilterDialog;
import app.model.ActionBarConfig;
import app.model.PromotionalCoupon;
import app.model.PromotionalCouponFilter;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import text.StringUtils;
import app.ui.BaseHeaderFooterAdapter;
import app.ui.PromoCouponAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class PromotionalCouponsFragment extends BaseLocationFragment {
    public CollapsingProgressBar footerProgressBar;
    public ArrayList<PromotionalCoupon> offers;
    public ArrayList<PromotionalCouponFilter> filters;
    /**
     * fetchPage sends limit as the page size and attempts as currentPage; exhausted stops further
     * page loads.
     */
    public AttemptCounter pagesCounter;
    /**
     * Set while a filter or coupon request runs. It blocks load-more and turns away swipe
     * refreshes.
     */
    public boolean isLoading;
    /**
     * When true, fetchPage uses cache mode 4 instead of 5. Every reset sets it back to false, and
     * restored state can bring it back.
     */
    public boolean offersIsCached;
    public View filterButton;
    public StaggeredGridLayoutManager layoutManager;

    public PromoCouponAdapter offersAdapter;
    public String validText;

    /**
     * currentRequest is the coupon request in flight, and pendingRequest holds the newest request
     * asked for while the current one is being cancelled.
     */
    public ApiRequest currentRequest;
    public ApiRequest pendingRequest;

    public RecyclerView recyclerView;
    public View emptyView;
    public View loadingView;
    public SwipeRefreshLayout refreshLayout;


    public PromoCouponAdapter.CouponActionListener actionListener = new CouponClickListener(this);
    /**
     * Fetches the next page only when no load is running, paging is not exhausted and an activity
     * is attached. The scroll listener in setupViews calls it.
     */
    public Callback loadMoreCallback = new Callback() {
        @Override
        public void call() {
            if (!isLoading && !pagesCounter.exhausted && getMainActivity() != null) {
                fetchPage(false);
            }
        }
    };

    /**
     * A swipe during a load is refused and its spinner stopped at once. Otherwise the refresh runs
     * with slideshowRefresh true, which makes loadOffers skip showLoadingView.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isLoading) {
                refreshOffers(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public PromotionalCouponsFragment() {
        // The action bar shows back, title, search, menu and logo with the default style and
        // colors, and the built config is stored in layoutFlags.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style appearance = builder.style;
        appearance.type = MyActionBar.LeftButtonAction.BACK;
        appearance.titleResId = R.string.window_promotional_coupons_title;
        this.layoutFlags = builder.build();
    }

    /**
     * Adds a white filter icon to the action bar. A tap opens CouponFilterDialog only when at
     * least one filter is held, and the dialog reports back through CallbackAdapter.
     */
    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
        int filterIconColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        this.filterButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_filter_list_black_24dp, filterIconColor);
        this.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filters != null && !filters.isEmpty()) {
                    CouponFilterDialog dialog = new CouponFilterDialog(getMainActivity(), PromotionalCouponsFragment.this.filters);
                    dialog.listener = new CallbackAdapter(PromotionalCouponsFragment.this);
                    dialog.show();
                }
            }
        });
        this.getActionBar().addRightView(this.filterButton);
    }

    @Override
    public boolean supportsActionBar() {
        // True while a load runs or once the page counter reports a retry.
        return isLoading || pagesCounter.hasRetried();
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.promotionalOffersRecyclerView);
        loadingView = rootView.findViewById(R.id.windowProgressBar);
        emptyView = rootView.findViewById(R.id.promotionalOffersEmptyListInfoView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.promotionalOffersSwipeRefreshLayout);

        if (savedInstanceState != null) {
            // Setting the class loader first lets the bundle rebuild the AttemptCounter parcelable
            // from this app's classes.
            savedInstanceState.setClassLoader(PromotionalCouponsFragment.class.getClassLoader());

            offers = (ArrayList<PromotionalCoupon>) savedInstanceState.getSerializable("LARGE_DATA_offersArray");
            pagesCounter = savedInstanceState.getParcelable("pagesCounter");
            offersIsCached = savedInstanceState.getBoolean("offersIsCached");
            filters = (ArrayList<PromotionalCouponFilter>) savedInstanceState.getSerializable("LARGE_DATA_filtersArray");

        }

        // Defaults cover a first start, or a bundle that lacks a key, so later code can assume
        // non-null lists and counter.
        if (filters == null) {
            filters = new ArrayList<>();
        }
        if (offers == null) {
            offers = new ArrayList<>();
        }
        if (pagesCounter == null) {
            pagesCounter = new AttemptCounter(0);
        }

        validText = getString(R.string.window_promotional_coupons_valid);
        int width = getMainActivity().screenInfo.width;

        // Each tile gets half the screen width to match the two columns; for example, a width of
        // 1080 px gives 540.
        int ratio = 2;
        width = width /ratio;

        // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL.
        layoutManager = new StaggeredGridLayoutManager(2, 1);
        offersAdapter = new PromoCouponAdapter(getMainActivity(), offers, width);
        offersAdapter.listener = actionListener;
        offersAdapter.setHasStableIds(true);

        recyclerView.addItemDecoration(new PromoCouponAdapter.CouponSpacingDecoration());
        recyclerView.setAdapter(offersAdapter);
        recyclerView.setLayoutManager(layoutManager);

        footerProgressBar = (CollapsingProgressBar) LayoutInflater
                .from(getMainActivity())
                .inflate(R.layout.list_progress_footer_white_ex, recyclerView, false);
        BaseHeaderFooterAdapter footerAdapter = offersAdapter;
        // The progress footer is added below the grid only while the adapter has fewer than 99
        // footers.
        if (footerAdapter.footerCount() < 99) {
            footerAdapter.footerViews.add(footerProgressBar);
        }
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        getArguments();

        // Every indicator starts hidden; showLoadingView turns on the right one when a load
        // begins.
        loadingView.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        emptyView.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops. The adapter position of the last child view
                // is compared with the last adapter index. For example, with an item count of 11,
                // reaching position 10 or beyond asks for more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int lastVisiblePosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                    if (lastVisiblePosition >= adapter.getItemCount() - 1) {
                        if (loadMoreCallback != null) {
                            loadMoreCallback.call();
                        }
                    }
                }
            }
        });
        // Restores the grid's scroll position after the adapter and layout manager are in place.
        if (savedInstanceState != null) {
            Parcelable savedListState = savedInstanceState.getParcelable("list");
            if (savedListState != null) {
                layoutManager.onRestoreInstanceState(savedListState);
            }
        }
        // An exhausted counter collapses the footer so no spinner space remains under the last
        // page.
        if (pagesCounter.exhausted) {
            footerProgressBar.collapse();
        } else {
            footerProgressBar.hideProgress();
        }
        // INVISIBLE keeps the icon's space in the action bar until filters arrive.
        if (filters.isEmpty()) {
            filterButton.setVisibility(View.INVISIBLE);
        } else {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the filter list from the companies array as type 2, then the categories array as type
     * 1. Null data or missing arrays give an empty list. The fragment's list is replaced in place,
     * the filter button is shown when the list is not empty (it is never hidden here), and offers
     * are reloaded with loading indicators.
     */
    public static void onFiltersLoaded(PromotionalCouponsFragment fragment, JSONObject data) {
        ArrayList<PromotionalCouponFilter> filters = new ArrayList<>();

        if (data != null) {
            JSONArray companies = data.optJSONArray("companies");
            if (companies != null)
                for (int i = 0; i < companies.length(); ++i) {
                    // A malformed entry is dropped, so one bad element does not stop the rest from
                    // being read.
                    try {
                        JSONObject singleCompany = companies.getJSONObject(i);
                        PromotionalCouponFilter filter = new PromotionalCouponFilter(singleCompany, 2);
                        filters.add(filter);
                    } catch (Exception e) {
                    }
                }
            JSONArray categories = data.optJSONArray("categories");
            if (categories != null)
                for (int i = 0; i < categories.length(); ++i) {
                    try {
                        JSONObject singleCategory = categories.getJSONObject(i);
                        PromotionalCouponFilter filter = new PromotionalCouponFilter(singleCategory, 1);
                        filters.add(filter);
                    } catch (Exception e) {
                    }
                }
        }

        // Clear and addAll keep the same list object, so code holding a reference to
        // fragment.filters sees the new contents.
        fragment.filters.clear();
        fragment.filters.addAll(filters);
        if (!fragment.filters.isEmpty()) {
            fragment.filterButton.setVisibility(View.VISIBLE);
        }
        fragment.reloadOffers(false);
    }

    /**
     * Parses one page and drops elements that fail to parse. pagesCounter.tryAdvance decides from
     * the page whether paging is exhausted, and the page is then appended to the shown list.
     */
    public static void onOffersLoaded(PromotionalCouponsFragment fragment, JSONArray data) {
        ArrayList<PromotionalCoupon> offers = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonOffer = data.getJSONObject(i);
                    PromotionalCoupon offer = new PromotionalCoupon(jsonOffer);
                    offers.add(offer);
                } catch (Exception ex) {
                }
            }
        }

        // tryAdvance runs before the append, so the exhausted check is based on this page alone.
        boolean exhausted = fragment.pagesCounter.tryAdvance(offers);

        if (exhausted) {
            fragment.footerProgressBar.collapse();
        }

        fragment.offers.addAll(offers);
        // The check is on the accumulated list, so an empty later page keeps the grid and only an
        // empty overall result shows emptyView.
        if (!fragment.offers.isEmpty()) {
            fragment.offersAdapter.notifyDataSetChanged();
        } else {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onViewPrepared(View rootView) {
        // Returns the grid to the top each time the view is prepared, if the grid exists yet.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public static void hideLoading(PromotionalCouponsFragment fragment) {
        // Clearing currentRequest lets the next fetchPage start at once instead of parking its
        // request.
        fragment.currentRequest = null;
        fragment.isLoading = false;
        fragment.loadingView.setVisibility(View.GONE);
        fragment.footerProgressBar.setVisibility(View.GONE);
        fragment.refreshLayout.setRefreshing(false);
    }

    /**
     * Unlike hideLoading, this leaves currentRequest and the refresh spinner untouched.
     */
    public static void hideLoadingViews(PromotionalCouponsFragment fragment) {
        fragment.isLoading = false;
        fragment.loadingView.setVisibility(View.GONE);
        fragment.footerProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUserVisible() {
        // Refreshes unless the counter has retried and filters are already held. For example, with
        // filters loaded and hasRetried true, the current list is kept.
        if (!pagesCounter.hasRetried() || filters.isEmpty()) {
            refreshOffers(false);
        }
    }

    /**
     * With no filters held, this empties the grid and requests Coupons/Filters/getAll, and
     * onFiltersLoaded then reloads the offers. With filters present, it reloads the offers
     * directly.
     */
    public final void refreshOffers(boolean slideshowRefresh) {
        if (filters.isEmpty()) {
            offersIsCached = false;

            pagesCounter.reset();
            offers.clear();
            offersAdapter.notifyDataSetChanged();
            hideEmptyView();

            // isLoading is set before the request is sent, so load-more and swipe refresh are
            // blocked while filters load.
            isLoading = true;
            showLoadingView();
            ApiClient client = getMainActivity().requestQueue;
            HashMap<String, String> params = new HashMap<>();
            Settings settings = new Settings(5, -2L, false, true);
            ApiRequest request = new ApiRequest("Coupons/Filters/getAll", params, settings, null);
            client.executeAsync(request, new CouponFiltersCallback(this, this));
        } else {
            reloadOffers(slideshowRefresh);
        }
    }

    public final void showLoadingView() {
        // A full-window spinner shows when the grid is empty; otherwise the footer spinner shows
        // under the existing items.
        if (offers.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            footerProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void reloadOffers(boolean slideshowRefresh) {
        // Resets the cache flag, paging and grid, then fetches the first page.
        offersIsCached = false;

        pagesCounter.reset();
        offers.clear();
        offersAdapter.notifyDataSetChanged();
        hideEmptyView();

        fetchPage(slideshowRefresh);
    }

    /**
     * Collects the selected company filters and selected category filters into request parameters.
     * It adds limit when positive and currentPage from the counter's attempts.
     */
    public final void fetchPage(boolean slideshowRefresh) {
        // A cached list is read with mode 4, and a fresh load with mode 5.
        int cacheMode = offersIsCached ? 4 : 5;

        ArrayList<PromotionalCouponFilter> filterCompanies = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).type == 2) {
                if (filters.get(i).isSelected) {
                    filterCompanies.add(filters.get(i));
                }
            }
        }
        ArrayList<PromotionalCouponFilter> filterCategories = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).type == 1) {
                if (filters.get(i).isSelected) {
                    filterCategories.add(filters.get(i));
                }
            }
        }


        int limit = pagesCounter.limit;
        int attempt = pagesCounter.attempts;

        HashMap<String, String> filter = new HashMap<>();
        // the helper call also yields the next index
        for(int i = 0; i < filterCompanies.size(); ){
            // Keys are indexed by the loop counter, as in companies[0] for the first selected
            // company.
            String paramName = StringUtils.concat("companies[", i, "]");
            i = ParamMaps.putLongParam(filterCompanies.get(i).id, filter, paramName, i, 1);
        }
        for(int i = 0; i < filterCategories.size(); ){
            String paramName = StringUtils.concat("categories[", i, "]");
            i = ParamMaps.putLongParam(filterCategories.get(i).id, filter, paramName, i, 1);
        }
        // limit is omitted when it is zero or negative.
        if (limit > 0) {
            filter.put("limit", String.valueOf(limit));
        }
        filter.put("currentPage", String.valueOf(attempt));

        Settings settings = new Settings(cacheMode, -2L, false, true);
        ApiRequest request = new ApiRequest("Coupons/getAll", filter, settings, null);

        // A request already in flight is cancelled and the new one is stored in pendingRequest
        // instead of being run as well.
        if (currentRequest != null) {
            pendingRequest = request;
            getMainActivity().requestQueue.cancelTask(currentRequest);
        } else {
            currentRequest = request;
            loadOffers(slideshowRefresh, request);
        }
    }

    public final void loadOffers(boolean slideshowRefresh, ApiRequest request) {
        // isLoading is set before sending, so the scroll listener and swipe refresh stay idle
        // until the request ends.
        isLoading = true;
        // A swipe refresh already shows its own spinner, so the grid or footer spinner is skipped.
        if (!slideshowRefresh) {
            showLoadingView();
        }
        hideEmptyView();
        ApiClient client = getMainActivity().requestQueue;
        CouponOffersCallback callback = new CouponOffersCallback(this, this);
        client.executeAsync(request, callback);
    }

    @Override
    public void onUserHidden() {
        // Leaving the screen also refreshes, with loading indicators shown.
        refreshOffers(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in setupViews. List state is null when the layout manager was
        // never created.
        Parcelable state = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        outState.putParcelable("list", state);
        outState.putSerializable("LARGE_DATA_offersArray", offers);
        outState.putSerializable("LARGE_DATA_filtersArray", filters);
        outState.putParcelable("pagesCounter", pagesCounter);
        outState.putBoolean("offersIsCached", offersIsCached);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotional_coupons;
    }

    /**
     * Coupon action listener given to the adapter; it only holds the fragment and declares no
     * methods of its own.
     */
    public static class CouponClickListener implements PromoCouponAdapter.CouponActionListener {
        public final PromotionalCouponsFragment fragment;

        public CouponClickListener(PromotionalCouponsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
