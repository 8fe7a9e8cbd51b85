/*
 * A fragment page that shows shopping lists in a ListView through a ShoppingListAdapter, with a
 * footer spinner, a full-window spinner, an empty-state text and a select-all icon. The hosting
 * screen feeds it through setters. Listeners set before onCreateView are stored and copied into
 * the adapter when it is built; ones set later go straight to the adapter. An item counts as
 * checked when its archived flag is set. getShoppingLists collects those, and the select-all icon
 * compares that count with the whole list. dataLoaded is set by markNoMoreData, survives state
 * saves, and decides whether an empty list shows the empty text.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.ShoppingList;
import app.ui.BaseListAdapter;
import app.ui.ShoppingListAdapter;
import app.util.LoadMoreListener;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;

public class ShoppingListsPageFragment extends Fragment implements OverlayCallbacks {
    public static final int NO_INDEX;
    public ShoppingListAdapter.ItemCheckListener itemCheckedListener;
    /**
     * True once markNoMoreData has run or a saved bundle restored it. It collapses the footer and
     * allows the empty text in setShoppingLists.
     */
    public boolean dataLoaded;
    public TextView emptyListInfo;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * The same list object is handed to the adapter as its items. It may be null until
     * setShoppingLists is called.
     */
    public ArrayList<ShoppingList> shoppingLists;
    public ListView shoppingListsListView;
    public ShoppingListAdapter adapter;
    public View windowProgressBar;
    public CollapsingProgressBar footerProgressBar;
    public ShoppingListAdapter.SelectionTracker selectionListener;
    /**
     * Read from the fragment arguments. It picks the empty-state text and the ConfettiDrawable
     * variant.
     */
    public boolean useSimpleEmptyInfo;
    public LoadMoreListener loadMoreListener;
    public ImageView selectAllView;
    public View selectAllContainer;
    public int checkedColor;
    public int uncheckedColor;

    static {
         NO_INDEX = 0;
    }

    /**
     * Safe to call before or after onCreateView: the field is copied into the adapter when
     * onCreateView builds it, and pushed directly once the adapter exists.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if (this.adapter == null) {
            return;
        }
        this.adapter.loadMoreCallback = loadMoreListener;
    }

    /**
     * The icon shows the checked colour when the number of archived-flag items equals the list
     * size. For example, 3 of 3 gives checked and 2 of 3 gives unchecked; an empty list gives 0 ==
     * 0, so checked. Does nothing while the list is null or before the view exists.
     */
    public final void updateSelectAllIcon() {
        if (this.shoppingLists != null) {
            boolean allChecked = getShoppingLists().size() == this.shoppingLists.size();
            if (this.selectAllView != null) {
                this.selectAllView.setColorFilter(allChecked ? this.checkedColor : this.uncheckedColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle listData;
        View view = inflater.inflate(R.layout.fragment_shopping_lists, container, false);
        this.shoppingListsListView = (ListView) view.findViewById(R.id.shoppingListsListView);
        this.windowProgressBar = view.findViewById(R.id.windowProgressBar);
        this.emptyListInfo = (TextView) view.findViewById(R.id.shoppingListsEmptyListInfo);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.shoppingListsSwipeRefreshLayout);
        this.selectAllView = (ImageView) view.findViewById(R.id.shoppingListsSelectAllView);
        this.selectAllContainer = view.findViewById(R.id.shoppingListsSelectAllContainer);
        this.footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null).inflate(R.layout.list_progress_footer_white_ex, (ViewGroup) this.shoppingListsListView, false);
        // The footer is added before setAdapter below, which older platform versions require for
        // ListView footers.
        this.shoppingListsListView.addFooterView(this.footerProgressBar);
        // This may pass a null listener if none has been set yet; setOnRefreshListener installs
        // one later.
        this.swipeRefreshLayout.setOnRefreshListener(this.refreshListener);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        this.checkedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        this.uncheckedColor = ColorUtils.getColor(getContext(), R.color.gray_250);
        Bundle args = getArguments();
        if (args != null) {
            listData = (Bundle) args.getParcelable("savedInstanceState");
            this.useSimpleEmptyInfo = args.getBoolean("useSimpleEmptyInfo");
        } else {
            listData = null;
        }
        // Both spinners start hidden; showProgress later reveals the right one.
        this.windowProgressBar.setVisibility(View.GONE);
        this.footerProgressBar.hideProgress();
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        // Built with the current shoppingLists, which may still be null; setShoppingLists swaps in
        // the real items later.
        this.adapter = new ShoppingListAdapter(mainActivity, this.shoppingLists, false, false);
        this.adapter.loadMoreCallback = this.loadMoreListener;
        this.adapter.selectionTracker = this.selectionListener;
        // Each check change refreshes the select-all icon before forwarding to the host's
        // listener, if any.
        this.adapter.checkListener = new ShoppingListAdapter.ItemCheckListener() {
            @Override // app.ui.ShoppingListAdapter.ItemCheckListener
            public void onItemChecked(int index, boolean checked) {
                ShoppingListsPageFragment.this.updateSelectAllIcon();
                if (ShoppingListsPageFragment.this.itemCheckedListener != null) {
                    ShoppingListsPageFragment.this.itemCheckedListener.onItemChecked(index, checked);
                }
            }
        };
        // The adapter holds this listener and is itself set as the list's scroll listener further
        // below.
        this.adapter.scrollListener = new AbsListView.OnScrollListener() {
            @Override // android.widget.AbsListView.OnScrollListener
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is visible with its top
                // exactly at y 0. Scrolled down, or a first row whose top is at -12, leaves top
                // non-zero and disables it. An empty list keeps the -1 default, so it is disabled
                // too.
                float top = -1.0f;
                if (firstVisibleItem == 0 && absListView.getChildAt(0) != null) {
                    top = absListView.getChildAt(0).getY();
                }
                ShoppingListsPageFragment.this.swipeRefreshLayout.setEnabled(top == 0.0f);
            }

            @Override // android.widget.AbsListView.OnScrollListener
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
        };
        this.selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ShoppingListsPageFragment.this.shoppingLists != null) {
                    // Passes true unless every item is already checked. For example, 2 of 5
                    // checked gives 2 != 5, so all are checked; 5 of 5 passes false.
                    ShoppingListsPageFragment.this.selectAll(ShoppingListsPageFragment.this.getShoppingLists().size() != ShoppingListsPageFragment.this.shoppingLists.size());
                }
            }
        });
        if (this.useSimpleEmptyInfo) {
            this.emptyListInfo.setText(R.string.window_shopping_lists_empty_list_info_close);
        } else {
            this.emptyListInfo.setText(R.string.window_shopping_lists_empty_list_info_open);
        }
        // Hidden until updateSelectAllVisibility finds the adapter selectable.
        this.selectAllContainer.setVisibility(View.GONE);
        // Chooses one of two adjacent ConfettiDrawable arguments depending on useSimpleEmptyInfo.
        int simpleFlag = this.useSimpleEmptyInfo ? 1 : 0;
        this.shoppingListsListView.setAdapter(this.adapter);
        this.shoppingListsListView.setOnScrollListener(this.adapter);
        ListView listView = this.shoppingListsListView;
        ConfettiDrawable confettiDrawable = new ConfettiDrawable(20, simpleFlag + 92287765, 0.2f);
        ViewCompat.setBackground(listView, confettiDrawable);
        // The "listView" and "dataLoaded" keys match those written by onSaveInstanceState.
        if (listData != null) {
            this.dataLoaded = listData.getBoolean("dataLoaded");
            final Parcelable listState = listData.getParcelable("listView");
            if (listState != null) {
                // Restoring is posted so it runs after this creation pass, once the adapter set
                // above is in place.
                this.shoppingListsListView.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        ShoppingListsPageFragment.this.shoppingListsListView.onRestoreInstanceState(listState);
                    }
                });
            }
        } else if (savedInstanceState != null) {
            this.dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }
        // A list with no more data keeps its footer collapsed; otherwise the footer stays present
        // with its spinner hidden.
        if (this.dataLoaded) {
            this.footerProgressBar.collapse();
        } else {
            this.footerProgressBar.hideProgress();
        }
        return view;
    }

    /**
     * Returns a new list of the adapter's items whose archived flag is set, i.e. the checked
     * items. The result is empty when there is no adapter yet.
     */
    public ArrayList<ShoppingList> getShoppingLists() {
        BaseListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            ArrayList<ShoppingList> checked = new ArrayList<>();
            for (int i = 0; i < listAdapter.getCount(); i++) {
                if (((ShoppingList) listAdapter.getItem(i)).archived) {
                    checked.add((ShoppingList) listAdapter.getItem(i));
                }
            }
            return checked;
        }
        return new ArrayList<>();
    }

    public boolean hasSelection() {
        return this.adapter != null && this.adapter.selectable;
    }

    /**
     * True sets the archived flag on every item. False delegates clearing to the adapter's
     * countSelected. Both paths notify with index -1, meaning no single item, then redraw.
     */
    public final void selectAll(boolean checked) {
        if (this.adapter != null) {
            if (checked) {
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    boolean prev = this.adapter.getItem(i).archived;
                    this.adapter.getItem(i).archived = true;
                }
                this.adapter.notifyItemChecked(-1, true);
                this.adapter.notifyDataSetChanged();
                return;
            }
            this.adapter.countSelected();
            this.adapter.notifyItemChecked(-1, false);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps the adapter's item list in place. The empty info is shown only for a non-null, empty
     * list after markNoMoreData. It is never hidden here; use hideEmptyView.
     */
    public void setShoppingLists(ArrayList<ShoppingList> shoppingLists) {
        this.shoppingLists = shoppingLists;
        if (this.adapter != null) {
            this.adapter.items = shoppingLists;
            this.adapter.notifyDataSetChanged();
        }
        // The empty text is shown only once the view exists, the list is non-null and empty, and
        // dataLoaded is true.
        if ((this.emptyListInfo == null || this.shoppingLists == null) || !this.shoppingLists.isEmpty() || !this.dataLoaded) {
            return;
        }
        this.emptyListInfo.setVisibility(View.VISIBLE);
    }

    public void setSelectionListener(ShoppingListAdapter.SelectionTracker selectionListener) {
        this.selectionListener = selectionListener;
        if (this.adapter == null) {
            return;
        }
        this.adapter.selectionTracker = selectionListener;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * Uses the small footer spinner when rows are already shown, and the full-window spinner for a
     * null or empty list.
     */
    public void showProgress() {
        if (this.shoppingLists != null && !this.shoppingLists.isEmpty()) {
            if (this.footerProgressBar == null) {
                return;
            }
            this.footerProgressBar.showProgress();
            return;
        }
        if (this.windowProgressBar == null) {
            return;
        }
        this.windowProgressBar.setVisibility(View.VISIBLE);
    }

    public final void updateSelectAllVisibility() {
        if (this.selectAllContainer == null) {
            return;
        }
        boolean selectable = hasSelection();
        this.selectAllContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the empty text without checking whether the list actually has rows.
     */
    @Override // app.screens.OverlayCallbacks
    public void onShow() {
        if (this.emptyListInfo == null) {
            return;
        }
        this.emptyListInfo.setVisibility(View.VISIBLE);
    }

    @Override // app.screens.OverlayCallbacks
    public void onHide() {
        if (this.swipeRefreshLayout == null) {
            return;
        }
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("listView", this.shoppingListsListView.onSaveInstanceState());
        outState.putBoolean("dataLoaded", this.dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public void hideEmptyView() {
        if (this.emptyListInfo == null) {
            return;
        }
        this.emptyListInfo.setVisibility(View.GONE);
    }

    /**
     * Only hides both spinners. dataLoaded is left unchanged; markNoMoreData sets it.
     */
    public void markDataLoaded() {
        if (this.windowProgressBar != null) {
            this.windowProgressBar.setVisibility(View.GONE);
        }
        if (this.footerProgressBar != null) {
            this.footerProgressBar.hideProgress();
        }
    }

    /**
     * Marks that no further pages exist. A following setShoppingLists with an empty list then
     * shows the empty text.
     */
    public void markNoMoreData() {
        if (this.footerProgressBar != null) {
            this.footerProgressBar.collapse();
        }
        this.dataLoaded = true;
    }

    /**
     * After redrawing rows, it re-evaluates whether select-all is offered and which colour its
     * icon has.
     */
    public void refreshAdapter() {
        if (this.adapter == null) {
            return;
        }
        this.adapter.notifyDataSetChanged();
        updateSelectAllVisibility();
        updateSelectAllIcon();
    }

}
