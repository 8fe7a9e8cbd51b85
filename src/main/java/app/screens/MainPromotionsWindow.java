/*
 * Shows a paged list of personalised promotions from Account/Dashboard/getPersonalized, with
 * pull-to-refresh, a load-more footer and an info box for an empty list. loadPromotions sends the
 * page counter's limit and attempts as the page to fetch, and passes the reply to a
 * ConnectionAwareCallback. onPromotionsReceived is the static entry that appends parsed items and
 * either advances the counter or marks it exhausted. The loading flag is shared by the refresh
 * listener, the load-more listener and supportsActionBar, and it blocks a second request while one
 * runs. The list, counter, cache flag and scroll position are kept across recreation through the
 * saved instance state.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.json.ToolbarIconsUpdater;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.DashboardItem;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.PromotionAdapter;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class MainPromotionsWindow extends BaseLocationFragment {

    public static final int FIRST_PAGE;

    static {
        FIRST_PAGE = 0;
    }

    public SwipeRefreshLayout refreshLayout;
    public ListView promotionsList;
    public PromotionAdapter promotionsAdapter;
    public CollapsingProgressBar footerProgressBar;
    public View progressBar;
    public TextView promotionsInfoText;
    public View promotionsInfoContainer;
    public View searchButton;
    public View messagesButton;

    /**
     * attempts is sent as currentPage and limit as the page size, and exhausted stops further
     * load-more requests once a page comes back empty.
     */
    public AttemptCounter pagesCounter;
    /**
     * True from loadPromotions until finishLoading; while it is set, pull-to-refresh and load-more
     * start no further request.
     */
    public boolean loading;

    public ArrayList<DashboardItem> promotions;
    /**
     * Chooses the cache type passed with the request in loadPromotions; reloadPromotions clears it
     * and setupViews restores it from saved state.
     */
    public boolean promotionsCached;

    /**
     * Configures the action bar with title, subtitle, logo, search and a messages button, and a
     * MENU left button that togglePanel later switches.
     */
    public MainPromotionsWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.MENU;
        builder.style.titleResId = R.string.window_main_title;
        builder.style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_main;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        promotionsList = view.findViewById(R.id.mainListView);
        refreshLayout = view.findViewById(R.id.mainRefreshView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        promotionsInfoText = view.findViewById(R.id.mainPromotionsInfo);
        View refreshButton = view.findViewById(R.id.refreshButton);
        promotionsInfoContainer = view.findViewById(R.id.mainPromotionsInfoContainer);
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        footerProgressBar = (CollapsingProgressBar) inflater.inflate(R.layout
                .list_progress_footer_white_ex, promotionsList, false);

        if (savedInstanceState != null) {
            // The Bundle needs the app class loader before it can unpack the AttemptCounter
            // parcelable and the serialized DashboardItem list.
            savedInstanceState.setClassLoader(MainPromotionsWindow.class.getClassLoader());
            pagesCounter = savedInstanceState.getParcelable("pagesCounter");
            promotionsCached = savedInstanceState.getBoolean("promotionsCached");
            promotions = (ArrayList<DashboardItem>) savedInstanceState.getSerializable("LARGE_DATA_promotionsArray");
        }

        // A fresh window, or a saved state without these entries, starts with an empty list and a
        // new counter.
        if (pagesCounter == null)
            pagesCounter = new AttemptCounter(10);
        if (promotions == null)
            promotions = new ArrayList<>();

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPromotions(false);
            }
        });

        promotionsAdapter = new PromotionAdapter(getMainActivity(), promotions);
        promotionsAdapter.loadMoreListener = loadMoreListener;
        promotionsAdapter.listener = itemClickListener;
        // The footer is added before setAdapter, the order that older ListView versions require.
        promotionsList.addFooterView(footerProgressBar);
        promotionsList.setAdapter(promotionsAdapter);
        promotionsList.setOnScrollListener(promotionsAdapter);
        promotionsList.setBackground(new ConfettiDrawable(20, 172321L, 0.2f));

        progressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        showInfo(null);
        // A restored counter that is already exhausted collapses the footer, so no load-more row
        // shows.
        if (pagesCounter.exhausted)
            footerProgressBar.collapse();

        // The scroll position is restored last, after the adapter holds the restored items, so the
        // saved position has rows to land on.
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("promotionsState");
            if (listState != null)
                promotionsList.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        final int iconColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        MainActivity activity = getMainActivity();
        searchButton = MyActionBar.createIconView(activity, R.drawable.ic_search_black_24dp, iconColor);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens SpotlightSearchFragment on the activity captured above.
                activity.showWindow(new SpotlightSearchFragment(), true);
            }
        });
        getActionBar().addRightView(searchButton);
        messagesButton = getActionBar().getMessagesButton();
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported while a load runs or once any promotion is shown.
        return loading || !promotions.isEmpty();
    }

    @Override
    public void onViewPrepared(View view) {
        if (promotionsList != null)
            promotionsList.smoothScrollToPosition(0);
    }

    @Override
    public void onUserVisible() {
        // Loads only when the list is empty, so returning to the window keeps the pages already
        // loaded.
        if (promotions.isEmpty())
            reloadPromotions(false);
    }

    @Override
    public void onUserHidden() {
        // Runs on resume while the window is not yet visible, and when the connection returns to an
        // empty list. It always discards the loaded pages and starts again from the first page.
        reloadPromotions(false);
    }

    /**
     * Must run before stopRefreshing, because stopRefreshing hides the pull-to-refresh spinner
     * only when loading is already false.
     */
    public static void finishLoading(MainPromotionsWindow window) {
        window.loading = false;
        window.progressBar.setVisibility(View.GONE);
        window.footerProgressBar.hideProgress();
    }

    public static void stopRefreshing(MainPromotionsWindow window) {
        if (!window.loading)
            window.refreshLayout.setRefreshing(false);
    }

    /**
     * A null array, or one whose objects all fail to parse, counts as an empty page: the counter
     * is marked exhausted and the footer collapsed, so load-more stops. With 3 items already
     * shown, an empty page keeps those 3 and hides the info box. With none shown, the empty-list
     * text appears.
     */
    public static void onPromotionsReceived(MainPromotionsWindow window, JSONArray array) {
        ArrayList<DashboardItem> newItems = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    newItems.add(new DashboardItem(array.getJSONObject(i)));
                } catch (Exception e) {
                    // malformed items are skipped
                }
            }
        }

        if (newItems.isEmpty()) {
            window.pagesCounter.exhausted = true;
            window.footerProgressBar.collapse();
        }
        else {
            // Only a non-empty page advances attempts, which the next loadPromotions sends as
            // currentPage.
            window.pagesCounter.incrementAttempts();
        }

        window.promotions.addAll(newItems);

        if (!window.promotions.isEmpty()) {
            window.showInfo(null);
            window.promotionsAdapter.notifyDataSetChanged();
        }
        else
            window.showInfo(window.getString(R.string.window_main_promotions_list_is_empty_info));

        MainActivity activity = window.getMainActivity();
        // Posting with zero delay runs the toolbar update on the activity handler after the
        // current work, not inside this call.
        activity.handler.postDelayed(new ToolbarIconsUpdater(activity, window), 0L);
    }

    /**
     * Clearing the list and notifying the adapter before the request removes stale rows. Resetting
     * the counter makes the request ask for the first page again.
     */
    public final void reloadPromotions(boolean isRefresh) {
        promotionsCached = false;
        pagesCounter.reset();
        promotions.clear();
        promotionsAdapter.notifyDataSetChanged();
        loadPromotions(isRefresh);
    }

    /**
     * A null or empty text hides the info container; any other text shows it.
     */
    public final void showInfo(String info) {
        promotionsInfoText.setText(info);
        promotionsInfoContainer.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in setupViews. A null list view saves a null
        // list state, which setupViews skips.
        outState.putSerializable("LARGE_DATA_promotionsArray", promotions);
        outState.putParcelable("pagesCounter", pagesCounter);
        outState.putParcelable("promotionsState", promotionsList != null ? promotionsList.onSaveInstanceState() : null);
        outState.putBoolean("promotionsCached", promotionsCached);
        super.onSaveInstanceState(outState);
    }

    public PromotionAdapter.PromotionListener itemClickListener = new PromotionClickCallback(this) {
        @Override
        public void onCompanyClick(View v, Company company) {
            // Opens the company profile, passing the company id as the companyId argument.
            CompanyProfileFragment fragment = new CompanyProfileFragment();
            Bundle args = new Bundle();
            args.putLong("companyId", company.id);
            fragment.setArguments(args);
            getMainActivity().showWindow(fragment, true);
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh gesture during a running load only stops the spinner and starts no second
            // request.
            if (!loading) {
                reloadPromotions(true);
            }
            else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            // Requests the next page only when no load is running, the counter is not exhausted
            // and the window is still attached to an activity.
            if (!loading && !pagesCounter.exhausted && getMainActivity() != null) {
                loadPromotions(false);
            }
        }
    };

    /**
     * Pobiera promocje.
     */
    public final void loadPromotions(boolean isRefresh) {
        // Set before the request, so the listeners treat the load as running until finishLoading
        // clears it.
        loading = true;

        promotionsInfoContainer.setVisibility(View.GONE);

        // With isRefresh the pull-to-refresh spinner is already showing, so neither progress view
        // is shown. Otherwise an empty list gets the full progress bar and a non-empty list gets
        // the footer progress.
        if (!isRefresh) {
            if (promotions.isEmpty())
                progressBar.setVisibility(View.VISIBLE);
            else
                footerProgressBar.showProgress();
        }

        final int cacheTypeNeverOutdated = promotionsCached ? 4 : 5;

        ApiClient apiClient = getMainActivity().requestQueue;
        AttemptCounter counter = pagesCounter;
        int limit = counter.limit;
        int currentPage = counter.attempts;
        HashMap<String, String> params = new HashMap<>();
        // A limit of zero or less leaves out the limit parameter, while currentPage is always
        // sent. Example: limit 10 and attempts 2 send limit=10 and currentPage=2.
        if (limit > 0)
            params.put("limit", String.valueOf(limit));
        params.put("currentPage", String.valueOf(currentPage));
        Settings cachePolicy = new Settings(cacheTypeNeverOutdated, 1209600000L, false, false);
        ApiRequest request = new ApiRequest("Account/Dashboard/getPersonalized", params, cachePolicy, null);
        // The window is passed both as the owner and as the handler host of the callback.
        apiClient.executeAsync(request, new ConnectionAwareCallback(this, this));
    }

    @Override
    public boolean togglePanel(boolean show) {
        // Showing is left to the base class; hiding acts on the current left button.
        if (show) {
            return super.togglePanel(true);
        } else {
            if (getActionBar() != null) {
                // compared by position in LeftButtonAction
                switch (getActionBar().getLeftButtonAction().ordinal()) {
                    // Cases are ordinals, so reordering LeftButtonAction changes which branch
                    // runs. This branch closes the drawer and returns the left button to its base
                    // action.
                    case 1:
                        getMainActivity().closeDrawer();
                        getActionBar().setLeftButtonActionWithAnim(getActionBar().getBaseLeftButtonAction());
                        return true;
                    // Calls drawerLayout.openDrawer for the START edge and switches the left button to
                    // CANCEL.
                    case 2:
                        getMainActivity().drawerLayout.openDrawer(GravityCompat.START);
                        getActionBar().setLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
                        return true;
                    default:
                        return false;
                }
            } else
                return false;
        }
    }

    /**
     * Base for click listeners that keeps a reference to the window; subclasses supply
     * onCompanyClick.
     */
    public abstract static class PromotionClickCallback implements PromotionAdapter.PromotionListener {
        public final MainPromotionsWindow owner;

        public PromotionClickCallback(MainPromotionsWindow owner) {
            this.owner = owner;
        }

        public abstract void onCompanyClick(View v, Company company);
    }
}
