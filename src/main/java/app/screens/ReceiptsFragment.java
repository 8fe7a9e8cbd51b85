/*
 * Shows a paged, pull-to-refresh list of budget activities grouped under date header rows, with a
 * sticky date bar that follows scrolling. loadPage sends one page request built from the
 * AttemptCounter's limit and attempt count. appendReceipts turns a JSON page into rows and adds
 * them to the receipts list that HistoryAdapter also holds. The adapter's end-of-list callback,
 * the swipe refresh and visibility changes call loadPage or restartLoading, and the loading flag
 * keeps the page listener, swipe refresh and onUserHidden from starting a second request.
 * setupViews must run before any load because it creates the list, counter and adapter; these
 * survive recreation through the saved-state bundle.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.ReceiptActivityRow;
import app.model.ReceiptActivity;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.HistoryAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class ReceiptsFragment extends BaseLocationFragment {

    /**
     * Picks the request method in loadPage (4 when true, 5 when false); restartLoading clears it
     * and the saved state keeps it.
     */
    public boolean cached;
    public ArrayList<ReceiptActivityRow> receipts;
    public HistoryAdapter adapter;
    /**
     * Supplies the page size and current page number for each request, and its exhausted state
     * stops further paging.
     */
    public AttemptCounter pagesCounter;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public TextView dateView;
    public CollapsingProgressBar footerProgress;
    public View progressView;
    public View dataContainer;
    public ScrollView emptyInfoView;
    public boolean loading;
    /**
     * Called by the adapter when the end of the list is reached; it loads the next page only when
     * no load is running, pages remain and the fragment is still attached to an activity.
     */
    public Callback pageListener = new Callback() {
        @Override
        public void call() {
            if (!ReceiptsFragment.this.loading && !ReceiptsFragment.this.pagesCounter.exhausted && ReceiptsFragment.this.getMainActivity() != null) {
                ReceiptsFragment.this.loadPage(false);
            }
        }
    };
    /**
     * A swipe while a load is running stops the spinner at once. Otherwise the list restarts
     * silently, so the swipe spinner stands in for the other progress views.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!ReceiptsFragment.this.loading) {
                ReceiptsFragment.this.restartLoading(true);
            } else {
                ReceiptsFragment.this.refreshLayout.setRefreshing(false);
            }
        }
    };
    public HistoryAdapter.AdapterListener adapterListener = new FilesListener(this);
    /**
     * Day of the last date header that was added; appendReceipts compares each new item against it
     * to decide whether a header row is needed.
     */
    public Calendar lastDate;
    /**
     * Measured height of the sticky date bar, used to slide it upward as the next day header comes
     * in.
     */
    public int headerHeight;
    public View rootLayout;
    public static final int INITIAL_OFFSET = 0;
    public int backgroundColor;

    /**
     * Sets up the action bar with back, title, search, menu and logo, the receipts title and a
     * messages button, and stores the result in layoutFlags.
     */
    public ReceiptsFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style titleStyle = builder.style;
        titleStyle.type = MyActionBar.LeftButtonAction.BACK;
        titleStyle.titleResId = R.string.window_receipts_activity_title;
        titleStyle.showMessagesButton = true;
        layoutFlags = builder.build();
    }


    public static class ErrorCodeMap {
        public static final int[] errorCodes;

        static {
            // Sized to the number of server error code values; the entries are left at zero.
            errorCodes = new int[EnumTables.serverErrorCodeValues().length];
        }
    }

    /**
     * Clears the loading flag and hides both the full-screen progress view and the footer spinner.
     */
    public static void resetLoading(ReceiptsFragment fragment) {
        fragment.loading = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.footerProgress.hideProgress();
    }

    /**
     * The swipe spinner is stopped only when no load is in flight, so a running load keeps it
     * visible.
     */
    public static void hideRefreshIndicator(ReceiptsFragment fragment) {
        if (!fragment.loading) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Items that fail to parse are dropped silently. Example: three items on Mon, Mon, Tue with
     * lastDate on an earlier day give five rows: header(Mon), Mon, Mon, header(Tue), Tue; lastDate
     * ends on Tuesday.
     */
    public static void appendReceipts(ReceiptsFragment fragment, JSONArray json) {
        ArrayList<ReceiptActivity> receiptsChunk = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    receiptsChunk.add(new ReceiptActivity(json.getJSONObject(i)));
                } catch (Exception ignored) { }
            }
        }
        // When the counter's tryAdvance reports true for this chunk, the footer collapses,
        // matching the exhausted check in setupViews.
        if (fragment.pagesCounter.tryAdvance(receiptsChunk)) {
            fragment.footerProgress.collapse();
        }
        ArrayList<ReceiptActivityRow> extra = new ArrayList<>();
        for (int i = 0; i < receiptsChunk.size(); i++) {
            ReceiptActivity item = receiptsChunk.get(i);
            ReceiptActivityRow record;
            // A header row wraps the same item with the flag set to true, so the adapter can take
            // the day title from it.
            if (HistoryAdapter.isSameDay(fragment.lastDate, item.getCreatedCalendar())) {
                record = new ReceiptActivityRow(item, false);
            } else {
                // A new day starts: add a date header record before the item.
                fragment.lastDate = item.getCreatedCalendar();
                extra.add(new ReceiptActivityRow(item, true));
                record = new ReceiptActivityRow(item, false);
            }
            extra.add(record);
        }
        fragment.receipts.addAll(extra);
        // The emptiness check covers the whole list, not just this chunk, so an empty later page
        // leaves earlier rows on screen.
        if (!fragment.receipts.isEmpty()) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            // With no rows at all, the empty-info view replaces the list on a plain background and
            // the sticky date bar is hidden; the adapter is not notified in this branch.
            fragment.emptyInfoView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
            fragment.rootLayout.setBackgroundColor(fragment.backgroundColor);
            fragment.dataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {}

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        this.rootLayout = root;
        listView = root.findViewById(R.id.receiptsActivityListView);
        emptyInfoView = root.findViewById(R.id.emptyListInfoContainer);
        progressView = root.findViewById(R.id.windowProgressBar);
        dataContainer = root.findViewById(R.id.dataContainer);
        dateView = dataContainer.findViewById(R.id.dateView);
        refreshLayout = root.findViewById(R.id.receiptsActivitySwipeRefreshLayout);
        // The footer is inflated with the list as parent but not attached, so the list's layout
        // parameters apply when it is added as a footer.
        footerProgress = (CollapsingProgressBar) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.list_progress_footer_white_ex, listView, false);
        // Restores the rows, paging counter, last header day and cache flag under the same keys
        // that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ReceiptsFragment.class.getClassLoader());
            receipts = (ArrayList<ReceiptActivityRow>) savedInstanceState.getSerializable("LARGE_DATA_array");
            pagesCounter = savedInstanceState.getParcelable("pagesCounter");
            lastDate = (Calendar) savedInstanceState.getSerializable("lastDate");
            cached = savedInstanceState.getBoolean("isCached");
        }
        // Defaults are created only when nothing was restored, so a restored list keeps its paging
        // position.
        if (pagesCounter == null) {
            pagesCounter = new AttemptCounter(0);
        }
        if (receipts == null) {
            receipts = new ArrayList<>();
        }
        loading = false;
        backgroundColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        // The adapter gets the same receipts list object, so appending to receipts and calling
        // notifyDataSetChanged updates the screen.
        adapter = new HistoryAdapter(getMainActivity(), receipts);
        adapter.endOfListListener = pageListener;
        adapter.adapterListener = adapterListener;
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        listView.addFooterView(footerProgress);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // Pull-to-refresh may start only when the visible list or empty view is already scrolled
        // to its top; -1 checks the upward direction, and with neither view shown a refresh may
        // always start.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                if (ReceiptsFragment.this.listView.isShown()) {
                    return DimensionUtils.canScrollList(ReceiptsFragment.this.listView, -1);
                }
                if (ReceiptsFragment.this.emptyInfoView.isShown()) {
                    return ReceiptsFragment.this.emptyInfoView.canScrollVertically(-1);
                }
                return false;
            }
        });
        // The date bar is measured at the full screen width with free height before layout, so
        // headerHeight is known before the first scroll callback.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(widthSpec, heightSpec);
        headerHeight = dateView.getMeasuredHeight();
        // Keeps the sticky date bar in step with scrolling: offset is the position of the next day
        // header and isFirstVisible tells whether that header is the first one in the list.
        adapter.headerListener = new HistoryAdapter.HeaderListener() {
            @Override
            public void updateHeader(float offset, boolean isFirstVisible) {
                // The sticky header hides while the first day header is below the top, and is
                // pushed up by the next day header as it arrives.
                boolean isReachedFirst = !Float.isNaN(offset) && isFirstVisible && offset > 0;
                int visibility = isReachedFirst ? View.GONE : View.VISIBLE;
                if (visibility != dataContainer.getVisibility()) {
                    dataContainer.setVisibility(visibility);
                }
                float translationY = 0;
                // Example: with headerHeight 60 and offset 20, translationY is -40, so the bar's
                // bottom edge meets the incoming header. A NaN offset, or one outside 0 to 60,
                // leaves the bar unshifted.
                if (!Float.isNaN(offset) && offset < headerHeight && offset > 0) {
                    translationY = offset - headerHeight;
                }
                dataContainer.setTranslationY(translationY);
            }

            @Override
            public void setHeaderTitle(String title) {
                dateView.setText(title);
            }
        };
        progressView.setVisibility(View.GONE);
        emptyInfoView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundResource(R.drawable.list_background);
        footerProgress.hideProgress();
        // The bar starts invisible rather than gone, so it keeps its place in the layout until the
        // first header update sets it.
        dataContainer.setVisibility(View.INVISIBLE);
        if (pagesCounter.exhausted) {
            footerProgress.collapse();
        }
        // The scroll position is restored last, after the adapter and footer are in place.
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("listView");
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * When silent is false, the full-screen progress shows for an empty list and the footer
     * spinner shows otherwise; silent loads rely on the swipe spinner.
     */
    public final void loadPage(boolean silent) {
        if (!silent) {
            if (receipts.isEmpty()) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                footerProgress.showProgress();
            }
        }
        emptyInfoView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundResource(R.drawable.list_background);
        // Set before the request is sent, so the page listener, swipe refresh and onUserHidden
        // will not start a second request meanwhile.
        loading = true;
        int requestMethod = cached ? 4 : 5;
        Settings settings = new Settings(requestMethod, -2L, false, true);
        ApiClient client = getMainActivity().requestQueue;
        AttemptCounter counter = pagesCounter;
        int limit = counter.limit;
        int attempt = counter.attempts;
        HashMap<String, String> params = new HashMap<>();
        // Example: limit 20 after 2 counted attempts sends limit=20 and currentPage=2; a limit of
        // 0 or less leaves out the limit parameter.
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(attempt));
        ApiRequest request = new ApiRequest(
                "Account/ExtendedBudget/Activities/getAll",
                params, settings, null);
        // The fragment is passed twice, as the screen that receives the page and as the owner
        // window of the response handler.
        client.executeAsync(request, new BudgetActivitiesCallback(this, this));
    }


    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_activity;
    }

    @Override
    public void onUserVisible() {
        // Loads only when the list is empty, so returning to a filled list keeps its rows and
        // scroll position.
        if (receipts.isEmpty()) {
            restartLoading(false);
        }
    }

    @Override
    public void onUserHidden() {
        // Leaving the screen clears the list and starts a silent reload when no load is running.
        if (!loading) {
            restartLoading(false);
        }
    }

    /**
     * Clearing cached switches loadPage to request method 5, and clearing lastDate starts date
     * grouping over, so the new first page gets fresh headers.
     */
    public final void restartLoading(boolean silent) {
        cached = false;
        pagesCounter.reset();
        receipts.clear();
        adapter.notifyDataSetChanged();
        dataContainer.setVisibility(View.GONE);
        lastDate = null;
        loadPage(silent);
    }

    @Override
    public void onViewPrepared(View root) {
        // Runs only after setupViews has created the list.
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The rows, counter, last header day and cache flag are saved so that setupViews can
        // rebuild the list without a new request.
        outState.putParcelable("listView", listView != null ? listView.onSaveInstanceState() : null);
        outState.putSerializable("LARGE_DATA_array", receipts);
        outState.putParcelable("pagesCounter", pagesCounter);
        outState.putSerializable("lastDate", lastDate);
        outState.putBoolean("isCached", cached);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean supportsActionBar() {
        // True while a load is running or after the page counter reports a retry.
        return pagesCounter.hasRetried() || loading;
    }

    /**
     * Receives the adapter's row events for this fragment; it adds no handling of its own.
     */
    public static class FilesListener implements HistoryAdapter.AdapterListener {
        public final ReceiptsFragment fragment;

        public FilesListener(ReceiptsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
