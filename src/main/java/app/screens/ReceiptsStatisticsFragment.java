package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.FoldersAdapter;
import app.ui.ReceiptsFolderAdapter;
import api.request.ApiRequests;
import app.data.EnumTables;
import app.math.MathUtils;
import app.model.Currency;
import app.model.DateRange;
import app.model.Folder;
import app.model.StorageFile;
import app.model.StatisticsEntry;
import app.model.UserBudget;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.net.Settings;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingView;
import pl.elnezo.tapon.mobile.views.widgets.GraphView;
import pl.elnezo.tapon.mobile.views.widgets.scroll.HListView;
import app.widget.FontLoader;
import app.widget.PressCircleDrawable;
import app.util.NumberFormatter;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;

/**
 * Shows receipt statistics (expenses, savings, incomes) grouped by week, month or year.
 * Range values: 1 = week, 2 = month, 3 = year.
 * Data type values: 1 = expenses, 2 = savings, 3 = incomes.
 */
public class ReceiptsStatisticsFragment extends BaseLocationFragment {
    /**
     * Single list that hosts the header (range buttons, date arrows, chart, summary, folder
     * filter), the receipt rows from receiptsAdapter and three footers, all attached in
     * setupViews.
     */
    public ListView listView;
    public View headerProgressBar;
    public CollapsingProgressBar footerProgressBar;
    public View emptyListInfo;
    public CollapsingView emptyLayout;
    public TextView weekView;
    public TextView monthView;
    public TextView yearView;
    public View forwardDateView;
    public View backDateView;
    public TextView dateView;
    public GraphView graphView;
    public TextView dataTypeView;
    public View foldersListContainer;
    public TextView listHeaderInfoView;
    public View summaryContainer;
    public ImageView summaryIconView;
    public TextView summaryTitleView;
    public TextView summaryExtraTitleView;
    public TextView summaryValueView;
    public CheckBox fixedCostsView;
    /**
     * Paging state for the receipts list: its limit and attempts go into each search request,
     * tryAdvance consumes each page, exhausted stops load-more, and clearReceipts resets it.
     */
    public AttemptCounter paginator;
    public ReceiptsFolderAdapter receiptsAdapter;
    public FoldersAdapter foldersAdapter;
    /**
     * Set when a budget, folder, statistics or receipts request starts and cleared by
     * finishBudgetRequest, onRequestDone, updateRequestState and resetRequestState; the UI
     * handlers check it so that no second load starts mid-load.
     */
    public boolean isLoading;
    /**
     * Chooses the last argument of the receipts search, 4 when set and 5 otherwise; clearReceipts
     * puts it back to false.
     */
    public boolean alternateReceiptsQuery;
    /**
     * After setDayStatistics, one entry per day or month of selectedDateRange with gaps filled by
     * empty entries; graphEntries mirrors it as chart points.
     */
    public ArrayList<StatisticsEntry> statisticsEntries;
    public ArrayList<StorageFile> receipts;
    public ArrayList<GraphView.DataPoint> graphEntries;
    public ArrayList<Folder> folders;
    /**
     * Ranges of the current kind, rebuilt by each selectXRange and sorted with
     * Collections.reverseOrder; the forward and back arrows move by index in this list.
     */
    public ArrayList<DateRange> dateRanges;
    /**
     * Pseudo-folders kept at the head of folders and carried through saved state;
     * allFoldersInBudgetItem is listed only while a budget exists.
     */
    public Folder allFoldersItem;
    public Folder allFoldersInBudgetItem;
    /**
     * Null when no budget was parsed; it gates the incomes and savings menu entries, the
     * fixed-costs checkbox, the in-budget pseudo-folder and the folder adapter's footer.
     */
    public UserBudget userBudget;
    /**
     * True once a budget response was handled, even when it held no budget; onUserVisible then
     * starts from folders, and the data-type menu opens only while it is true.
     */
    public boolean isBudgetLoaded;
    /**
     * Running statistics request or null; while set, loadStatistics parks a new request in
     * pendingStatisticsRequest and cancels this one instead of running the new one, and
     * updateRequestState clears it.
     */
    public ApiRequest statisticsRequest;
    public ApiRequest pendingStatisticsRequest;
    /**
     * Running receipts request or null, handled by loadReceipts the same way as statisticsRequest;
     * resetRequestState clears it.
     */
    public ApiRequest receiptsRequest;
    public ApiRequest pendingReceiptsRequest;
    /**
     * Text colors for the range buttons, resolved in setupViews: selected, unselected and
     * disabled.
     */
    public int selectedTextColor;
    public int normalTextColor;
    public int disabledTextColor;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chart column colors per range kind; the second element of each pair is also given to the
     * chart as the selected column color.
     */
    public final int[] weekColors = {-14797459, -13184357};
    public final int[] monthColors = {-22272, -1094820};
    public final int[] yearColors = {-8752385, -15386632};
    /**
     * Range that is shown and queried; loadStatistics and loadReceipts send no request while it is
     * null, and the refresh and load-more listeners wait for it too.
     */
    public DateRange selectedDateRange = null;
    /**
     * Range kind, 1 week, 2 month, 3 year, starting at month; applyReceipts dispatches on it and
     * treats any value other than 1 or 3 as month.
     */
    public int selectedRange = 2;
    /**
     * 1 expenses, 2 savings, 3 incomes; picks the statistics endpoint, the summary icon and title,
     * and whether receipts are listed.
     */
    public int selectedDataType = 1;
    /**
     * A swipe restarts from loadBudget with refreshing true, so the header spinner stays hidden;
     * when busy or without a range it only switches the indicator off, which would otherwise keep
     * spinning.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
            if (!fragment.isLoading && fragment.selectedDateRange != null) {
                fragment.loadBudget(true);
            } else {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Toggle listener for the horizontal folder list, built around this fragment.
     */
    public FoldersAdapter.ToggleListener folderSelectionListener = new FragmentCallbacks(this);
    /**
     * Set as the receipts adapter's load-more callback; fetches the next page only for expenses,
     * the one mode that lists receipts, and only when idle, not exhausted, with a range and an
     * attached activity.
     */
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
            if (!fragment.isLoading && !fragment.paginator.exhausted && fragment.selectedDateRange != null
                    && fragment.selectedDataType == 1 && fragment.getMainActivity() != null) {
                ReceiptsStatisticsFragment.this.loadReceipts(false);
            }
        }
    };
    /**
     * Tapping a receipt opens ReceiptDetailsFragment with the receipt under the "file" argument;
     * the action callback does nothing and long click returns false, leaving the event unconsumed.
     */
    public ReceiptsFolderAdapter.FileActionListener receiptClickListener = new ReceiptsFolderAdapter.FileActionListener() {
        @Override
        public void onFileAction(View view, StorageFile receipt) {}

        @Override
        public void onFileClick(View view, StorageFile receipt) {
            ReceiptDetailsFragment detailsFragment = new ReceiptDetailsFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("file", receipt);
            detailsFragment.setArguments(arguments);
            ReceiptsStatisticsFragment.this.getMainActivity().showWindow(detailsFragment, true);
        }

        @Override
        public boolean onFileLongClick(View view, StorageFile receipt) {
            return false;
        }
    };

    /**
     * Configures the action bar before any view exists: back button on the left, search, logo,
     * title, menu and messages button, with the statistics title; the built config goes into
     * layoutFlags.
     */
    public ReceiptsStatisticsFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction leftButton = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style actionBar = builder.style;
        actionBar.type = leftButton;
        actionBar.titleResId = R.string.window_receipts_statistics_title;
        actionBar.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Clears isLoading and hides the header spinner; neither request field nor the swipe indicator
     * is touched.
     */
    public static void finishBudgetRequest(ReceiptsStatisticsFragment fragment) {
        fragment.hideHeaderProgress();
        fragment.isLoading = false;
    }

    /**
     * Marks the budget as loaded even when UserBudget.fromJson yields null, then loads folders
     * with the same refreshing flag so the chain keeps its spinner choice.
     */
    public static void onBudgetLoaded(ReceiptsStatisticsFragment fragment, JSONObject object, boolean refreshing) {
        fragment.isBudgetLoaded = true;
        boolean hadNoBudget = fragment.userBudget == null;
        // The fixed costs option is checked the first time a budget shows up
        if ((fragment.userBudget = UserBudget.fromJson(object)) != null && hadNoBudget) {
            // setChecked fires the checkbox listener when the state changes, so loadStatistics
            // starts here before loadFolders below clears and reloads everything.
            fragment.fixedCostsView.setChecked(true);
        }
        fragment.loadFolders(refreshing);
    }

    /**
     * Same effect as finishBudgetRequest: isLoading off and header spinner hidden.
     */
    public static void onRequestDone(ReceiptsStatisticsFragment fragment) {
        fragment.isLoading = false;
        fragment.hideHeaderProgress();
    }

    /**
     * Rebuilds the folder filter from the response's "folders" array, then re-selects the current
     * range kind, which rebuilds dateRanges and reloads statistics with the new folder selection.
     */
    public static void applyReceipts(ReceiptsStatisticsFragment fragment, JSONObject object, boolean refreshing) {
        // Copied before folders is cleared so the old selection flags can still be read below.
        ArrayList<Folder> previousFolders = new ArrayList<>(fragment.folders);
        ArrayList<Folder> loadedFolders = new ArrayList<>();
        if (object != null) {
            JSONArray array = object.optJSONArray("folders");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // An element that fails to parse is skipped; a null object or a missing array
                    // leaves only the pseudo-folders in the list.
                    try {
                        loadedFolders.add(new Folder(array.getJSONObject(i)));
                    } catch (Exception e) {}
                }
            }
        }
        // Resulting order: all-folders item, the in-budget item when a budget exists, then the
        // server folders in response order.
        fragment.folders.clear();
        fragment.folders.add(fragment.allFoldersItem);
        if (fragment.userBudget != null) {
            fragment.folders.add(fragment.allFoldersInBudgetItem);
        }
        fragment.folders.addAll(loadedFolders);
        // Keep the previous selection of each folder, new folders start selected
        for (Folder folder : loadedFolders) {
            // Matching is by id and the first match wins. Example: the old list had folder 7
            // unselected; a reload returning 7 and a new folder 9 leaves 7 unselected and 9
            // selected.
            boolean selected = true;
            for (Folder previous : previousFolders) {
                if (previous.id == folder.id) {
                    selected = previous.isSelected;
                    break;
                }
            }
            folder.isSelected = selected;
        }
        FoldersAdapter adapter = fragment.foldersAdapter;
        adapter.headerEnabled = true;
        adapter.footerEnabled = fragment.userBudget != null;
        adapter.notifyDataSetChanged();
        fragment.updateDataTypeViews();
        // Re-running the range selection rebuilds the range list and requests statistics for the
        // refreshed folder filter.
        int range = fragment.selectedRange;
        if (range == 1) {
            fragment.selectWeeklyRange(refreshing);
        } else if (range == 3) {
            fragment.selectYearlyRange(refreshing);
        } else {
            fragment.selectMonthlyRange(refreshing);
        }
    }

    /**
     * Clears statisticsRequest so the next loadStatistics runs directly, clears isLoading, hides
     * the header spinner and stops the swipe indicator.
     */
    public static void updateRequestState(ReceiptsStatisticsFragment fragment) {
        fragment.statisticsRequest = null;
        fragment.isLoading = false;
        fragment.hideHeaderProgress();
        fragment.stopRefreshing();
    }

    /**
     * Turns the statistics array into a fixed-length series for the chart, fills the summary with
     * the rounded total and, for expenses, restarts the receipts list from its first page.
     */
    public static void setDayStatistics(ReceiptsStatisticsFragment fragment, JSONArray array) {
        ArrayList<StatisticsEntry> loadedEntries = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Entries that fail to parse are dropped and show up below as empty slots.
                    loadedEntries.add(new StatisticsEntry(array.getJSONObject(i)));
                } catch (Exception e) {}
            }
        }
        String summaryTitle = null;
        if (fragment.selectedDateRange != null) {
            fragment.statisticsEntries.clear();
            // The zero-based kind sets the slot count: 0 gives 7, 1 the days in the month of from
            // (28 to 31), 2 gives 12, any other value 0, which leaves the chart empty.
            int rangeType = EnumTables.toZeroBased(fragment.selectedDateRange.type);
            int entryCount = rangeType != 0
                    ? rangeType != 1
                            ? rangeType != 2 ? 0 : 12
                            : fragment.selectedDateRange.from.getActualMaximum(Calendar.DAY_OF_MONTH)
                    : 7;
            // One entry per day / month of the range, missing ones are filled with empty entries
            for (int index = 0; index < entryCount; index++) {
                // Linear search per slot, so an entry whose index lies outside 0 to count-1 is
                // ignored and a duplicate index keeps its first occurrence. Example: 30-day month
                // with entries for 0 and 4 only gives 30 slots, 28 of them new
                // StatisticsEntry(index).
                StatisticsEntry found = null;
                for (StatisticsEntry entry : loadedEntries) {
                    if (entry.index == index) {
                        found = entry;
                        break;
                    }
                }
                if (found != null) {
                    fragment.statisticsEntries.add(found);
                } else {
                    fragment.statisticsEntries.add(new StatisticsEntry(index));
                }
            }
            fragment.graphEntries.clear();
            for (int i = 0; i < fragment.statisticsEntries.size(); i++) {
                StatisticsEntry entry = fragment.statisticsEntries.get(i);
                String label;
                if (fragment.selectedDateRange == null) {
                    label = String.valueOf(entry.index);
                } else {
                    // A copy of from is used because set() mutates the Calendar; changing from
                    // itself would shift the selected range.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(fragment.selectedDateRange.from.getTime());
                    int type = EnumTables.toZeroBased(fragment.selectedDateRange.type);
                    // Weekly labels: index 0 maps to Calendar.SUNDAY (1), so index 2 becomes
                    // Tuesday's short name in the default locale.
                    if (type == 0) {
                        calendar.set(Calendar.DAY_OF_WEEK, entry.index + 1);
                        label = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                    } else if (type == 2) {
                        calendar.set(Calendar.MONTH, entry.index);
                        label = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, entry.index + 1);
                        label = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                // Chart values are cast to float; the summary below sums the entries at currency
                // precision instead.
                fragment.graphEntries.add(new GraphView.DataPoint((float) entry.value, label));
            }
            fragment.graphView.setData(fragment.graphEntries);
        }
        fragment.emptyListInfo.setVisibility(View.GONE);
        fragment.summaryContainer.setVisibility(View.GONE);
        fragment.summaryContainer.setVisibility(View.VISIBLE);
        // Icon and title follow the data type; an unknown type hides both.
        int dataType = fragment.selectedDataType;
        int iconRes;
        if (dataType == 1) {
            iconRes = R.drawable.ic_expense_cyan_48dp;
            summaryTitle = fragment.getString(R.string.window_receipts_statistics_summary_expense_title);
        } else if (dataType == 2) {
            iconRes = R.drawable.ic_savings_cyan_48dp;
            summaryTitle = fragment.getString(R.string.window_receipts_statistics_summary_savings_title);
        } else if (dataType == 3) {
            iconRes = R.drawable.ic_incomes_cyan_48p;
            summaryTitle = fragment.getString(R.string.window_receipts_statistics_summary_income_title);
        } else {
            iconRes = 0;
        }
        if (iconRes != 0) {
            fragment.summaryIconView.setImageResource(iconRes);
            fragment.summaryIconView.setVisibility(View.VISIBLE);
        } else {
            fragment.summaryIconView.setVisibility(View.GONE);
        }
        TextView titleView = fragment.summaryTitleView;
        if (summaryTitle != null) {
            titleView.setText(summaryTitle);
            fragment.summaryTitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        fragment.summaryExtraTitleView.setVisibility(View.GONE);
        // The currency comes from BudgetCreatorFragment's settings; its digits set the rounding
        // scale of the total.
        Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(fragment.getMainActivity());
        // Each value is rounded to the currency's digits with HALF_EVEN before adding. Example
        // with 2 digits: 0.125 becomes 0.12 and 0.375 becomes 0.38, total 0.50.
        BigDecimal total = new BigDecimal(0).setScale(currency.digits, RoundingMode.HALF_EVEN);
        for (StatisticsEntry entry : fragment.statisticsEntries) {
            total = total.add(new BigDecimal(entry.value).setScale(currency.digits, RoundingMode.HALF_EVEN));
        }
        double totalValue = total.doubleValue();
        fragment.summaryValueView.setText(NumberFormatter.formatWithUnit(currency, totalValue, true));
        // Clearing first resets the paginator, so the request asks for the first page of receipts
        // in the new range.
        if (fragment.selectedDataType == 1) {
            fragment.clearReceipts();
            fragment.loadReceipts(false);
        }
    }

    /**
     * Clears receiptsRequest so the next loadReceipts runs directly, clears isLoading and hides
     * the footer spinner.
     */
    public static void resetRequestState(ReceiptsStatisticsFragment fragment) {
        fragment.receiptsRequest = null;
        fragment.isLoading = false;
        CollapsingProgressBar progressBar = fragment.footerProgressBar;
        if (progressBar != null) {
            progressBar.hideProgress();
        }
    }

    /**
     * Appends one page of receipts to the list.
     */
    public static void setReceiptsData(ReceiptsStatisticsFragment fragment, JSONArray array) {
        ArrayList<StorageFile> loadedReceipts = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    loadedReceipts.add(new StorageFile(array.getJSONObject(i)));
                } catch (Exception e) {}
            }
        }
        // When the paginator's tryAdvance returns true for this page, the footer spinner
        // collapses.
        if (fragment.paginator.tryAdvance(loadedReceipts)) {
            fragment.footerProgressBar.collapse();
        }
        // Pages accumulate and only clearReceipts empties the list; the empty hint shows only when
        // nothing at all has been loaded.
        fragment.receipts.addAll(loadedReceipts);
        if (!fragment.receipts.isEmpty()) {
            fragment.emptyListInfo.setVisibility(View.GONE);
            fragment.receiptsAdapter.notifyDataSetChanged();
        } else {
            fragment.emptyListInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between expenses (1), savings (2) and incomes (3); the current value does nothing,
     * and a value outside 1 to 3 is stored without updating views or reloading.
     */
    public static void changeGrouping(ReceiptsStatisticsFragment fragment, int dataType) {
        if (dataType != fragment.selectedDataType) {
            fragment.selectedDataType = dataType;
            if (dataType == 1) {
                fragment.selectedDataType = 1;
                fragment.showExpensesMode();
                // Expenses and incomes keep the current range kind, select the last entry of
                // dateRanges and reload.
                fragment.selectDateRange(-1, false);
                fragment.loadStatistics(false);
            } else if (dataType == 2) {
                fragment.selectedDataType = 2;
                fragment.showSavingsMode();
                // Savings switch to the yearly range, which reloads statistics itself;
                // updateRangeButtons disables week and month for savings.
                fragment.selectYearlyRange(false);
            } else if (dataType == 3) {
                fragment.selectedDataType = 3;
                fragment.showIncomesMode();
                fragment.selectDateRange(-1, false);
                fragment.loadStatistics(false);
            }
        }
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.receiptsStatisticsListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.receiptsStatisticsSwipeRefreshLayout);
        View header = LayoutInflater.from(getMainActivity())
                .inflate(R.layout.receipts_statistics_list_header, listView, false);
        HListView foldersListView = (HListView) header.findViewById(R.id.receiptsStatisticsFoldersListView);
        weekView = (TextView) header.findViewById(R.id.receiptsStatisticsWeek);
        monthView = (TextView) header.findViewById(R.id.receiptsStatisticsMonth);
        yearView = (TextView) header.findViewById(R.id.receiptsStatisticsYear);
        forwardDateView = header.findViewById(R.id.receiptsStatisticsForwardDateView);
        backDateView = header.findViewById(R.id.receiptsStatisticsBackDateView);
        dateView = (TextView) header.findViewById(R.id.receiptsStatisticsDateView);
        graphView = (GraphView) header.findViewById(R.id.receiptsStatisticsGraphView);
        dataTypeView = (TextView) header.findViewById(R.id.receiptsStatisticsDataTypeView);
        foldersListContainer = header.findViewById(R.id.receiptsStatisticsFoldersListContainer);
        listHeaderInfoView = (TextView) header.findViewById(R.id.receiptsStatisticsListHeaderInfoView);
        headerProgressBar = header.findViewById(R.id.headerProgressBar);
        summaryContainer = header.findViewById(R.id.receiptsStatisticsSummaryContainer);
        summaryIconView = (ImageView) header.findViewById(R.id.receiptsStatisticsSummaryIconView);
        summaryTitleView = (TextView) header.findViewById(R.id.receiptsStatisticsSummaryTitleView);
        summaryExtraTitleView = (TextView) header.findViewById(R.id.receiptsStatisticsSummaryExtraTitleView);
        summaryValueView = (TextView) header.findViewById(R.id.receiptsStatisticsSummaryValueView);
        fixedCostsView = (CheckBox) header.findViewById(R.id.receiptsStatisticsFixedCostsView);
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.list_progress_footer_ex, listView, false);
        View footer = LayoutInflater.from(getMainActivity())
                .inflate(R.layout.footer_receipts_statistics, listView, false);
        emptyListInfo = footer.findViewById(R.id.receiptsEmptyListInfo);
        emptyLayout = (CollapsingView) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.empty_layout, listView, false);
        selectedTextColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        normalTextColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);
        disabledTextColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        // Folders and the fixed-costs flag are restored before the checkbox listener is attached,
        // so restoring the check does not start a statistics load.
        if (savedInstanceState != null) {
            folders = (ArrayList<Folder>) savedInstanceState.getSerializable("LARGE_DATA_folders");
            allFoldersItem = (Folder) savedInstanceState.getSerializable("LARGE_DATA_allFolders");
            allFoldersInBudgetItem = (Folder) savedInstanceState.getSerializable("LARGE_DATA_allFoldersInBudget");
            fixedCostsView.setChecked(savedInstanceState.getBoolean("fixedCosts"));
        }
        // Statistics, chart points, receipts and range list start empty on each view creation;
        // folders and the pseudo-folders can carry over.
        statisticsEntries = new ArrayList<>();
        graphEntries = new ArrayList<>();
        receipts = new ArrayList<>();
        if (folders == null) {
            folders = new ArrayList<>();
        }
        dateRanges = new ArrayList<>();
        // The paginator outlives view recreation as long as the fragment instance lives.
        if (paginator == null) {
            paginator = new AttemptCounter(10);
        }
        // A newly made all-folders item starts selected.
        if (allFoldersItem == null) {
            allFoldersItem = new Folder(getString(R.string.window_receipts_statistics_all_folders));
            allFoldersItem.isSelected = true;
        }
        if (allFoldersInBudgetItem == null) {
            allFoldersInBudgetItem = new Folder(getString(R.string.window_receipts_statistics_all_folders_in_budget));
        }
        // The receipts adapter also serves as the list's scroll listener and reports load-more
        // through loadMoreListener.
        ReceiptsFolderAdapter adapter = new ReceiptsFolderAdapter(getMainActivity(), receipts, false, false, false);
        receiptsAdapter = adapter;
        adapter.itemActionListener = receiptClickListener;
        adapter.loadMoreListener = loadMoreListener;
        collapseEmptyLayout();
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.addFooterView(footerProgressBar);
        listView.addFooterView(emptyLayout);
        listView.setOnScrollListener(receiptsAdapter);
        FoldersAdapter adapterOfFolders = new FoldersAdapter(getMainActivity(), folders, true, true);
        foldersAdapter = adapterOfFolders;
        adapterOfFolders.listener = folderSelectionListener;
        foldersListView.setAdapter(adapterOfFolders);
        getArguments();
        // Range buttons are ignored while a load runs.
        weekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                if (!fragment.isLoading) {
                    fragment.selectWeeklyRange(false);
                }
            }
        });
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                if (!fragment.isLoading) {
                    fragment.selectMonthlyRange(false);
                }
            }
        });
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                if (!fragment.isLoading) {
                    fragment.selectYearlyRange(false);
                }
            }
        });
        forwardDateView.setBackground(new PressCircleDrawable(869059788, true));
        // Forward and back step one index from the current range; if the current range is not in
        // the list, the index is -1, so forward asks for 0 and back for -2, which selectDateRange
        // clamps to 0.
        forwardDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                if (!fragment.isLoading) {
                    fragment.selectDateRange(fragment.indexOfDateRange(fragment.dateRanges, fragment.selectedDateRange) + 1, true);
                    fragment.loadStatistics(false);
                }
            }
        });
        backDateView.setBackground(new PressCircleDrawable(869059788, true));
        backDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                if (!fragment.isLoading) {
                    fragment.selectDateRange(fragment.indexOfDateRange(fragment.dateRanges, fragment.selectedDateRange) - 1, true);
                    fragment.loadStatistics(false);
                }
            }
        });
        dataTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                // The menu opens only after the budget response, because the incomes and savings
                // entries depend on it; item ids equal the data type codes.
                if (!fragment.isLoading && fragment.isBudgetLoaded) {
                    PopupMenu popupMenu = new PopupMenu(fragment.getMainActivity(), view);
                    popupMenu.getMenu().add(0, 1, 0, R.string.window_receipts_statistics_expenses);
                    // Incomes and savings are only available with a budget
                    if (fragment.userBudget != null) {
                        popupMenu.getMenu().add(0, 3, 0, R.string.window_receipts_statistics_incomes);
                        popupMenu.getMenu().add(0, 2, 0, R.string.window_receipts_statistics_savings);
                    }
                    popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(fragment));
                    popupMenu.show();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // Spinners start hidden; each load shows the one it needs.
        hideHeaderProgress();
        CollapsingProgressBar progressBar = footerProgressBar;
        if (progressBar != null) {
            progressBar.hideProgress();
        }
        // Restored after the handlers are wired and before updateDataTypeViews, so the views set
        // below follow the saved data type and budget.
        if (savedInstanceState != null) {
            selectedRange = savedInstanceState.getInt("selectedRange");
            selectedDataType = savedInstanceState.getInt("selectedDataType");
            selectedDateRange = (DateRange) savedInstanceState.getSerializable("dateRange");
            isBudgetLoaded = savedInstanceState.getBoolean("isBudgetLoaded");
            userBudget = (UserBudget) savedInstanceState.getSerializable("LARGE_DATA_userBudget");
            folders = (ArrayList<Folder>) savedInstanceState.getSerializable("LARGE_DATA_folders");
        }
        Typeface typeface = FontLoader.fromAsset(getMainActivity(), "roboto-medium.ttf");
        fixedCostsView.setTypeface(typeface);
        // Toggling fixed costs reloads statistics right away and re-shows the collapsing empty
        // layout by hiding and then showing it.
        fixedCostsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ReceiptsStatisticsFragment fragment = ReceiptsStatisticsFragment.this;
                fragment.loadStatistics(false);
                ReceiptsStatisticsFragment.this.collapseEmptyLayout();
                CollapsingView view = ReceiptsStatisticsFragment.this.emptyLayout;
                if (view != null) {
                    view.show();
                }
            }
        });
        // dateRanges is still empty here, so selectDateRange only hides both arrows and clears the
        // date text.
        updateDataTypeViews();
        listView.setAdapter(receiptsAdapter);
        selectDateRange(-1, false);
        // The folder filter and its hint stay hidden until updateDataTypeViews runs in expenses
        // mode after the folders arrive in applyReceipts.
        foldersListContainer.setVisibility(View.GONE);
        listHeaderInfoView.setVisibility(View.GONE);
    }

    /**
     * Cancels a running receipts request, empties the receipts, hides the hint and summary and
     * clears the chart.
     */
    public final void clearStatistics() {
        if (receiptsRequest != null) {
            getMainActivity().requestQueue.cancelTask(receiptsRequest);
        }
        clearReceipts();
        emptyListInfo.setVisibility(View.GONE);
        summaryContainer.setVisibility(View.GONE);
        statisticsEntries.clear();
        graphEntries.clear();
        graphView.setData(graphEntries);
    }

    /**
     * Marks loading and queues the request on the activity; with refreshing the footer spinner
     * stays hidden because the swipe indicator already shows progress.
     */
    public final void executeReceiptsRequest(boolean refreshing, ApiRequest request) {
        isLoading = true;
        if (!refreshing) {
            CollapsingProgressBar progressBar = footerProgressBar;
            if (progressBar != null) {
                progressBar.showProgress();
            }
        }
        getMainActivity().requestQueue.executeAsync(request, new SyncRequestCallback(this, this));
    }

    /**
     * Same as executeReceiptsRequest but for statistics, using the header spinner.
     */
    public final void executeStatisticsRequest(boolean refreshing, ApiRequest request) {
        isLoading = true;
        if (!refreshing) {
            showHeaderProgress();
        }
        getMainActivity().requestQueue.executeAsync(request, new DayStatisticsCallback(this, this));
    }

    /**
     * Finds a range by kind and start instant rather than by object identity, so a range rebuilt
     * by selectXRange still matches the saved selection. Calendar.equals also compares calendar
     * settings such as the time zone. Null or no match gives -1.
     */
    public final int indexOfDateRange(ArrayList<DateRange> ranges, DateRange dateRange) {
        if (dateRange == null) {
            return -1;
        }
        for (int i = 0; i < ranges.size(); i++) {
            DateRange range = ranges.get(i);
            if (range != null && range.type == dateRange.type && range.from.equals(dateRange.from)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: all-folders item, folder 7 and folder 9 selected gives [7, 9].
     */
    public final ArrayList<Folder> getSelectedFolders() {
        FoldersAdapter adapter = this.foldersAdapter;
        ArrayList<Folder> selected = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isSelected) {
                selected.add(adapter.getItem(i));
            }
        }
        // The "all folders" items have no id and are not sent
        ArrayList<Folder> result = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).id != 0L) {
                result.add(selected.get(i));
            }
        }
        return result;
    }

    /**
     * Start of the full chain: hides the folder filter, clears statistics, marks the budget as not
     * loaded and requests it; refreshing true skips the header spinner.
     */
    public final void loadBudget(boolean refreshing) {
        foldersListContainer.setVisibility(View.GONE);
        listHeaderInfoView.setVisibility(View.GONE);
        clearStatistics();
        isBudgetLoaded = false;
        isLoading = true;
        if (!refreshing) {
            showHeaderProgress();
        }
        getMainActivity().requestQueue.executeAsync(ApiRequests.getExtendedBudget(5), new ToggleCallback(this, this, refreshing));
    }

    /**
     * Builds 24 monthly ranges, the current one plus 23 earlier, keeps the selection if it is
     * among them and requests statistics.
     */
    public final void selectMonthlyRange(boolean refreshing) {
        selectedRange = 2;
        updateRangeButtons();
        dateRanges.clear();
        // Last millisecond of the current month
        Calendar end = Calendar.getInstance();
        // Example at 10:30 on the 15th: one month ahead, time zeroed and day set to 1 gives
        // midnight on the 1st of next month, and minus 1 ms gives 23:59:59.999 on the last day of
        // this month.
        end.add(Calendar.MONTH, 1);
        end.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        Calendar start = Calendar.getInstance();
        start.setTime(end.getTime());
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.DAY_OF_MONTH, 1);
        DateRange currentRange = new DateRange(2, start, end);
        dateRanges.add(currentRange);
        Calendar rangeStart = currentRange.from;
        ArrayList<DateRange> previousRanges = new ArrayList<>();
        // Each earlier range ends 1 ms before the later one's start and begins one month before
        // that start, so Calendar handles month lengths: the range before one starting on the 1st
        // of March ends on the last day of February.
        for (int i = 0; i < 23; i++) {
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.setTime(rangeStart.getTime());
            rangeEnd.add(Calendar.MILLISECOND, -1);
            rangeStart = Calendar.getInstance();
            rangeStart.setTime(rangeEnd.getTime());
            rangeStart.add(Calendar.MILLISECOND, 1);
            rangeStart.add(Calendar.MONTH, -1);
            previousRanges.add(new DateRange(2, rangeStart, rangeEnd));
        }
        dateRanges.addAll(previousRanges);
        // After sorting, the previous selection is looked up by kind and start; if it is absent,
        // -1 makes selectDateRange pick the last list entry.
        Collections.sort(dateRanges, Collections.reverseOrder());
        selectDateRange(indexOfDateRange(dateRanges, selectedDateRange), false);
        loadStatistics(refreshing);
        // The chart is emptied and recolored here; setDayStatistics fills it later.
        graphEntries.clear();
        graphView.setData(graphEntries);
        graphView.setColumnColor(monthColors);
        graphView.setSelectedColumnColor(monthColors[1]);
    }

    /**
     * Builds 52 weekly ranges, the current one plus 51 earlier, keeps the selection if present and
     * requests statistics.
     */
    public final void selectWeeklyRange(boolean refreshing) {
        selectedRange = 1;
        updateRangeButtons();
        dateRanges.clear();
        // End of the current week (Saturday 23:59:59)
        Calendar end = Calendar.getInstance();
        // set(DAY_OF_WEEK, SATURDAY) resolves within the current calendar week, whose first day
        // follows the default locale; this end keeps 0 ms while the earlier ranges end at .999.
        end.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        end.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.HOUR_OF_DAY, 23);
        Calendar start = Calendar.getInstance();
        start.setTime(end.getTime());
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);
        // Start is the same date moved back 6 days at midnight, giving a seven-day span.
        start.add(Calendar.DAY_OF_YEAR, -6);
        DateRange currentRange = new DateRange(1, start, end);
        dateRanges.add(currentRange);
        Calendar rangeStart = currentRange.from;
        ArrayList<DateRange> previousRanges = new ArrayList<>();
        // Each earlier week ends 1 ms before the later one's start and begins 7 days before that
        // end plus 1 ms, which lands on midnight.
        for (int i = 0; i < 51; i++) {
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.setTime(rangeStart.getTime());
            rangeEnd.add(Calendar.MILLISECOND, -1);
            rangeStart = Calendar.getInstance();
            rangeStart.setTime(rangeEnd.getTime());
            rangeStart.add(Calendar.DAY_OF_YEAR, -7);
            rangeStart.add(Calendar.MILLISECOND, 1);
            previousRanges.add(new DateRange(1, rangeStart, rangeEnd));
        }
        dateRanges.addAll(previousRanges);
        Collections.sort(dateRanges, Collections.reverseOrder());
        selectDateRange(indexOfDateRange(dateRanges, selectedDateRange), false);
        loadStatistics(refreshing);
        graphEntries.clear();
        graphView.setData(graphEntries);
        graphView.setColumnColor(weekColors);
        graphView.setSelectedColumnColor(weekColors[1]);
    }

    /**
     * Builds 20 yearly ranges, the current one plus 19 earlier, keeps the selection if present and
     * requests statistics.
     */
    public final void selectYearlyRange(boolean refreshing) {
        selectedRange = 3;
        updateRangeButtons();
        dateRanges.clear();
        // Last millisecond of the current year
        Calendar end = Calendar.getInstance();
        // One year ahead, time zeroed and day of year set to 1 gives midnight on the first day of
        // next year; minus 1 ms gives 23:59:59.999 on the last day of this year.
        end.add(Calendar.YEAR, 1);
        end.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.DAY_OF_YEAR, 1);
        end.add(Calendar.MILLISECOND, -1);
        Calendar start = Calendar.getInstance();
        start.setTime(end.getTime());
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.DAY_OF_YEAR, 1);
        DateRange currentRange = new DateRange(3, start, end);
        dateRanges.add(currentRange);
        Calendar rangeStart = currentRange.from;
        ArrayList<DateRange> previousRanges = new ArrayList<>();
        for (int i = 0; i < 19; i++) {
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.setTime(rangeStart.getTime());
            rangeEnd.add(Calendar.MILLISECOND, -1);
            rangeStart = Calendar.getInstance();
            rangeStart.setTime(rangeEnd.getTime());
            rangeStart.add(Calendar.YEAR, -1);
            rangeStart.add(Calendar.MILLISECOND, 1);
            previousRanges.add(new DateRange(3, rangeStart, rangeEnd));
        }
        dateRanges.addAll(previousRanges);
        Collections.sort(dateRanges, Collections.reverseOrder());
        selectDateRange(indexOfDateRange(dateRanges, selectedDateRange), false);
        loadStatistics(refreshing);
        graphEntries.clear();
        graphView.setData(graphEntries);
        graphView.setColumnColor(yearColors);
        graphView.setSelectedColumnColor(yearColors[1]);
    }

    /**
     * Hides the folder filter, clears statistics and requests the folder list, passing the
     * refreshing flag on to the callback.
     */
    public final void loadFolders(boolean refreshing) {
        foldersListContainer.setVisibility(View.GONE);
        listHeaderInfoView.setVisibility(View.GONE);
        clearStatistics();
        isLoading = true;
        if (!refreshing) {
            showHeaderProgress();
        }
        getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(0L, true, 5), new ReceiptsSaveCallback(this, this, refreshing));
    }

    /**
     * Clears current data, builds the request for the data type and selected range, and either
     * runs it or parks it behind the running one.
     */
    public final void loadStatistics(boolean refreshing) {
        clearStatistics();
        DateRange dateRange = this.selectedDateRange;
        if (dateRange == null) {
            stopRefreshing();
        } else {
            String fromDate = formatDate(dateRange.from);
            String toDate = formatDate(this.selectedDateRange.to);
            boolean fixedCosts = fixedCostsView.isChecked();
            ArrayList<Folder> selectedFolders = getSelectedFolders();
            int rangeType = EnumTables.toZeroBased(this.selectedDateRange.type);
            String groupStyle;
            // Zero-based kind 0 gives WEEKLY, 2 gives YEARLY, anything else MONTHLY.
            if (rangeType != 0) {
                if (rangeType != 2) {
                    groupStyle = "MONTHLY";
                } else {
                    groupStyle = "YEARLY";
                }
            } else {
                groupStyle = "WEEKLY";
            }
            int dataType = this.selectedDataType;
            ApiRequest request;
            if (dataType != 2) {
                if (dataType != 3) {
                    // Expenses (any type other than 2 and 3) use the costs endpoint, the only one
                    // given a folder filter and the fixed-costs flag.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("groupStyle", groupStyle);
                    // An empty date means formatDate failed; the parameter is then left out.
                    if (!TextUtils.isEmpty(fromDate)) {
                        params.put("fromDate", String.valueOf(fromDate));
                    }
                    if (!TextUtils.isEmpty(toDate)) {
                        params.put("toDate", String.valueOf(toDate));
                    }
                    // Folder ids go out as indexed keys, e.g. folders[0]=7 and folders[1]=9; with
                    // none selected the literal "[]" is sent under "folders".
                    if (selectedFolders.size() > 0) {
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            params.put("folders[" + i + "]", String.valueOf(selectedFolders.get(i).id));
                        }
                    } else {
                        params.put("folders", "[]");
                    }
                    params.put("includeExtendedBudgetCosts", String.valueOf(fixedCosts));
                    Settings options = new Settings(5, -2L, false, false);
                    request = new ApiRequest("Account/Storage/Receipts/Statistics/costs", params, options, null);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("groupStyle", groupStyle);
                    if (!TextUtils.isEmpty(fromDate)) {
                        params.put("fromDate", String.valueOf(fromDate));
                    }
                    if (!TextUtils.isEmpty(toDate)) {
                        params.put("toDate", String.valueOf(toDate));
                    }
                    Settings options = new Settings(5, -2L, false, false);
                    request = new ApiRequest("Account/ExtendedBudget/Statistics/incomes", params, options, null);
                }
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("groupStyle", groupStyle);
                if (!TextUtils.isEmpty(fromDate)) {
                    params.put("fromDate", String.valueOf(fromDate));
                }
                if (!TextUtils.isEmpty(toDate)) {
                    params.put("toDate", String.valueOf(toDate));
                }
                Settings options = new Settings(5, -2L, false, false);
                request = new ApiRequest("Account/ExtendedBudget/Statistics/savings", params, options, null);
            }
            // A running request is cancelled first, the new one waits as pending
            if (statisticsRequest != null) {
                // The new request is not run here; it waits in pendingStatisticsRequest while the
                // running one is cancelled.
                pendingStatisticsRequest = request;
                getMainActivity().requestQueue.cancelTask(statisticsRequest);
            } else {
                statisticsRequest = request;
                executeStatisticsRequest(refreshing, request);
            }
        }
    }

    /**
     * Requests one receipts page for the selected range and folder filter with the paginator's
     * limit and attempts and an empty search text.
     */
    public final void loadReceipts(boolean refreshing) {
        DateRange dateRange = this.selectedDateRange;
        if (dateRange == null) {
            return;
        }
        int mode = alternateReceiptsQuery ? 4 : 5;
        String fromDate = formatDate(dateRange.from);
        String toDate = formatDate(this.selectedDateRange.to);
        ArrayList<Folder> selectedFolders = getSelectedFolders();
        AttemptCounter currentPaginator = paginator;
        ApiRequest request = ApiRequests.searchReceipts("", null, false, null, selectedFolders, fromDate, toDate, null, null,
                currentPaginator.limit, currentPaginator.attempts, mode);
        // Same cancel-and-park handling as loadStatistics, using the receipts fields.
        if (receiptsRequest != null) {
            pendingReceiptsRequest = request;
            getMainActivity().requestQueue.cancelTask(receiptsRequest);
        } else {
            receiptsRequest = request;
            executeReceiptsRequest(refreshing, request);
        }
    }

    /**
     * Selects a range by index with clamping, updates the arrows and date text, optionally
     * animating, and re-shows the empty layout; it does not load statistics, its callers do.
     */
    public final void selectDateRange(int index, boolean animate) {
        // With no ranges the arrows are hidden, the date text cleared and any running text
        // animation stopped.
        boolean empty = dateRanges.isEmpty();
        if (empty) {
            forwardDateView.setVisibility(View.INVISIBLE);
            backDateView.setVisibility(View.INVISIBLE);
            dateView.setText(null);
            dateView.animate().setListener(null);
            dateView.setAlpha(1.0F);
            dateView.animate().cancel();
        } else {
            // -1 means the last entry; other values are clamped to 0 to size-1, e.g. size 24 and
            // index 30 gives 23.
            int requestedIndex = index == -1 ? dateRanges.size() - 1 : index;
            int lastIndex = dateRanges.size() - 1;
            int offset = 0;
            int newIndex = MathUtils.clamp(requestedIndex, 0, lastIndex);
            DateRange previousRange = this.selectedDateRange;
            int previousIndex;
            if (previousRange != null) {
                // indexOf relies on DateRange.equals; when the previous range is not in the
                // rebuilt list this gives -1, and the animation below only fades.
                previousIndex = dateRanges.indexOf(previousRange);
            } else {
                previousIndex = -1;
            }
            this.selectedDateRange = dateRanges.get(newIndex);
            // Forward hides at the last index, back at index 0.
            forwardDateView.setVisibility(newIndex == dateRanges.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            backDateView.setVisibility(newIndex != 0 ? View.VISIBLE : View.INVISIBLE);
            DateRange range = this.selectedDateRange;
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            final String dateText = format.format(range.from.getTime()) + " - " + format.format(range.to.getTime());
            // Clearing the listener before cancel keeps the old end callback, which cancel would
            // fire, from writing stale text.
            dateView.animate().setListener(null);
            dateView.animate().cancel();
            if (animate) {
                // Slide the old text out in the direction of the change, then slide the new one in
                if (previousIndex != -1 && previousIndex != newIndex) {
                    // A higher index slides the old text left and brings the new text in from the
                    // right, a lower index the reverse. Example: width 300 px moving forward, out
                    // to -300, new text starts at +300 and slides to 0.
                    if (previousIndex < newIndex) {
                        offset = -dateView.getWidth();
                    } else {
                        offset = dateView.getWidth();
                    }
                }
                final int slideOffset = offset;
                dateView.animate().translationX(offset).alpha(0.0F).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ReceiptsStatisticsFragment.this.dateView.setTranslationX(-slideOffset);
                        ReceiptsStatisticsFragment.this.dateView.setText(dateText);
                        ReceiptsStatisticsFragment.this.dateView.animate().translationX(0.0F).alpha(1.0F).setDuration(100L).setListener(null).start();
                    }
                }).start();
            } else {
                // Without animation the text is set directly and any leftover offset or fade is
                // reset.
                dateView.setTranslationX(0.0F);
                dateView.setAlpha(1.0F);
                dateView.setText(dateText);
            }
            // The empty layout is hidden and shown again on each selection with ranges.
            collapseEmptyLayout();
            CollapsingView view = emptyLayout;
            if (view != null) {
                view.show();
            }
        }
    }

    public final void collapseEmptyLayout() {
        CollapsingView view = emptyLayout;
        if (view != null) {
            view.hide();
        }
    }

    /**
     * Applies the mode views for the current data type; an unknown type leaves the views
     * unchanged.
     */
    public final void updateDataTypeViews() {
        int dataType = this.selectedDataType;
        if (dataType == 1) {
            showExpensesMode();
        } else if (dataType == 2) {
            showSavingsMode();
        } else if (dataType == 3) {
            showIncomesMode();
        }
    }

    /**
     * Expenses show the folder filter and its hint; the fixed-costs checkbox appears only with a
     * budget.
     */
    public final void showExpensesMode() {
        dataTypeView.setText(R.string.window_receipts_statistics_expenses);
        foldersListContainer.setVisibility(View.VISIBLE);
        listHeaderInfoView.setVisibility(View.VISIBLE);
        fixedCostsView.setVisibility(userBudget == null ? View.GONE : View.VISIBLE);
        updateRangeButtons();
    }

    /**
     * Incomes hide the folder filter, its hint and the fixed-costs checkbox, since their request
     * takes none of them.
     */
    public final void showIncomesMode() {
        dataTypeView.setText(R.string.window_receipts_statistics_incomes);
        foldersListContainer.setVisibility(View.GONE);
        listHeaderInfoView.setVisibility(View.GONE);
        fixedCostsView.setVisibility(View.GONE);
        updateRangeButtons();
    }

    /**
     * Savings hide the same views as incomes.
     */
    public final void showSavingsMode() {
        dataTypeView.setText(R.string.window_receipts_statistics_savings);
        foldersListContainer.setVisibility(View.GONE);
        listHeaderInfoView.setVisibility(View.GONE);
        fixedCostsView.setVisibility(View.GONE);
        updateRangeButtons();
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {}

    /**
     * Enables week and month only for expenses and incomes, then sets colors and backgrounds from
     * selectedRange. Example for savings with range 3: week and month get the disabled color, year
     * the selected color and the right-rounded background.
     */
    public final void updateRangeButtons() {
        // Savings are only shown per year
        TextView week = weekView;
        int dataType = this.selectedDataType;
        week.setEnabled(dataType == 1 || dataType == 3);
        TextView month = monthView;
        int currentDataType = this.selectedDataType;
        month.setEnabled(currentDataType == 1 || currentDataType == 3);
        yearView.setEnabled(true);
        // First pass sets fixed backgrounds on all three parents; the second pass below leaves a
        // drawable only on the selected button.
        setParentBackground(weekView, 0);
        setParentBackground(monthView, R.drawable.btn_bg_rect_alpha);
        setParentBackground(yearView, 0);
        TextView weekText = weekView;
        // Disabled wins over selected: a disabled week button that is the selected range still
        // gets disabledTextColor.
        weekText.setTextColor(weekText.isEnabled() ? selectedRange == 1 ? selectedTextColor : normalTextColor : disabledTextColor);
        TextView monthText = monthView;
        monthText.setTextColor(monthText.isEnabled() ? selectedRange == 2 ? selectedTextColor : normalTextColor : disabledTextColor);
        TextView yearText = yearView;
        yearText.setTextColor(yearText.isEnabled() ? selectedRange == 3 ? selectedTextColor : normalTextColor : disabledTextColor);
        setParentBackground(weekView, selectedRange == 1 ? R.drawable.btn_bg_rect_and_oval_left_alpha : 0);
        setParentBackground(monthView, selectedRange != 2 ? 0 : R.drawable.btn_bg_rect_alpha);
        setParentBackground(yearView, selectedRange == 3 ? R.drawable.btn_bg_rect_and_oval_right_alpha : 0);
    }

    /**
     * Scrolls the list back to the top when the view is prepared.
     */
    @Override
    public void onViewPrepared(View view) {
        ListView list = listView;
        if (list != null) {
            list.smoothScrollToPosition(0);
        }
    }

    /**
     * Drops both parked requests when the views are released.
     */
    @Override
    public void releaseViews() {
        pendingReceiptsRequest = null;
        pendingStatisticsRequest = null;
    }

    /**
     * Each time the screen becomes visible it reloads, from folders when the budget is known and
     * from the budget otherwise.
     */
    @Override
    public void onUserVisible() {
        if (isBudgetLoaded) {
            loadFolders(false);
        } else {
            loadBudget(false);
        }
    }

    /**
     * Resets paging and the query variant, empties the list, hides the hint and refreshes the
     * adapter.
     */
    public final void clearReceipts() {
        paginator.reset();
        alternateReceiptsQuery = false;
        receipts.clear();
        emptyListInfo.setVisibility(View.GONE);
        receiptsAdapter.notifyDataSetChanged();
    }

    /**
     * Request date format; Locale.US keeps digits and separators independent of the device locale.
     * Any failure yields "", which loadStatistics leaves out of the parameters.
     */
    public final String formatDate(Calendar calendar) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The null check tolerates calls before setupViews assigns the view.
     */
    public final void hideHeaderProgress() {
        View view = headerProgressBar;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Keys must match those read in setupViews; the LARGE_DATA_ keys hold the budget, folder list
     * and pseudo-folders.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedRange", selectedRange);
        outState.putInt("selectedDataType", selectedDataType);
        outState.putSerializable("dateRange", selectedDateRange);
        outState.putBoolean("isBudgetLoaded", isBudgetLoaded);
        outState.putSerializable("LARGE_DATA_userBudget", userBudget);
        outState.putSerializable("LARGE_DATA_folders", folders);
        outState.putSerializable("LARGE_DATA_allFolders", allFoldersItem);
        outState.putSerializable("LARGE_DATA_allFoldersInBudget", allFoldersInBudgetItem);
        outState.putBoolean("fixedCosts", fixedCostsView.isChecked());
        super.onSaveInstanceState(outState);
    }

    public final void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_statistics;
    }

    /** Sets the background of the view's parent while keeping the parent's padding. */
    public final void setParentBackground(View view, int backgroundRes) {
        View parent;
        if (view.getParent() instanceof View) {
            parent = (View) view.getParent();
        } else {
            parent = null;
        }
        if (parent != null) {
            int paddingLeft = parent.getPaddingLeft();
            int paddingTop = parent.getPaddingTop();
            int paddingRight = parent.getPaddingRight();
            int paddingBottom = parent.getPaddingBottom();
            // setBackgroundResource can replace the padding with the drawable's own padding, so
            // the saved values are put back; resource 0 removes the background.
            parent.setBackgroundResource(backgroundRes);
            parent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * The null check tolerates calls before setupViews assigns the view.
     */
    public final void showHeaderProgress() {
        View view = headerProgressBar;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggle listener handed to FoldersAdapter; keeps a reference to the fragment it was built
     * for.
     */
    public static class FragmentCallbacks implements FoldersAdapter.ToggleListener {
        public final ReceiptsStatisticsFragment fragment;

        public FragmentCallbacks(ReceiptsStatisticsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
