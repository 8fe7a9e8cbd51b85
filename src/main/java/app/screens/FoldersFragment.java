/*
 * Shows archived folder rows in a RecyclerView with pull-to-refresh, a progress footer and a
 * sticky date header (dataContainer/dateView). The anonymous StickyHeaderTracker finds header rows
 * by their isFake flag and moves or hides the header as the list scrolls. Rows come in through
 * setItems, and the load-state calls run in the order showLoadingIndicator, finishLoad, then
 * onAllPagesLoaded once the last page has arrived. dataLoaded is kept across recreation and
 * decides whether the footer collapses and whether an empty list shows the empty-info view.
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

import app.model.ArchivedFolderRow;
import app.ui.ArchivedFolderAdapter;
import app.util.Callback;
import app.util.StickyHeaderTracker;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class FoldersFragment extends Fragment implements OverlayCallbacks {

    /**
     * Measured height of dateView in onCreateView; onStickyOffset uses it as the distance over
     * which the header slides.
     */
    public int headerHeight;
    public TextView emptyInfoView, dateView;

    /**
     * These three listeners are copied into the adapter and refresh layout only in onCreateView,
     * so they must be set before the view is created.
     */
    public ArchivedFolderAdapter.ItemListener onLoadMoreTrigger;
    public ArchivedFolderAdapter.SelectionListener itemClickListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public View progressBar, dataContainer;
    public CollapsingProgressBar footerProgress;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Read at scroll time, so unlike the listeners above it can be set or changed at any point.
     */
    public Callback loadMoreListener;

    public LinearLayoutManager layoutManager;
    public ArchivedFolderAdapter adapter;
    public ArrayList<ArchivedFolderRow> items;
    public boolean dataLoaded;

    public StickyHeaderTracker scrollCallback = new StickyHeaderTracker() {
        @Override
        public int findHeaderPosition(int after) {
            if (items == null)
                return -1;
            if (after < 0)
                after = 0;
            for (int i = after; i < items.size(); i++)
                if (items.get(i).isFake)
                    return i;
            return -1;
        }

        @Override
        public int findPreviousHeader(int before) {
            if (items == null)
                return -1;
            if (before >= items.size())
                before = items.size() - 1;
            for (int i = before; i >= 0; i--)
                if (items.get(i).isFake)
                    return i;
            return -1;
        }

        @Override
        public int getLastVisiblePosition() {
            return layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
        }

        @Override
        public int getVisibleCount() {
            return adapter != null ? adapter.getHeaderCount() : 0;
        }

        @Override
        public void onStickyOffset(float offset, boolean outOfRange) {
            if (dataContainer != null) {
                // The header is removed (GONE) only when it is out of range and the offset is a
                // positive number; a NaN or non-positive offset keeps it visible.
                boolean isHidden = outOfRange && !Float.isNaN(offset) && offset > 0;
                int headerVisibility = isHidden ? View.GONE : View.VISIBLE;
                if (headerVisibility != dataContainer.getVisibility())
                    dataContainer.setVisibility(headerVisibility);
                float translation = 0f;
                // While the next header pushes in, the bar moves up by headerHeight minus offset.
                // For example, headerHeight 48 and offset 20 give a translation of -28; any other
                // case resets it to 0.
                if (!outOfRange && !Float.isNaN(offset) && offset < headerHeight && offset > 0)
                    translation = offset - headerHeight;
                dataContainer.setTranslationY(translation);
            }
        }

        @Override
        public void onHeaderChanged(Object headerObject) {
            if (dateView == null || adapter == null)
                return;
            if (headerObject instanceof ArchivedFolderRow)
                dateView.setText(adapter.formatDate((ArchivedFolderRow) headerObject));
        }

        @Override
        public Object headerForPosition(int index) {
            return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
        }
    };

    public void setItems(ArrayList<ArchivedFolderRow> items) {
        // The field is replaced even without an adapter, so a list set before onCreateView is
        // handed to the adapter when it is built.
        this.items = items;
        if (adapter != null) {
            adapter.folders = items;
            adapter.notifyDataSetChanged();
        }
        // This method only ever shows the empty-info view, and only once dataLoaded is set;
        // hideEmptyInfo is what hides it.
        if (emptyInfoView != null && this.items != null && this.items.isEmpty() && dataLoaded)
            emptyInfoView.setVisibility(View.VISIBLE);
    }

    public void setRemoveMode(boolean mode) {
        // Only the flag is changed; no notifyDataSetChanged is issued here.
        if (adapter != null)
            adapter.showRemoveIcon = mode;
    }

    public void setRestoreMode(boolean expanded) {
        // Only the flag is changed; no notifyDataSetChanged is issued here.
        if (adapter != null)
            adapter.showRestoreIcon = expanded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipts_archive_folders, container, false);
        recyclerView = view.findViewById(R.id.foldersRecyclerView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyInfoView = view.findViewById(R.id.foldersEmptyListInfo);
        refreshLayout = view.findViewById(R.id.foldersSwipeRefreshLayout);
        dataContainer = view.findViewById(R.id.dataContainer);
        dateView = dataContainer.findViewById(R.id.dateView);

        layoutManager = new LinearLayoutManager(getMainActivity());
        // items may still be null here; setItems replaces adapter.folders later.
        adapter = new ArchivedFolderAdapter(getMainActivity(), items, false, false);
        adapter.itemListener = onLoadMoreTrigger;
        adapter.selectionListener = itemClickListener;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        LayoutInflater footerInflater = LayoutInflater.from(getMainActivity());
        footerProgress = (CollapsingProgressBar) footerInflater.inflate(R.layout.list_progress_footer_white_ex, recyclerView, false);
        // The footer is added only while the adapter has fewer than 99 footers.
        if (adapter.getFooterCount() < 99)
            adapter.footers.add(footerProgress);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        Bundle bundle = getArguments();
        // A bundle nested under "savedInstanceState" in the arguments takes priority over the
        // savedInstanceState parameter further down.
        if (bundle != null) {
            bundle = bundle.getParcelable("savedInstanceState");
        }

        progressBar.setVisibility(View.GONE);
        footerProgress.hideProgress();

        // Measures the date bar at the exact screen width with unspecified height, so headerHeight
        // is known before the first layout pass.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(widthSpec, heightSpec);
        headerHeight = dateView.getMeasuredHeight();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // On idle, the last attached child is checked. With 20 rows, a last child at
                // adapter position 19 meets 19 >= 19 and triggers loading of more rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.Adapter adapter = rv.getAdapter();
                    View v = rv.getChildAt(rv.getChildCount() - 1);
                    int pos = rv.getChildAdapterPosition(v);
                    if (pos >= adapter.getItemCount() - 1) {
                        if (loadMoreListener != null)
                            loadMoreListener.call();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the sticky header in step with every scroll movement.
                scrollCallback.updateStickyHeader(recyclerView);
            }
        });

        // Starts hidden; onStickyOffset later sets it VISIBLE or GONE.
        dataContainer.setVisibility(View.INVISIBLE);

        // Only the argument bundle restores the scroll position; the savedInstanceState parameter
        // restores dataLoaded alone.
        if (bundle != null) {
            dataLoaded = bundle.getBoolean("dataLoaded");
            Parcelable listState = bundle.getParcelable("listView");
            if (listState != null)
                layoutManager.onRestoreInstanceState(listState);
        }
        else if (savedInstanceState != null) {
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }

        // After a completed load the footer collapses; otherwise it waits idle, ready to
        // show progress.
        if (dataLoaded)
            footerProgress.collapse();
        else
            footerProgress.hideProgress();

        return view;
    }

    /**
     * Flags are read from adapter.folders, but each added object comes from adapter.getFolder at
     * the same index. Without an adapter the result is an empty list.
     */
    public ArrayList<ArchivedFolderRow> getSelectedItems() {
        if (adapter != null) {
            ArrayList<ArchivedFolderRow> selected = new ArrayList<>();
            for (int i = 0; i < adapter.folders.size(); i++)
                if (adapter.folders.get(i).isSelected)
                    selected.add(adapter.getFolder(i));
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

    /**
     * Reads adapter.selectionMode, not the showRemoveIcon flag used by isRemoveMode.
     */
    public boolean isSelectionMode() {
        return adapter != null && adapter.selectionMode;
    }

    public void refreshList() {
        // Redraws all rows; the sticky date bar is hidden when there are no rows, and only
        // onStickyOffset shows it again.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (dataContainer != null && (items == null || items.isEmpty()))
            dataContainer.setVisibility(View.GONE);
    }

    public void showLoadingIndicator() {
        // An empty or missing list gets the full-window progress bar, while a list that already
        // has rows only shows the footer spinner, so those rows stay visible.
        if (items == null || items.isEmpty()) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
        else {
            if (footerProgress != null)
                footerProgress.showProgress();
        }
    }

    @Override
    public void onShow() {
        if (emptyInfoView != null)
            emptyInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs layoutManager from onCreateView, and writes the keys that onCreateView reads back.
        outState.putParcelable("listView", this.layoutManager.onSaveInstanceState());
        outState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public MainActivity getMainActivity() {
        // Returns null when the fragment is detached or hosted by another activity.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    public void hideEmptyInfo() {
        if (emptyInfoView != null)
            emptyInfoView.setVisibility(View.GONE);
    }

    public void finishLoad() {
        // Clears both loading indicators, whichever of the two showLoadingIndicator used.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (footerProgress != null)
            footerProgress.hideProgress();
    }

    public void onAllPagesLoaded() {
        // Setting dataLoaded lets a later empty setItems show the empty-info view and makes a
        // recreated view collapse the footer.
        if (footerProgress != null)
            footerProgress.collapse();
        this.dataLoaded = true;
    }
}
