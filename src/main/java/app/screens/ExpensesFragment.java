/*
 * Displays archived expense rows in a RecyclerView with swipe-to-refresh, a footer progress bar
 * for paging, a sticky date header and load-more when scrolling stops at the end. The owner
 * supplies rows through setItems and drives the indicators with showLoadingIndicator, finishLoad
 * and onAllPagesLoaded. Listener fields must be assigned before onCreateView, because the click
 * listeners and refreshListener are read once there, while loadMoreListener is read at each scroll
 * stop. scrollCallbacks locates rows marked isFake as section headers and keeps dateView labelled
 * and offset to match. The scroll position and dataLoaded are kept across recreation, either from
 * the arguments bundle or from the saved state.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.ArchivedExpenseRow;
import app.ui.ReceiptFolderAdapter;
import app.util.StickyHeaderTracker;
import app.util.LoadMoreListener;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class ExpensesFragment extends Fragment implements OverlayCallbacks {

    /**
     * Shared with the adapter by setItems; may be null until setItems is called, and every reader
     * checks for that.
     */
    public ArrayList<ArchivedExpenseRow> items;
    /**
     * True once onAllPagesLoaded has run; it lets setItems show the empty message, collapses the
     * footer on creation and is saved in the instance state.
     */
    public boolean dataLoaded;

    public View dataContainer;
    public View windowProgress;
    public TextView emptyInfo;
    public TextView dateView;
    public CollapsingProgressBar footerProgress;

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public ReceiptFolderAdapter adapter;
    /**
     * Copied into the adapter in onCreateView, so a value assigned later does not reach an
     * existing adapter.
     */
    public ReceiptFolderAdapter.SelectionListener expenseClickListener;
    public ReceiptFolderAdapter.ActionListener expenseLongClickListener;

    /**
     * Attached to swipeRefresh in onCreateView and not read again afterwards.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Read at every idle scroll that reaches the end, so it may be assigned at any time; null
     * disables load-more.
     */
    public LoadMoreListener loadMoreListener;

    /**
     * Natural height of dateView, measured in onCreateView and used to offset it in
     * onStickyOffset.
     */
    public int headerHeight;

    /**
     * Used by the scroll listener in onCreateView; each callback checks for null fields, because
     * scrolling can start before setItems supplies rows.
     */
    public StickyHeaderTracker scrollCallbacks = new StickyHeaderTracker() {
        @Override
        public int getLastVisiblePosition() {
            // Reports the first visible adapter position, or -1 before the layout manager exists.
            return layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
        }

        @Override
        public int getVisibleCount() {
            // Reports the adapter's header count, or 0 before the adapter exists.
            return adapter != null ? adapter.getHeaderCount() : 0;
        }

        @Override
        public Object headerForPosition(int position) {
            // Out-of-range positions and a missing list give null rather than throwing.
            if (items == null || position >= items.size() || position < 0) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public void onHeaderChanged(Object headerObject) {
            if (dateView != null && adapter != null && headerObject instanceof ArchivedExpenseRow) {
                // Ignores anything that is not an ArchivedExpenseRow, so a null from
                // headerForPosition leaves the label unchanged.
                dateView.setText(adapter.getDateLabel((ArchivedExpenseRow) headerObject));
            }
        }

        @Override
        public int findHeaderPosition(int currentFirst) {
            if (items == null) {
                return -1;
            }
            // Scans forward from currentFirst, clamped to 0, for the next isFake row; with rows
            // [fake, a, b, fake, c] and currentFirst 1 it returns 3, and -1 when none follows.
            if (currentFirst < 0) {
                currentFirst = 0;
            }
            for (int i = currentFirst; i < items.size(); i++) {
                if (items.get(i).isFake) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int findPreviousHeader(int currentFirst) {
            if (items == null) {
                return -1;
            }
            // Scans backward from currentFirst, clamped to the last index, for the nearest isFake
            // row; in the same rows, 2 gives 0. An empty list makes the start -1, so -1 is
            // returned.
            if (currentFirst >= items.size()) {
                currentFirst = items.size() -1;
            }
            for (int i = currentFirst; i >= 0; i--) {
                if (items.get(i).isFake) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onStickyOffset(float y, boolean sticky) {
            if (dataContainer != null) {
                // A sticky header with a positive offset hides dateView's container; otherwise it
                // is shown.
                boolean hideData = sticky && !Float.isNaN(y) && y > 0;
                int visibility = hideData ? View.GONE : View.VISIBLE;
                if (visibility != dataContainer.getVisibility()) {
                    dataContainer.setVisibility(visibility);
                }
                float value = 0;
                // Only a non-sticky offset strictly between 0 and headerHeight moves it; with
                // headerHeight 40 and y 10 the container moves to -30, and any other case resets
                // it to 0.
                if (!sticky && !Float.isNaN(y) && y < headerHeight && y > 0) {
                    value = y - headerHeight;
                }
                dataContainer.setTranslationY(value);
            }
        }
    };

    /**
     * Sets the list of expenses
     * @param items list of expenses
     */
    public void setItems(ArrayList<ArchivedExpenseRow> items) {
        this.items = items;
        if (adapter != null) {
            // The adapter gets the same list object, so later changes to it only show after
            // notifyDataSetChanged.
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
        // show empty info
        if (emptyInfo != null && this.items != null && this.items.isEmpty() && dataLoaded) {
            // Only turned on here, and only after all pages have loaded; hideEmptyInfo turns it
            // off.
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets editable ability of adapter
     */
    public void setRemoveMode(boolean editable) {
        if (adapter != null) {
            // Only stored on the adapter; the list is not redrawn until something calls
            // notifyDataSetChanged.
            adapter.showRemoveIcon = editable;
        }
    }

    /**
     * Sets selectable ability of adapter
     */
    public void setRestoreMode(boolean selectable) {
        if (adapter != null) {
            // Like setRemoveMode, nothing is redrawn here.
            adapter.showRestoreIcon = selectable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipts_archive_expenses, container, false);
        recyclerView = view.findViewById(R.id.expensesRecyclerView);
        windowProgress = view.findViewById(R.id.windowProgressBar);
        emptyInfo = view.findViewById(R.id.expensesEmptyListInfo);
        swipeRefresh = view.findViewById(R.id.expensesSwipeRefreshLayout);
        dataContainer = view.findViewById(R.id.dataContainer);
        dateView = dataContainer.findViewById(R.id.dateView);
        layoutManager = new LinearLayoutManager(getMainActivity());

        // items may still be null here; setItems later gives the adapter the list.
        adapter = new ReceiptFolderAdapter(getMainActivity(), items, false, false);
        // The listener fields are read once here, which is why they must be set before the view is
        // created.
        adapter.selectionListener = expenseClickListener;
        adapter.actionListener = expenseLongClickListener;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        LayoutInflater loadMoreInflater = LayoutInflater.from(getMainActivity());
        footerProgress = (CollapsingProgressBar) loadMoreInflater.inflate(R.layout.list_progress_footer_white_ex, recyclerView, false);

        if (adapter.getFooterCount() < 99) {
            adapter.footerViews.add(footerProgress);
        }

        // refresh data
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // state passed in the arguments
        Bundle bundle = getArguments();
        // State can also come from the arguments under "savedInstanceState"; when present it takes
        // precedence over the system saved state, and only this path restores the scroll position.
        Bundle restoreData = null;
        if (bundle != null) {
            restoreData = bundle.getParcelable("savedInstanceState");
        }

        windowProgress.setVisibility(View.GONE);
        footerProgress.hideProgress();

        // Exact screen width and unbounded height give dateView's natural single-layout height,
        // stored as headerHeight for onStickyOffset.
        final int maxW = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        final int maxH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(maxW, maxH);
        headerHeight = dateView.getMeasuredHeight();
        // add scroll callbacks
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load-more fires only once scrolling stops
                // with the last child at or past the final adapter position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load-more fires only when the last attached child's adapter position is the
                    // final index or beyond; with 21 items, a last child at 20 triggers it and 19
                    // does not.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View view = recyclerView.getChildAt(recyclerView.getChildCount()-1);
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position >= adapter.getItemCount()-1) {
                        if (loadMoreListener != null) {
                            loadMoreListener.call();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step recomputes the sticky header through scrollCallbacks.
                scrollCallbacks.updateStickyHeader(recyclerView);
            }
        });
        // Hidden but keeping its space until the sticky header logic shows it.
        dataContainer.setVisibility(View.INVISIBLE);
        // Restore data
        if (restoreData != null) {
            dataLoaded = restoreData.getBoolean("dataLoaded");
            Parcelable scrollPosition = restoreData.getParcelable("listView");
            if (scrollPosition != null) {
                layoutManager.onRestoreInstanceState(scrollPosition);
            }
        } else if (savedInstanceState != null) {
            // Restore state
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }
        // indicator
        if (dataLoaded) {
            // With all pages loaded the footer starts collapsed; otherwise its progress is only
            // hidden, so it can show again for the next page.
            footerProgress.collapse();
        } else {
            footerProgress.hideProgress();
        }
        return view;
    }

    public ArrayList<ArchivedExpenseRow> getSelectedItems() {
        // Without an adapter an empty new list is returned, never null.
        if (adapter != null) {
            ArrayList<ArchivedExpenseRow> selected = new ArrayList<>();
            // A row counts as selected when its flagged field is set; the result is taken through
            // getItemAt with the same index.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).flagged) {
                    selected.add(adapter.getItemAt(i));
                }
            }
            return selected;
        }
        return new ArrayList<>();
    }

    public boolean isRemoveMode() {
        return adapter != null && adapter.showRemoveIcon;
    }

    public boolean isRestoreMode() {
        return adapter != null && adapter.showRestoreIcon;
    }

    public boolean isSelectionMode() {
        return adapter != null && adapter.selectionMode;
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // With no rows the date header has no day to show, so it is hidden.
        if (dataContainer != null && (items == null || items.isEmpty())) {
            dataContainer.setVisibility(View.GONE);
        }
    }

    public void hideEmptyInfo() {
        if (emptyInfo != null) {
            emptyInfo.setVisibility(View.GONE);
        }
    }

    public void finishLoad() {
        // Hides both the full-screen and the footer progress, whichever was shown.
        if (windowProgress != null) {
            windowProgress.setVisibility(View.GONE);
        }
        if (footerProgress != null) {
            footerProgress.hideProgress();
        }
    }

    public void onAllPagesLoaded() {
        if (footerProgress != null) {
            // Collapsing the footer ends paging; dataLoaded then allows the empty message and is
            // saved.
            footerProgress.collapse();
        }
        dataLoaded = true;
    }

    public void showLoadingIndicator() {
        // An empty list gets the full-screen progress; once rows exist, progress shows in the
        // footer below them.
        if (items == null || items.isEmpty()) {
            if (windowProgress != null) {
                windowProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (footerProgress != null) {
                footerProgress.showProgress();
            }
        }
    }

    @Override
    public void onShow() {
        if (emptyInfo != null) {
            // Showing the overlay shows the empty message and hides the date header regardless of
            // the current rows.
            emptyInfo.setVisibility(View.VISIBLE);
        }
        if (dataContainer != null) {
            dataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide() {
        if (swipeRefresh != null) {
            // Stops any running pull spinner when the overlay hides.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // layoutManager is dereferenced without a check, so this relies on onCreateView having
        // run.
        Parcelable listView = layoutManager.onSaveInstanceState();
        outState.putParcelable("listView", listView);
        outState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public MainActivity getMainActivity() {
        // Returns null when the fragment is detached or hosted elsewhere; onCreateView
        // dereferences the result, so it needs a MainActivity host.
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        return null;
    }
}
