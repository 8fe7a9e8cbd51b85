/*
 * Screen for searching the user's receipts: a search field and two icons (search and filter) sit
 * in the action bar, and results fill a paged list with a footer spinner and pull-to-refresh.
 * Typing schedules a delayed search, while submitting, the search icon or a refresh resets the
 * list and calls requestReceipts. requestReceipts turns searchFilter into date bounds and
 * categories and sends the request through the activity's request queue, keeping at most one
 * running in pendingRequest. The static helpers finishLoading, stopRefreshing and appendReceipts
 * update the loading state and the receipts list the adapter shows. Query, results, page counter,
 * cache flag, filter and scroll position are written to the saved-state bundle and read back in
 * setupViews.
 */
package app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Folder;
import app.model.PurchaseCategory;
import app.model.StorageFile;
import app.net.ApiRequest;
import api.request.ApiRequests;
import app.ui.ReceiptsFolderAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class ReceiptsSearchWindow extends BaseLocationFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Request code that setupViews checks on return from another screen, to apply an edited or
     * deleted receipt to the current results.
     */
    private static final byte CODE_FILE_CHANGED = 1;

    public View progressOverlay;
    public SwipeRefreshLayout refreshLayout;
    public ListView receiptsListView;
    public View emptyInfoView;

    public CollapsingProgressBar footerProgressBar;

    public ReceiptsFolderAdapter adapter;

    public Folder folder;
    /**
     * Backing list handed to the adapter in setupViews; afterwards it is only cleared and appended
     * in place, never reassigned, so adapter.notifyDataSetChanged always reflects it.
     */
    public ArrayList<StorageFile> receipts;
    public ArrayList<PurchaseCategory> categories;

    /**
     * True from startRequest until finishLoading; paging and pull-to-refresh check it so loads do
     * not overlap.
     */
    public boolean loading;
    /**
     * Chooses the page size in requestReceipts (4 when set, 5 otherwise); every fresh search or
     * clear resets it to false, and it is saved as isCache.
     */
    public boolean cacheMode;

    /**
     * Text of the last search actually run, as opposed to what is typed; the typing timer compares
     * new text against it.
     */
    public String submittedQuery;

    public MyActionBar actionBar;
    public SearchView searchView;
    /**
     * Whether the search field is empty; decides between BACK and CANCEL for the left button and
     * whether togglePanel clears the search.
     */
    public boolean queryEmpty;

    public Handler handler = new Handler();
    /**
     * Search scheduled on handler while typing; null when nothing is scheduled.
     */
    public Runnable pendingSearch;

    /**
     * Request currently in flight; while it is non-null a new request is not started directly.
     */
    public ApiRequest pendingRequest;
    /**
     * Request built while another was running; dropped when views are released.
     */
    public ApiRequest nextRequest;

    /**
     * Paging state: its limit and attempts go into every request, attempts grow with each
     * non-empty page, and exhausted stops further page loads.
     */
    public AttemptCounter pagesCounter;

    /**
     * Filter used by requestReceipts; the filter dialog edits a copy of it.
     */
    public SearchFilter searchFilter;

    /**
     * Sets up the action bar with back button, title, search, menu and logo on an opaque white bar
     * with start gravity.
     */
    public ReceiptsSearchWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;

        builder.style.barBackgroundColor = Color.WHITE;
        builder.style.barBackgroundAlpha = 255;
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.backgroundColor = -13415074;
        builder.style.gravity = Gravity.START;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_search;
    }

    @Override
    public void setupViews(View view, Bundle bundle) {
        receiptsListView = view.findViewById(R.id.receiptsSearchListView);
        progressOverlay = view.findViewById(R.id.windowProgressBar);
        refreshLayout = view.findViewById(R.id.receiptsSearchSwipeRefreshLayout);
        emptyInfoView = view.findViewById(R.id.filesEmptyListInfo);
        // Inflated with the list as parent only to get list layout params; it is attached later by
        // addFooterView.
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.list_progress_footer_ex, receiptsListView, false);
        // Reads back the entries written by onSaveInstanceState; the class loader is set first so
        // the app's serializable and parcelable classes can be rebuilt.
        if (bundle != null) {
            bundle.setClassLoader(ReceiptsSearchWindow.class.getClassLoader());
            receipts = (ArrayList<StorageFile>) bundle.getSerializable("LARGE_DATA_filesArray");

            pagesCounter = bundle.getParcelable("pagesCounter");

            cacheMode = bundle.getBoolean("isCache");
            submittedQuery = bundle.getString("submittedQuery");
            searchView.setQuery(submittedQuery, false);
            searchFilter = (SearchFilter) bundle.getSerializable("searchFilter");
        }

        // A fresh start, or a bundle without these entries, falls back to an empty list and a
        // counter built from 0.
        if (receipts == null) {
            receipts = new ArrayList<>();
        }

        if (pagesCounter == null) {
            pagesCounter = new AttemptCounter(0);
        }

        queryEmpty = TextUtils.isEmpty(searchView.getQuery());
        updateBackButton(true);
        // When there is text or results, clearFocus is posted so it runs after the view's queued
        // work, keeping the field from holding focus on open.
        if (!queryEmpty || !receipts.isEmpty())
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                }
            });

        // Folder limits the search by its name; categories seed the default filter below.
        Bundle arguments = getArguments();
        if (arguments != null) {
            folder = (Folder) arguments.getSerializable("folder");
            categories = (ArrayList<PurchaseCategory>) arguments.getSerializable("categoriesArray");
        }

        if (categories == null) {
            categories = new ArrayList<>();
        }

        // On return with CODE_FILE_CHANGED, the returned file either removes its receipt or
        // updates it, matched by itemId.
        if (getRestoredRequestCode() == CODE_FILE_CHANGED) {
            StorageFile file = (StorageFile) getRestoredData().getSerializable("file");
            if (file != null) {
                if (getRestoredData().getBoolean("fileDeleted")) {
                    // Removes only the first receipt with a matching itemId; the break ends the
                    // loop right after removal.
                    for (int i = 0; i < receipts.size(); i++) {
                        if (receipts.get(i).itemId == file.itemId) {
                            receipts.remove(i);
                            break;
                        }
                    }
                } else {
                    // Copies only name, date, value and warranty flag onto the existing object, so
                    // its list position and other fields stay as they were.
                    for (int i = 0; i < receipts.size(); i++) {
                        if (receipts.get(i).itemId == file.itemId) {
                            StorageFile source = receipts.get(i);
                            source.fileName = file.fileName;
                            source.createdDate = file.createdDate;
                            source.value = file.value;
                            source.isWarranty = file.isWarranty;
                            break;
                        }
                    }
                }
            }
        }

        // The adapter shares the receipts list, reports clicks to itemClickListener and paging
        // needs to pagingListener, and also serves as the list's scroll listener.
        adapter = new ReceiptsFolderAdapter(getMainActivity(),
                receipts, false, false, false);
        adapter.itemActionListener = itemClickListener;
        adapter.loadMoreListener = pagingListener;
        receiptsListView.addFooterView(footerProgressBar);
        receiptsListView.setAdapter(adapter);
        receiptsListView.setOnScrollListener(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        receiptsListView.setOnTouchListener(getMainActivity().touchListener);

        // Default filter: a "no category" entry plus every passed category, all flagged isHidden,
        // which getSelectedCategories treats as selected. With 3 categories that is 4 selected and
        // the dialog shows "all"; with none, only the "no category" entry, whose name is shown.
        if (searchFilter == null) {
            ArrayList<PurchaseCategory> categoryList = new ArrayList<>();
            categoryList.add(new PurchaseCategory(getString(R.string.window_receipts_search_filter_no_category)));
            categoryList.addAll(categories);
            for (int i = 0; i < categoryList.size(); i++) {
                categoryList.get(i).isHidden = true;
            }
            searchFilter = new SearchFilter(false, categoryList, 4, null, null);
        }

        // With no results the list stays hidden and the search field is expanded for typing; with
        // results the field only requests focus.
        emptyInfoView.setVisibility(View.GONE);
        if (receipts.isEmpty()) {
            receiptsListView.setVisibility(View.GONE);
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(false);
        } else {
            searchView.setIconifiedByDefault(false);
            searchView.requestFocus();
        }
        progressOverlay.setVisibility(View.GONE);
        footerProgressBar.hideProgress();

        // Scroll position is restored last, after the adapter holds the restored rows it refers
        // to.
        if (bundle != null) {
            bundle.setClassLoader(ReceiptsSearchWindow.class.getClassLoader());
            Parcelable parcelable = bundle.getParcelable("listView");
            if (parcelable != null) receiptsListView.onRestoreInstanceState(parcelable);
        }
    }

    @Override
    public void bindViews(View view, Bundle bundle) {
        actionBar = getActionBar();

        // The drawer offset doubles as icon size: it sets the search view height and its left
        // margin.
        final int iconSize = (int) getMainActivity().getDrawerOffset();
        final int menuIconColor = ColorUtils.getColor(getMainActivity(), R.color.cello);
        searchView = new SearchView(getMainActivity(), null,
                R.style.MySearchViewStyle);
        // Width 0 with weight 1 lets the search view fill whatever space the two icons leave.
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0,
                iconSize, 1.0f);
        searchParams.setMargins(iconSize, 0, 0, 0);
        searchView.setLayoutParams(searchParams);
        searchView.setQueryHint(getString(R.string.window_receipts_search_hint));
        // Lifts SearchView's own width cap so the layout weight decides the width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText editText = searchView.findViewById(R.id.search_src_text);
        if (editText != null) editText.setTextColor(menuIconColor);

        // Removes every ImageView inside the SearchView (its built-in icons), since the search
        // icon is supplied separately.
        hideSearchIcons(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                cancelPendingSearch();

                // the search only runs 3 s after the last change of the text
                final boolean queryEmpty = TextUtils.isEmpty(newText);
                // Schedules a new search only when the text differs from submittedQuery, or when
                // the field was emptied after a non-empty search; e.g. retyping "milk" after
                // searching "milk" schedules nothing.
                if ((!queryEmpty && !newText.equals(submittedQuery)) ||
                        (queryEmpty && !TextUtils.isEmpty(submittedQuery))) {
                    pendingSearch = new DelayedUpdate(ReceiptsSearchWindow.this,
                            newText, queryEmpty);
                }
                handler.postDelayed(pendingSearch, 3000);
                // Only a change between empty and non-empty text swaps the left button, and it
                // animates.
                if (queryEmpty != ReceiptsSearchWindow.this.queryEmpty) {
                    ReceiptsSearchWindow.this.queryEmpty = queryEmpty;
                    updateBackButton(false);
                }
                // Returning false leaves the default SearchView handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                submittedQuery = query;
                resetAndSearch(false);
                searchView.clearFocus();
                return false;
            }
        });
        View buttonLeft = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_search_black_24dp,
                menuIconColor);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Treats a tap as a submit of the current text: keyboard hidden, query stored,
                // list reset and searched.
                DimensionUtils.hideKeyboard(getMainActivity(), searchView);
                String query = searchView.getQuery().toString();
                searchView.setQuery(query, true);
                searchView.clearFocus();
                submittedQuery = query;
                resetAndSearch(false);
            }
        });
        View buttonRight = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_filter_list_black_24dp,
                menuIconColor);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
                DimensionUtils.hideKeyboard(getMainActivity(), searchView);
                // The dialog and all its listeners work on this copy, built category by category,
                // rather than on searchFilter itself.
                final SearchFilter filter = new SearchFilter(searchFilter);
                AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                builder.setTitle(R.string.window_receipts_search_filter_header);
                View customLayout = LayoutInflater.from(getMainActivity())
                        .inflate(R.layout.receipts_search_filter_layout, null);
                CheckBox warrantyCheckBox = customLayout.findViewById(R.id.filterWarrantyCheckBox);
                View warrantyTextLayout = customLayout.findViewById(R.id.filterWarrantyName);
                TextView dateTextView = customLayout.findViewById(R.id.filterDateName);
                View dateLayout = customLayout.findViewById(R.id.filterDateLayout);
                TextView categoryTextView = customLayout.findViewById(R.id.filterCategoriesName);
                View categoriesLayout = customLayout.findViewById(R.id.filterCategoriesLayout);

                warrantyCheckBox.setChecked(filter.warrantyOnly);
                warrantyCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(ReceiptsSearchWindow.this, filter));

                warrantyTextLayout.setOnClickListener(new WarrantyToggleListener(ReceiptsSearchWindow.this,
                        warrantyCheckBox, filter));

                // Zero-based date index labels: 0 week, 1 month, 2 year, 3 all; the same indices
                // select the date bounds in requestReceipts.
                switch (EnumTables.toZeroBased(filter.dateFilter)) {
                    case 0:
                        dateTextView.setText(R.string.window_receipts_search_filter_date_week);
                        break;
                    case 1:
                        dateTextView.setText(R.string.window_receipts_search_filter_date_month);
                        break;
                    case 2:
                        dateTextView.setText(R.string.window_receipts_search_filter_date_year);
                        break;
                    case 3:
                        dateTextView.setText(R.string.window_receipts_search_filter_date_all);
                        break;
                }
                dateLayout.setOnClickListener(new SearchDateClickListener(ReceiptsSearchWindow.this, filter, dateTextView));

                // Label is "none" for no selection, the category's name for exactly one, and "all"
                // for two or more.
                ArrayList<PurchaseCategory> selectedCategories = SearchFilter.getSelectedCategories(filter);
                if (selectedCategories.isEmpty()) {
                    categoryTextView.setText(R.string.window_receipts_search_filter_category_none);
                } else if (selectedCategories.size() == 1) {
                    categoryTextView.setText(selectedCategories.get(0).name);
                } else {
                    categoryTextView.setText(R.string.window_receipts_search_filter_category_all);
                }
                categoriesLayout.setOnClickListener(new CategoryMenuClickListener(ReceiptsSearchWindow.this, filter, categoryTextView));
                builder.setView(customLayout);
                builder.setPositiveButton(R.string.window_receipts_search_filter_confirm,
                        new FilterDialogApplyListener(ReceiptsSearchWindow.this, filter));
                builder.setNegativeButton(R.string.window_receipts_search_filter_cancel,
                        new ReceiptsFilterCancelClickListener(ReceiptsSearchWindow.this));
                builder.create().show();
            }
        });


        // Views are added in this order: search field, search icon, filter icon.
        getActionBar().addRightView(searchView);
        getActionBar().addRightView(buttonLeft);
        getActionBar().addRightView(buttonRight);
    }

    @Override
    public void onUserVisible() {
    }

    @Override
    public boolean togglePanel(boolean show) {
        if (getMainActivity() != null) {
            if (show) {
                return super.togglePanel(true);
            } else if (!queryEmpty && getActionBar() != null) {
                if (getActionBar().getLeftButtonAction().ordinal() != 1) {
                    return false;
                }
                // Clears field, submitted query and results without starting a new search, and
                // returns true to mark the close as handled.
                searchView.setQuery("", true);
                submittedQuery = "";
                queryEmpty = true;
                clearResults();
                return true;
            }
        }
        return false;
    }

    @Override
    public void releaseViews() {
        cancelPendingSearch();
        DimensionUtils.hideKeyboard(getMainActivity(), searchView);
        nextRequest = null;
    }

    /**
     * Starts a search from scratch: cancels the typing timer, restarts paging, leaves cache mode,
     * empties and hides the list, then requests the first page.
     */
    public final void resetAndSearch(boolean instant) {
        cancelPendingSearch();
        pagesCounter.reset();
        cacheMode = false;

        receiptsListView.setVisibility(View.GONE);
        emptyInfoView.setVisibility(View.GONE);
        receipts.clear();
        adapter.notifyDataSetChanged();

        requestReceipts(instant);
    }

    /**
     * Same reset as resetAndSearch, but sends no request and leaves any scheduled typing search
     * alone.
     */
    public final void clearResults() {
        pagesCounter.reset();
        cacheMode = false;
        receiptsListView.setVisibility(View.GONE);
        receipts.clear();
        adapter.notifyDataSetChanged();
        emptyInfoView.setVisibility(View.GONE);
    }

    public final void requestReceipts(boolean instant) {
        // The page size is sent as the last argument of searchReceipts.
        int limit = cacheMode ? 4 : 5;
        String query = submittedQuery, folderName = folder == null ? null : folder.name;
        boolean warranty = searchFilter.warrantyOnly;

        int filter = searchFilter.dateFilter;
        // Calendar built with milliseconds and seconds passed as 0; minutes and hours are then
        // zeroed, giving today's midnight.
        Calendar startDate = CalendarUtils.createCalendar(Calendar.MILLISECOND, 0,
                Calendar.SECOND, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.HOUR_OF_DAY, 0);

        // Start bound by date index. Week: today minus 6 days, so on the 10th it is the 4th at
        // 00:00, a seven-day span with today. Month: the 1st of this month. Year: 1 January.
        switch (EnumTables.toZeroBased(filter)) {
            case 0:
                startDate.add(Calendar.DAY_OF_YEAR, -6);
                break;
            case 1:
                startDate.set(Calendar.DATE, 1);
                break;
            case 2:
                startDate.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                // Any other index leaves the start unbounded (null).
                startDate = null;
        }
        String startAsString = startDate == null ? null : formatDate(startDate);

        filter = searchFilter.dateFilter;
        Calendar endDate = CalendarUtils.createCalendar(Calendar.MILLISECOND, 0,
                Calendar.SECOND, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.HOUR_OF_DAY, 0);

        // End bound is always the last millisecond of a period starting from today's midnight.
        switch (EnumTables.toZeroBased(filter)) {
            case 0:
                endDate.add(Calendar.DAY_OF_YEAR, 1);
                // Week: midnight of tomorrow minus 1 ms, i.e. today 23:59:59.999.
                endDate.add(Calendar.MILLISECOND, -1);
                break;
            case 1:
                // Month: on 31 January, adding a month gives 28 or 29 February, day 1 gives 1
                // February, minus 1 ms gives 31 January 23:59:59.999, the month's last moment.
                endDate.add(Calendar.MONTH, 1);
                endDate.set(Calendar.DATE, 1);
                endDate.add(Calendar.MILLISECOND, -1);
                break;
            case 2:
                // Year: next year's 1 January minus 1 ms, i.e. 31 December 23:59:59.999 of this
                // year.
                endDate.add(Calendar.YEAR, 1);
                endDate.set(Calendar.DAY_OF_YEAR, 1);
                endDate.add(Calendar.MILLISECOND, -1);
                break;
            default:
                endDate = null;
        }
        // The format has no milliseconds, so an end bound is sent as e.g. "…-12-31 23:59:59".
        String endAsString = endDate == null ? null : formatDate(endDate);

        // Categories flagged isHidden are the ones sent as the category filter.
        ArrayList<PurchaseCategory> categories = SearchFilter.getSelectedCategories(searchFilter);
        String order = searchFilter.sortField, direction = searchFilter.sortOrder;
        searchFilter.toString();

        ApiRequest request = ApiRequests.searchReceipts(query, folderName, warranty,
                categories, null, startAsString, endAsString, order, direction,
                pagesCounter.limit, pagesCounter.attempts, limit);

        // With a request in flight, the new one is stored in nextRequest and the running one is
        // cancelled instead of starting a second concurrent request.
        if (pendingRequest != null) {
            nextRequest = request;
            getMainActivity().requestQueue.cancelTask(pendingRequest);
        } else {
            pendingRequest = request;
            startRequest(instant, request);
        }
    }

    public final void startRequest(boolean instant, ApiRequest request) {
        loading = true;
        // An instant load shows no overlay or footer spinner; the refresh path passes true while
        // the swipe layout shows its own indicator. Otherwise the full overlay appears for an
        // empty list and the footer spinner for a following page.
        if (!instant) {
            if (receipts.isEmpty()) {
                progressOverlay.setVisibility(View.VISIBLE);
            } else {
                footerProgressBar.showProgress();
            }
        }
        getMainActivity().requestQueue.executeAsync(request, new ReceiptsSearchCallback(this, this));
    }

    /**
     * US locale keeps the digits ASCII whatever the device language; any formatting exception
     * yields an empty string.
     */
    public final String formatDate(Calendar date) {
        try {
            return new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US).format(date.getTime());
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unschedules the delayed typing search, if any, and clears the reference so a new one can be
     * posted.
     */
    public final void cancelPendingSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("submittedQuery", submittedQuery);
        outState.putSerializable("LARGE_DATA_filesArray", receipts);
        outState.putParcelable("pagesCounter", pagesCounter);
        outState.putBoolean("isCache", cacheMode);
        outState.putParcelable("listView", receiptsListView.onSaveInstanceState());
        outState.putSerializable("searchFilter", searchFilter);
        super.onSaveInstanceState(outState);
    }

    /**
     * BACK when the query is empty, CANCEL otherwise; instant sets it directly, else with
     * animation.
     */
    public final void updateBackButton(boolean instant) {
        MyActionBar.LeftButtonAction target;
        if (queryEmpty) {
            target = MyActionBar.LeftButtonAction.BACK;
            if (instant)
                actionBar.setBaseLeftButtonAction(target);
            else
                actionBar.setBaseLeftButtonActionWithAnim(target);
        } else {
            target = MyActionBar.LeftButtonAction.CANCEL;
            if (instant) {
                actionBar.setBaseLeftButtonAction(target);
            } else {
                actionBar.setBaseLeftButtonActionWithAnim(target);
            }
        }
    }

    /**
     * Asks for the next page only while nothing is loading, pages remain and the window is still
     * attached to an activity.
     */
    public LoadMoreListener pagingListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!loading && !pagesCounter.exhausted && getMainActivity() != null) {
                requestReceipts(false);
            }
        }
    };

    /**
     * A refresh while loading is refused by stopping the spinner at once; otherwise the search
     * restarts without the overlay.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!loading) resetAndSearch(true);
            else refreshLayout.setRefreshing(false);
        }
    };

    /**
     * A tap opens the receipt's details window with the file as argument; long press is not
     * consumed and the action callback does nothing.
     */
    public ReceiptsFolderAdapter.FileActionListener itemClickListener =
            new ReceiptsFolderAdapter.FileActionListener() {
                @Override
                public boolean onFileLongClick(View view, StorageFile file) {
                    return false;
                }

                @Override
                public void onFileClick(View view, StorageFile file) {
                    ReceiptDetailsFragment receiptDetailsFragment = new ReceiptDetailsFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("file", file);
                    receiptDetailsFragment.setArguments(args);
                    getMainActivity().showWindow(receiptDetailsFragment, true);
                }

                @Override
                public void onFileAction(View view, StorageFile file) {
                }
            };

    /**
     * Walks the view tree depth-first; every ImageView found gets zero size and is hidden, every
     * nested ViewGroup is searched too.
     */
    public final void hideSearchIcons(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                hideSearchIcons((ViewGroup) viewGroup.getChildAt(i));
            } else if (viewGroup.getChildAt(i) instanceof ImageView) {
                viewGroup.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(0, 0)
                );
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends a load: clears pendingRequest so the next requestReceipts starts directly, resets
     * loading and hides both progress indicators.
     */
    public static void finishLoading(ReceiptsSearchWindow self) {
        self.pendingRequest = null;
        self.loading = false;
        self.progressOverlay.setVisibility(View.GONE);
        self.footerProgressBar.hideProgress();
    }

    /**
     * The refresh spinner is stopped only when no load is still running.
     */
    public static void stopRefreshing(ReceiptsSearchWindow self) {
        if (!self.loading) {
            self.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Parses each JSON object into a StorageFile; entries that fail to parse are skipped silently.
     */
    public static void appendReceipts(ReceiptsSearchWindow self, JSONArray list) {
        int i;
        StorageFile file;
        ArrayList<StorageFile> newReceipts = new ArrayList<>();
        if (list != null) {
            for (i = 0; i < list.length(); i++) {
                try {
                    file = new StorageFile(list.getJSONObject(i));
                    newReceipts.add(file);
                } catch (Exception ignored) {
                }
            }
        }
        // A page with no usable entries marks paging exhausted and collapses the footer; otherwise
        // attempts advance for the next page. E.g. a first search returning [] leaves receipts
        // empty, so the list hides and the empty-info view shows.
        if (newReceipts.isEmpty()) {
            self.pagesCounter.exhausted = true;
            self.footerProgressBar.collapse();
        } else {
            self.pagesCounter.incrementAttempts();
        }
        self.receipts.addAll(newReceipts);
        if (!self.receipts.isEmpty()) {
            self.receiptsListView.setVisibility(View.VISIBLE);
            self.adapter.notifyDataSetChanged();
        } else {
            self.receiptsListView.setVisibility(View.GONE);
            self.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serializable so it can be saved in the bundle; isHidden on a category means it is selected.
     */
    public static class SearchFilter implements Serializable {
        public boolean warrantyOnly;
        public int dateFilter;
        public ArrayList<PurchaseCategory> categories;
        public String sortField, sortOrder;

        public SearchFilter(boolean warrantyOnly, ArrayList<PurchaseCategory> categories, int dateFilter, String sortField, String sortOrder) {
            this.warrantyOnly = warrantyOnly;
            this.categories = categories;
            this.dateFilter = dateFilter;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        /**
         * Copy constructor: each category is duplicated through PurchaseCategory's copy
         * constructor, so changing the copy's flags leaves the source's categories untouched.
         */
        public SearchFilter(SearchFilter filter) {
            this.warrantyOnly = filter.warrantyOnly;
            categories = new ArrayList<>();
            for (int i = 0; i < filter.categories.size(); i++)
                categories.add(new PurchaseCategory(filter.categories.get(i)));
            this.dateFilter = filter.dateFilter;
            this.sortField = filter.sortField;
            this.sortOrder = filter.sortOrder;
        }

        public static ArrayList<PurchaseCategory> getSelectedCategories(SearchFilter filter) {
            ArrayList<PurchaseCategory> selectedCategories = new ArrayList<>();
            for (int i = 0; i < filter.categories.size(); i++)
                if (filter.categories.get(i).isHidden)
                    selectedCategories.add(filter.categories.get(i));
            return selectedCategories;
        }

        @Override
        public String toString() {
            String result =
                    "| W: " + warrantyOnly +
                            " | D: " + EnumTables.dateFilterName(dateFilter) +
                            " | S: " + sortField +
                            " | O: " + sortOrder + " | C: [";
            int number = 0;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).isHidden) {
                    if (number != 0) result += ", ";
                    result += categories.get(i).categoryId;
                    number += 1;
                }
            }
            result += "] |";
            return result;
        }

    }
}
