/*
 * Shows a paged list of user activities for one company, under a header with the company's logo,
 * name and point balances. When no company was passed, company id 0 is requested. setupViews wires
 * the list, header, progress footer, swipe refresh and a floating date bar. reload clears paging
 * and rows, then either fetches the company first or calls loadData directly. The static helpers
 * take the window as an argument so response callbacks can update it: addItems appends rows and
 * advances paging, while resetLoading and stopRefresh clear progress. The shared loading flag
 * keeps a page load or refresh from starting while a request runs.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.SdkHolder;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.UserActivityRow;
import app.model.LoyaltyProgram;
import app.model.UserActivity;
import app.ui.ActivityHistoryAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import api.request.ApiRequests;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;
import com.squareup.picasso.RequestCreator;

public class CompanyHistoryWindow extends BaseLocationFragment {
    /**
     * Supplies the limit and attempt count sent with every page request. Once exhausted is set,
     * loadMoreListener stops asking for more pages.
     */
    public AttemptCounter paging;
    public boolean loading;
    /**
     * Reset to false by reload. It picks the tag value passed to loadData: 4 when true, 5 when
     * false.
     */
    public boolean includeAll;

    public Company company;
    public ArrayList<UserActivityRow> items;
    /**
     * Day of the most recent separator row. It carries across pages, so a page that starts on the
     * previous page's last day adds no new separator. reload sets it to null, so the first item
     * after a reload always gets one.
     */
    public Calendar lastDate;

    public ActivityHistoryAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public CollapsingProgressBar progressFooter;
    public View windowProgressBar;
    public View historyEmptyListInfo;
    public ListView historyListView;
    public View transactionDataContainer;
    public TextView dateView;
    /**
     * Natural height of the date bar, measured once in setupViews. updateHeader uses it to slide
     * the bar.
     */
    public int headerHeight;

    public ImageView logoView;
    public TextView nameView;
    public TextView pointsValueView;
    public TextView pointsInPendingValueView;
    public View pointsContainer;
    public View pointsInPendingContainer;

    public CompanyHistoryWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction homeButton = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style actionBar = builder.style;
        actionBar.type = homeButton;
        actionBar.titleResId = R.string.window_company_history_title;
        actionBar.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_company_history;
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        historyListView = (ListView) root.findViewById(R.id.historyListView);
        historyEmptyListInfo = root.findViewById(R.id.historyEmptyListInfo);
        windowProgressBar = root.findViewById(R.id.windowProgressBar);
        transactionDataContainer = root.findViewById(R.id.transactionDataContainer);
        dateView = (TextView) transactionDataContainer.findViewById(R.id.dateView);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.companyHistorySwipeRefreshLayout);

        View headerView = LayoutInflater.from(getMainActivity()).inflate(R.layout.history_company_header, historyListView, false);
        logoView = (ImageView) headerView.findViewById(R.id.logoView);
        nameView = (TextView) headerView.findViewById(R.id.nameView);
        pointsValueView = (TextView) headerView.findViewById(R.id.pointsValueView);
        pointsInPendingValueView = (TextView) headerView.findViewById(R.id.pointsInPendingValueView);
        pointsContainer = headerView.findViewById(R.id.pointsContainer);
        pointsInPendingContainer = headerView.findViewById(R.id.pointsInPendingContainer);

        progressFooter = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, historyListView, false);

        // Paging and rows are rebuilt on every setupViews, so a recreated view starts from an
        // empty list.
        paging = new AttemptCounter(0);
        loading = false;
        items = new ArrayList<>();
        adapter = new ActivityHistoryAdapter(getMainActivity(), items);
        adapter.loadMoreCallback = loadMoreListener;
        historyListView.addHeaderView(headerView);
        historyListView.addFooterView(progressFooter);
        historyListView.setOnScrollListener(adapter);
        ViewCompat.setBackground(historyListView, new ConfettiDrawable(20, 1361120022L, 0.2F));
        historyListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // Measures the date bar at full screen width with unbounded height before any layout pass,
        // to get its natural height.
        int donorWidth = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        int donorUnspecified = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(donorWidth, donorUnspecified);
        headerHeight = dateView.getMeasuredHeight();

        adapter.scrollListener = new ActivityHistoryAdapter.HeaderListener() {
            @Override
            public void updateHeader(float y, boolean shouldChangeState) {
                final float headerHeight = CompanyHistoryWindow.this.headerHeight;
                // The bar is hidden only when the adapter asks for a state change and y is a real
                // positive number. A NaN or non-positive y keeps it visible.
                int dateViewVisibility = (shouldChangeState && !Float.isNaN(y) && y > 0) ? View.GONE : View.VISIBLE;

                if (dateViewVisibility != transactionDataContainer.getVisibility()) {
                    transactionDataContainer.setVisibility(dateViewVisibility);
                }
                // Inside the band 0 < y < headerHeight the bar is pushed up by the difference.
                // With headerHeight 40 and y 10 the translation is -30. Outside that band, or for
                // NaN, it rests at 0.
                float buttonTranslation = (Float.isNaN(y) || y >= headerHeight || y <= 0) ? 0f : (y - headerHeight);
                transactionDataContainer.setTranslationY(buttonTranslation);
            }

            @Override
            public void setHeaderTitle(String text) {
                dateView.setText(text);
            }
        };

        // prepare parameters
        Bundle arguments = getArguments();
        if (arguments != null) {
            String jsonCompany = arguments.getString("jsonCompany");
            company = Company.parse(jsonCompany);
        }
        // company is null when no arguments were given, so the adapter may get a null logo source.
        adapter.logoInfo = company;

        windowProgressBar.setVisibility(View.GONE);
        progressFooter.hideProgress();
        historyEmptyListInfo.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the bar's space until addItems shows it with the first
        // rows.
        transactionDataContainer.setVisibility(View.INVISIBLE);

        if (company != null) {
            bindCompany(company);
        }
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {
        // True while a request runs, or once a company is set and paging reports a retry.
        return (company != null && paging.hasRetried()) || loading;
    }

    @Override
    public void onViewPrepared(View root) {
        // Guards calls made before setupViews has assigned the list.
        if (historyListView != null) {
            //scroll to top
            historyListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Both showing and hiding the window start a fresh reload that discards loaded rows.
        reload(false);
    }

    @Override
    public void onUserHidden() {
        reload(false);
    }

    public Callback loadMoreListener = new Callback() {
        @Override
        public void call() {
            // All three checks are needed. Without loading a scroll could start overlapping page
            // requests. Without exhausted an empty last page would be requested again and again.
            if (!loading
                    && !paging.exhausted
                    && getMainActivity() != null) {
                loadData(false);
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!loading) {
                reload(true);
            } else {
                // A pull during a running request is dropped, and the spinner is stopped right
                // away so it does not hang.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public final void showLoadingState() {
        // With no rows yet the whole window shows progress. Otherwise only the list footer does.
        if (items.isEmpty()) {
            windowProgressBar.setVisibility(View.VISIBLE);
        } else {
            progressFooter.showProgress();
        }
    }

    public final void loadData(boolean stopRefreshingAfterStop) {
        // A swipe refresh already shows its own spinner, so the in-list progress is skipped.
        if (!stopRefreshingAfterStop) {
            showLoadingState();
        }
        historyEmptyListInfo.setVisibility(View.GONE);

        // load data

        loading = true;
        long companyId = company != null ? company.id : 0;
        int excludeTags = includeAll ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(ApiRequests.getActivities(
                companyId,
                paging.limit,
                paging.attempts,
                excludeTags), new DiscountWindowCallback(this, this));
    }

    /**
     * The order matters: paging, rows and lastDate are reset before any request, so the first page
     * starts from zero attempts and gets a separator.
     */
    public final void reload(boolean stopRefreshingAfterStop) {
        //prepare to reload
        includeAll = false;
        paging.reset();
        items.clear();
        adapter.notifyDataSetChanged();
        lastDate = null;

        // With a company, the company is fetched first through HistoryCompanyCallback. Without
        // one, the first page is requested directly.
        if (company != null) {
            if (!stopRefreshingAfterStop) {
                showLoadingState();
            }

            loading = true;
            getMainActivity().requestQueue.executeAsync(ApiRequests.getCompany(company.id, 5), new HistoryCompanyCallback(this, this, stopRefreshingAfterStop));
        } else {
            loadData(stopRefreshingAfterStop);
        }
    }

    public static void stopRefresh(CompanyHistoryWindow window) {
        // The swipe spinner stays up while another request is still loading.
        if (!window.loading) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    public static void resetLoading(CompanyHistoryWindow window) {
        window.loading = false;
        window.windowProgressBar.setVisibility(View.GONE);
        window.progressFooter.hideProgress();
    }

    public static void hideProgress(CompanyHistoryWindow window) {
        window.windowProgressBar.setVisibility(View.GONE);
        window.progressFooter.hideProgress();
    }

    /**
     * The placeholder is set first so the header never shows a stale logo. A remote load runs only
     * for a non-empty URL and falls back to the placeholder on error.
     */
    public final void bindCompany(Company company) {
        String logoUrl = company.logo.url;
        logoView.setImageResource(company.logoPlaceholder);
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestCreator request = SdkHolder.getInstance(getMainActivity())
                    .load(logoUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(company.logoPlaceholder);
            request.into(logoView, null);
        }
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openCompanyScreen(getMainActivity(), company);
            }
        });

        nameView.setText(company.name);

        LoyaltyProgram loyaltyProgram = company.loyaltyProgram;
        // Balances appear only for a points-based program. The name then gets one line, otherwise
        // two to fill the space.
        if (loyaltyProgram != null && loyaltyProgram.isBasedOnPoints) {
            pointsContainer.setVisibility(View.VISIBLE);

            {
                StringBuilder builder = new StringBuilder();
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), loyaltyProgram.points, builder, "");
                builder.append(getString(R.string.points_short));
                String text = builder.toString();
                pointsValueView.setText(text);
            }

            // The pending row appears when corrections are enabled, when spentMoneyInPending is
            // positive, or when pointsInPending is positive.
            boolean enableSpentMoneyInPending = company.isCorrectionEnabled;
            if (!enableSpentMoneyInPending) {
                enableSpentMoneyInPending = company.spentMoneyInPending > 0;
            }
            if (enableSpentMoneyInPending || (loyaltyProgram.pointsInPending > 0)) {
                StringBuilder builder = new StringBuilder();
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), loyaltyProgram.pointsInPending, builder, "");
                builder.append(getString(R.string.points_short));
                String text = builder.toString();
                pointsInPendingValueView.setText(text);
                pointsInPendingContainer.setVisibility(View.VISIBLE);
            } else {
                pointsInPendingContainer.setVisibility(View.GONE);
            }

            nameView.setMaxLines(1);
            nameView.setMinLines(1);
        } else {
            pointsInPendingContainer.setVisibility(View.GONE);
            pointsContainer.setVisibility(View.GONE);

            nameView.setMaxLines(2);
            nameView.setMinLines(2);
        }
    }

    public static void addItems(CompanyHistoryWindow window, JSONArray jsonItems) {
        ArrayList<UserActivity> items = new ArrayList<UserActivity>();

        if (jsonItems != null) {
            // An entry that fails to parse is skipped. A page where every entry fails counts as
            // empty.
            for (int i = 0; i < jsonItems.length(); ++i) {
                JSONObject jsonItem = null;
                try {
                    jsonItem = jsonItems.getJSONObject(i);
                    items.add(new UserActivity(jsonItem));
                } catch (Exception ignored) {
                }
            }
        }

        // An empty parsed page marks paging exhausted and collapses the footer. Only a non-empty
        // page advances the attempt count.
        if (items.isEmpty()) {
            window.paging.exhausted = true;
            window.progressFooter.collapse();
        } else {
            window.paging.incrementAttempts();
        }

        ArrayList<UserActivityRow> rows = new ArrayList<>();
        for (int k = 0; k < items.size(); ++k) {
            UserActivity item = items.get(k);
            // Each item on a new day adds a separator row before its own row. For example, items
            // on days A, A, B with lastDate null give five rows: separator A, A, A, separator B,
            // B.
            boolean isDateSeparator = !ActivityHistoryAdapter.isSameDay(window.lastDate, item.getCreatedDateCalendar());
            if (isDateSeparator) {
                window.lastDate = item.getCreatedDateCalendar();
                rows.add(new UserActivityRow(item, true));
            }
            rows.add(new UserActivityRow(item, false));
        }

        window.items.addAll(rows);

        // The empty-list note appears only when no rows exist at all, not merely when this page
        // was empty.
        if (!window.items.isEmpty()) {
            window.historyListView.setVisibility(View.VISIBLE);
            window.transactionDataContainer.setVisibility(View.VISIBLE);
            window.adapter.notifyDataSetChanged();
        } else {
            window.historyEmptyListInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates. Rows and paging are rebuilt by reload when the window becomes visible
        // again.
        super.onSaveInstanceState(outState);
    }

}
