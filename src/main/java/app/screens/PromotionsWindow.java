/*
 * Screen that lists promotions page by page, either for one company passed in as JSON arguments
 * or, when there is none, through Promotions/getAll. loadPromotions builds the request for the
 * current page and hands the response to PromotionsListCallback. onPromotionsLoaded appends a
 * parsed page to the promotions list that the adapter shares, then advances or closes pagination.
 * The loading flag guards every trigger: refresh, scroll-to-end and visibility changes start a
 * request only while it is false, and hideLoading clears it. reloadPromotions resets pagination
 * and the list before it loads the first page again.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Promotion;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.data.HtmlBuilder;
import app.ui.PromotionListAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.DimensionUtils;
import api.request.ApiRequests;
import app.camera.SdkHolder;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import com.squareup.picasso.RequestCreator;

public class PromotionsWindow extends BaseLocationFragment {

    public ListView promotionsListView;
    public View windowProgressBar;
    public CollapsingProgressBar footerProgressBar;
    public View emptyListInfo;
    public TextView companyNameView;
    public ImageView companyLogoView;
    public TextView companyPointsOfSaleView;
    public TextView companyAllPointsOfSaleView;
    public SwipeRefreshLayout refreshLayout;

    public Company company;
    public PromotionListAdapter adapter;
    public ArrayList<Promotion> promotions;
    /**
     * Paging state. limit is the page size, attempts is the page index sent with each request, and
     * exhausted stops further scroll-triggered loads.
     */
    public AttemptCounter pagination;
    /**
     * Selects the first Settings or getPromotions argument, 4 when set and 5 otherwise;
     * reloadPromotions clears it.
     */
    public boolean reloadFromStart;
    /**
     * Set by loadPromotions and cleared by hideLoading; while it is true, refresh, scroll and
     * visibility triggers start no new request.
     */
    public boolean loading;

    /**
     * The action bar layout is built once in the constructor and stored in layoutFlags.
     */
    public PromotionsWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_promotions_title;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        promotionsListView = (ListView) rootView.findViewById(R.id.promotionsListView);
        windowProgressBar = rootView.findViewById(R.id.windowProgressBar);
        emptyListInfo = rootView.findViewById(R.id.promotionsEmptyListInfo);
        // The footer is inflated with the list as its parent but not attached to it; it is added
        // as a footer view before the adapter is set.
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_ex, promotionsListView, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.promotionsSwipeRefreshLayout);

        //header
        ViewGroup headerContainer = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.company_info_header, promotionsListView, false);
        companyNameView = (TextView) headerContainer.findViewById(R.id.companyNameView);
        companyLogoView = (ImageView) headerContainer.findViewById(R.id.companyLogoView);
        companyPointsOfSaleView = (TextView) headerContainer.findViewById(R.id.companyPointsOfSaleView);
        companyAllPointsOfSaleView = (TextView) headerContainer.findViewById(R.id.companyAllPointsOfSaleView);
        //promotions
        promotions = new ArrayList<>();
        pagination = new AttemptCounter(0);

        //footer
        promotionsListView.addFooterView(footerProgressBar);
        // The adapter shares the promotions list, so list changes appear after
        // notifyDataSetChanged. The adapter also serves as the list's scroll listener and gets
        // scrollListener as its loadMoreListener.
        adapter = new PromotionListAdapter(getMainActivity(), promotions);
        adapter.itemClickListener = promotionClickListener;
        adapter.loadMoreListener = scrollListener;
        //scroll listener
        promotionsListView.setOnScrollListener(adapter);

        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(refreshListener);
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(
                R.color.dull_cyan,
                R.color.tree_poppy
        );


        //get data from arguments
        final Bundle args = getArguments();
        if (args != null) {
            final String companyString = args.getString("jsonCompany");
            company = Company.parse(companyString);
        }

        //reset view
        promotionsListView.setVisibility(View.GONE);
        windowProgressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        emptyListInfo.setVisibility(View.GONE);

        // When company is null, no header is added and loadPromotions requests Promotions/getAll
        // instead of the company's promotions.
        if (company != null) {
            // The header is added before the setAdapter call below, which older ListView versions
            // require.
            promotionsListView.addHeaderView(headerContainer);

            companyNameView.setText(company.name);
            // The placeholder logo shows first. The remote logo is loaded only for a non-empty
            // URL, fitted to the view, and falls back to the placeholder on error.
            companyLogoView.setImageResource(company.logoPlaceholder);

            final String logoUrl = company.logo.url;
            if (!TextUtils.isEmpty(logoUrl)) {
                final RequestCreator imageRequest = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
                imageRequest.fit();
                imageRequest.placeholder(R.drawable.empty_drawable);
                imageRequest.error(company.logoPlaceholder);
                imageRequest.into(companyLogoView, null);
            }

            companyLogoView.setOnClickListener(new MainActivityClickListener(this));

            final int shopsCount = company.shopsCount;
            final int shopsType = DimensionUtils.pluralForm(shopsCount);
            String pointsOfSaleText = null;
            // The plural form of shopsCount picks the label. Case 0 uses the zero_shops text
            // alone, while cases 1 to 3 put the count and a space before their string. A value
            // outside 0 to 3 leaves the text null, which clears the view.
            switch (EnumTables.toZeroBased(shopsType)) {
                case 0: {
                    pointsOfSaleText = getString(R.string.zero_shops);
                    break;
                }
                case 1: {
                    pointsOfSaleText = HtmlBuilder.builderOf(shopsCount, " ").append(getString(R.string.one_shop)).toString();
                    break;
                }
                case 2: {
                    pointsOfSaleText = HtmlBuilder.builderOf(shopsCount, " ").append(getString(R.string.two_four_shops)).toString();
                    break;
                }
                case 3: {
                    pointsOfSaleText = HtmlBuilder.builderOf(shopsCount, " ").append(getString(R.string.other_shops)).toString();
                    break;
                }
            }
            companyPointsOfSaleView.setText(pointsOfSaleText);
            companyAllPointsOfSaleView.setVisibility(View.GONE);
        }
        //set adapter
        promotionsListView.setAdapter(adapter);
    }

    @Override
    public boolean supportsActionBar() {
        // Returns true while a load runs, or when pagination.hasRetried() reports true.
        return pagination.hasRetried() || loading;
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during a running load only stops the spinner. Otherwise the list restarts
            // with pullToRefresh set to true, so the swipe spinner is the only progress shown.
            if (!loading) {
                reloadPromotions(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onViewPrepared(View rootView) {
        if (promotionsListView != null) {
            // Scrolls back to the first row each time the view is prepared.
            promotionsListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Every visibility change drops loaded pages and starts again from the first page, unless
        // a load is already running.
        if (!loading) {
            reloadPromotions(false);
        }
    }

    @Override
    public void onUserHidden() {
        if (!loading) {
            reloadPromotions(false);
        }
    }

    public final void loadPromotions(final boolean pullToRefresh) {
        loading = true;
        //hide all other views
        emptyListInfo.setVisibility(View.GONE);

        // For a normal load, the first page shows the full-screen progress and later pages show
        // the footer progress; a pull to refresh shows neither.
        if (!pullToRefresh) {
            //show list progress
            if (promotions.isEmpty()) {
                //full screen progress
                windowProgressBar.setVisibility(View.VISIBLE);
            } else {
                //footer progress
                footerProgressBar.showProgress();
            }
        }
        //real loading
        final ApiClient requestQueue = getMainActivity().requestQueue;
        final ApiRequest apiRequest;
        final int activeType = reloadFromStart ? 4 : 5;
        if (company != null) {
            apiRequest = ApiRequests.getPromotions(company.id, pagination.limit, pagination.attempts, activeType);
        } else {
            final int limit = pagination.limit;
            final int currentPage = pagination.attempts;
            final HashMap<String, String> params = new HashMap<>();
            // limit and currentPage are sent only when positive, so page 0 or a zero limit leaves
            // that parameter out. Example: limit 20 with attempts 2 sends limit 20 and currentPage
            // 2.
            if (limit > 0) {
                params.put("limit", String.valueOf(limit));
            }
            if (currentPage > 0) {
                params.put("currentPage", String.valueOf(currentPage));
            }
            // 14 days in milliseconds
            final Settings cachePolicy = new Settings(activeType, 1209600000L, false, true);
            apiRequest = new ApiRequest("Promotions/getAll", params, cachePolicy, null);
        }
        requestQueue.executeAsync(apiRequest, new PromotionsListCallback(this, this));
    }

    public final void reloadPromotions(final boolean pullToRefresh) {
        // Pagination and the list are cleared, and the adapter notified, before the new request,
        // so the fresh first page does not land after old rows.
        reloadFromStart = false;
        pagination.reset();
        promotions.clear();
        adapter.notifyDataSetChanged();

        loadPromotions(pullToRefresh);
    }

    public static void hideLoading(PromotionsWindow fragment) {
        // Clears loading and hides both progress views; the swipe spinner is left to
        // stopRefreshing.
        fragment.loading = false;
        //hide all loadings
        fragment.windowProgressBar.setVisibility(View.GONE);
        fragment.footerProgressBar.hideProgress();
    }

    public static void stopRefreshing(PromotionsWindow fragment) {
        // Stops the swipe spinner only once loading is false, so it has an effect only after
        // hideLoading.
        if (!fragment.loading) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    public Callback scrollListener = new Callback() {
        @Override
        public void call() {
            // Set as the adapter's loadMoreListener. It does nothing while a load runs, after the
            // last page, or when no MainActivity is attached.
            if (!loading && !pagination.exhausted) {
                final MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    loadPromotions(false);
                }
            }
        }
    };

    public PromotionListAdapter.PromotionClickListenerInterface promotionClickListener = new PromotionListAdapter.PromotionClickListenerInterface() {
        @Override
        public void onItemClick(View view, final Promotion item) {
            // The details screen receives the promotion id and the whole promotion as JSON, then
            // is shown through MainActivity.showWindow.
            PromotionDetailsFragment detailsWindow = new PromotionDetailsFragment();
            final Bundle args = new Bundle();
            args.putLong("promotionId", item.id);
            args.putString("basePromotion", item.toJson().toString());
            detailsWindow.setArguments(args);
            getMainActivity().showWindow(detailsWindow, true);
        }
    };

    public static void onPromotionsLoaded(PromotionsWindow fragment, final JSONArray jsonArray) {

        // Entries that are not objects, or that the Promotion constructor rejects with an
        // exception, are skipped silently.
        final ArrayList<Promotion> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new Promotion(jsonObject));
                } catch (final Exception ignored) {
                    continue;
                }
            }
        }

        // A page with no usable entries marks the end: exhausted is set and the footer collapses.
        // Otherwise incrementAttempts advances the page index for the next load.
        if (list.isEmpty()) {
            fragment.pagination.exhausted = true;
            fragment.footerProgressBar.collapse();
        } else {
            fragment.pagination.incrementAttempts();
        }

        fragment.promotions.addAll(list);
        //process data
        if (!fragment.promotions.isEmpty()) {
            fragment.emptyListInfo.setVisibility(View.GONE);
            fragment.promotionsListView.setVisibility(View.VISIBLE);
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.emptyListInfo.setVisibility(View.VISIBLE);
            fragment.promotionsListView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotins;
    }
}
