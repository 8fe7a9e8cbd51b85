/*
 * Shows a swipe-refreshable list of SavingsGoal items with a per-item favorite flag, a select-all
 * toggle, a footer progress bar and an empty-list message. Listeners and the goal list can be set
 * before or after the view exists: each setter stores its value and forwards it at once only if
 * the adapter or swipe layout is already there, and onCreateView copies the stored values in.
 * Selection lives in each goal's isFavorite field, which getSelectedGoals, selectAll and the
 * select-all tint all read. The owning code drives loading state through finishLoading,
 * hideLoading, onDataLoaded and setGoals, and dataLoaded is saved and restored along with the
 * list's scroll state.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import app.model.CurrencyDto;
import app.model.SavingsGoal;
import app.model.UserProfile;
import app.ui.BaseListAdapter;
import app.ui.ShoppingGoalAdapter;
import app.util.Callback;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;

public class ShoppingGoalsFragment extends Fragment implements OverlayCallbacks {
    public static final int DEFAULT_INDEX = 0;
    public SwipeRefreshLayout swipeRefresh;
    public ImageView selectAllView;
    public View selectAllContainer;
    /**
     * Tints for the select-all icon, resolved in onCreateView; both stay 0 until the view has been
     * created.
     */
    public int selectedColor;
    public int unselectedColor;
    public CollapsingProgressBar footerProgress;
    public ShoppingGoalAdapter adapter;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public ShoppingGoalAdapter.ItemCallback itemListener;
    public Callback loadMoreListener;
    /**
     * setGoals hands this same list object to the adapter as its items; it may be null until
     * setGoals is called.
     */
    public ArrayList<SavingsGoal> goals;
    public ListView listView;
    public View windowProgressBar;
    public TextView emptyInfoView;
    /**
     * Read from the fragment arguments; it picks the close or open empty-list text and adds 1 to
     * the second ConfettiDrawable argument.
     */
    public boolean useSimpleEmptyInfo;
    /**
     * Set by onDataLoaded and saved in onSaveInstanceState. It gates the empty-list message in
     * setGoals and decides whether the footer collapses when the view is created.
     */
    public boolean dataLoaded;
    /**
     * Outer listener that is notified after each adapter selection change has refreshed the
     * select-all tint.
     */
    public ShoppingGoalAdapter.SelectionListener selectionListener;

    /**
     * Stores the callback so onCreateView can pass it to an adapter created later, and forwards it
     * immediately when the adapter already exists.
     */
    public void setItemListener(ShoppingGoalAdapter.ItemCallback itemListener) {
        this.itemListener = itemListener;
        if(this.adapter != null) {
            this.adapter.itemCallback = this.itemListener;
        }
    }
    /**
     * The load-more callback is wired in as the adapter's loadMoreListener, using the same
     * store-then-forward pattern as setItemListener.
     */
    public void setLoadMoreListener(Callback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if(this.adapter != null) {
            this.adapter.loadMoreListener = this.loadMoreListener;
        }
    }
    /**
     * The icon gets selectedColor only when the count of favorite adapter items equals
     * goals.size(). For example, 3 of 3 gives selectedColor and 2 of 3 gives unselectedColor,
     * while an empty list (0 of 0) also gives selectedColor. Nothing happens while goals is null.
     */
    public final void updateSelectAllColor() {
        if(this.goals != null) {
            boolean allSelected = this.getSelectedGoals().size() == this.goals.size();
            if(this.selectAllView != null) {
                ImageView selectAll = this.selectAllView;
                int color = allSelected ? this.selectedColor : this.unselectedColor;
                selectAll.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_goals, container, false);
        this.listView = (ListView) view.findViewById(R.id.shoppingGoalsListView);
        this.windowProgressBar = view.findViewById(R.id.windowProgressBar);
        this.emptyInfoView = (TextView) view.findViewById(R.id.shoppingGoalsEmptyListInfo);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.shoppingGoalsSwipeRefreshLayout);
        this.selectAllView = (ImageView) view.findViewById(R.id.shoppingGoalsSelectAllView);
        this.selectAllContainer = view.findViewById(R.id.shoppingGoalsSelectAllContainer);
        // The footer is inflated against the list with attachToRoot false, so the list's layout
        // params apply, and is then attached through addFooterView.
        this.footerProgress = (CollapsingProgressBar)LayoutInflater.from(this.getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, this.listView, false);
        this.listView.addFooterView(this.footerProgress);
        // refreshListener is still null here if setRefreshListener has not run yet; a later call
        // to that setter forwards it to this layout.
        this.swipeRefresh.setOnRefreshListener(this.refreshListener);
        this.swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        this.selectedColor = ColorUtils.getColor(this.getContext(), R.color.medium_aquamarine);
        this.unselectedColor = ColorUtils.getColor(this.getContext(), R.color.gray_250);
        // A "savedInstanceState" bundle nested in the arguments takes priority over the
        // framework's savedInstanceState for restoring dataLoaded and the list scroll position.
        Bundle arguments = this.getArguments();
        Bundle savedState = null;
        if(arguments != null) {
            savedState = (Bundle) arguments.getParcelable("savedInstanceState");
            this.useSimpleEmptyInfo = arguments.getBoolean("useSimpleEmptyInfo");
        }
        this.windowProgressBar.setVisibility(View.GONE);
        this.footerProgress.hideProgress();
        UserProfile userProfile = this.getMainActivity().session.getUserProfile();
        // Without a user profile, the adapter gets a CurrencyDto built from an empty JSONObject.
        CurrencyDto currency = userProfile != null ? userProfile.currency : new CurrencyDto(new JSONObject());
        this.adapter = new ShoppingGoalAdapter(this.getMainActivity(), this.goals, currency, false, false);
        // Copies listeners that were set before the view existed.
        this.adapter.loadMoreListener = this.loadMoreListener;
        this.adapter.itemCallback = this.itemListener;
        // Each selection change first refreshes the select-all tint and then reaches the outer
        // selectionListener, if one is set.
        this.adapter.selectionListener = new ShoppingGoalAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, boolean selected) {
                ShoppingGoalsFragment.this.updateSelectAllColor();
                if(ShoppingGoalsFragment.this.selectionListener != null) {
                    ShoppingGoalsFragment.this.selectionListener.onSelectionChanged(position, selected);
                }
            }
        };
        // This listener is set on the adapter, and the adapter itself is registered below as the
        // ListView's scroll listener.
        this.adapter.scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstChildY stays -1 unless the first item is visible, so swiping is also
                // disabled while the list is scrolled past its first row. For example, a first row
                // partly scrolled to y -12 disables refresh, and only y 0 enables it.
                float firstChildY = -1f;
                if(firstVisibleItem == 0) {
                    View child = absListView.getChildAt(0);
                    if(child != null) {
                        firstChildY = child.getY();
                    }
                }
                // refreshing is only allowed while the list is scrolled to its very top
                boolean enabled = firstChildY == 0f;
                ShoppingGoalsFragment.this.swipeRefresh.setEnabled(enabled);
            }
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
        };
        this.selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if(ShoppingGoalsFragment.this.goals != null) {
                    // Selects every goal unless all are already selected, in which case it clears
                    // the selection. For example, 2 of 5 selected calls selectAll(true), while 5
                    // of 5 calls selectAll(false).
                    ShoppingGoalsFragment.this.selectAll(ShoppingGoalsFragment.this.getSelectedGoals().size() != ShoppingGoalsFragment.this.goals.size());
                }
            }
        });
        TextView emptyInfo = this.emptyInfoView;
        int emptyInfoText = this.useSimpleEmptyInfo ? R.string.window_shopping_goals_empty_list_info_close : R.string.window_shopping_goals_empty_list_info_open;
        emptyInfo.setText(emptyInfoText);
        // The select-all row starts hidden; updateSelectAllVisibility shows it once the adapter
        // reports that it is selectable.
        this.selectAllContainer.setVisibility(View.GONE);
        int simpleOffset = this.useSimpleEmptyInfo ? 1 : 0;
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this.adapter);
        ListView list = this.listView;
        ConfettiDrawable background = new ConfettiDrawable(20, simpleOffset + 92287765, 0.2F);
        ViewCompat.setBackground(list, background);
        if(savedState != null) {
            this.dataLoaded = savedState.getBoolean("dataLoaded");
            final Parcelable listState = savedState.getParcelable("listView");
            if(listState != null) {
                // View.post queues the restore until the list is attached, so it runs after the
                // adapter has been set.
                this.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        ShoppingGoalsFragment.this.listView.onRestoreInstanceState(listState);
                    }
                });
            }
        }
        else if(savedInstanceState != null) {
            this.dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }
        if(this.dataLoaded) {
            this.footerProgress.collapse();
        }
        else {
            this.footerProgress.hideProgress();
        }
        return view;
    }
    /**
     * Builds a new list of the adapter items whose isFavorite is set, in adapter order. Each item
     * is cast, so every item must be a SavingsGoal. With no adapter it returns an empty list,
     * never null.
     */
    public ArrayList<SavingsGoal> getSelectedGoals() {
        BaseListAdapter adapter = this.adapter;
        if(adapter != null) {
            ArrayList<SavingsGoal> selectedGoals = new ArrayList<>();
            for(int i = 0; i < adapter.getCount(); i++) {
                if(((SavingsGoal) adapter.getItem(i)).isFavorite) {
                    selectedGoals.add((SavingsGoal) adapter.getItem(i));
                }
            }
            return selectedGoals;
        }
        return new ArrayList<>();
    }
    public boolean isSelectionEnabled() {
        return this.adapter != null && this.adapter.selectable;
    }
    /**
     * Selecting sets isFavorite on every adapter item, while deselecting delegates the clearing to
     * countAndClearSelection. Both paths report position -1 to notifySelectionChanged and then
     * redraw the list.
     */
    public final void selectAll(boolean selected) {
        if(this.adapter != null) {
            if(selected) {
                for(int i = 0; i < this.adapter.getCount(); ++i) {
                    boolean oldSelectionState = ((SavingsGoal) this.adapter.getItem(i)).isFavorite;
                    ((SavingsGoal) this.adapter.getItem(i)).isFavorite = true;
                }
                this.adapter.notifySelectionChanged(-1, true);
                this.adapter.notifyDataSetChanged();
            }
            else {
                this.adapter.countAndClearSelection();
                this.adapter.notifySelectionChanged(-1, false);
                this.adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Replaces the adapter's items with the same list object and redraws the list. The empty
     * message is shown only for a non-null, empty list after dataLoaded is set, and nothing here
     * hides it; hideEmptyInfo does that.
     */
    public void setGoals(ArrayList<SavingsGoal> goals) {
        this.goals = goals;
        if(this.adapter != null) {
            this.adapter.items = this.goals;
            this.adapter.notifyDataSetChanged();
        }
        if(this.emptyInfoView != null && this.goals != null && this.goals.isEmpty() && this.dataLoaded) {
            this.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        if(this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(refreshListener);
        }
    }
    /**
     * Shows the select-all row only while the adapter exists and is selectable.
     */
    public final void updateSelectAllVisibility() {
        if(this.selectAllContainer != null) {
            boolean selectable = this.isSelectionEnabled();
            this.selectAllContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Makes the empty-list message visible without checking whether goals is empty.
     */
    @Override
    public void onShow() {
        if(this.emptyInfoView != null) {
            this.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onHide() {
        // Stops any running swipe-refresh animation when the overlay hides.
        if(this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "listView" and "dataLoaded" keys match what onCreateView reads back. listView is
        // dereferenced, so this relies on onCreateView having run.
        outState.putParcelable("listView", this.listView.onSaveInstanceState());
        outState.putBoolean("dataLoaded", this.dataLoaded);
        super.onSaveInstanceState(outState);
    }
    public MainActivity getMainActivity() {
        return this.getActivity() instanceof MainActivity ? (MainActivity)this.getActivity() : null;
    }
    /**
     * With goals already in the list, the footer progress is shown; with none, or with goals null,
     * the full-window progress bar is shown instead.
     */
    public void finishLoading() {
        if(this.goals != null && !this.goals.isEmpty()) {
            if(this.footerProgress != null) {
                this.footerProgress.showProgress();
            }
        }
        else if(this.windowProgressBar != null) {
            this.windowProgressBar.setVisibility(View.VISIBLE);
        }
    }
    public void hideEmptyInfo() {
        if(this.emptyInfoView != null) {
            this.emptyInfoView.setVisibility(View.GONE);
        }
    }
    public void hideLoading() {
        if(this.windowProgressBar != null) {
            this.windowProgressBar.setVisibility(View.GONE);
        }
        if(this.footerProgress != null) {
            this.footerProgress.hideProgress();
        }
    }
    /**
     * Collapses the footer and sets dataLoaded, which later setGoals calls need before they show
     * the empty message.
     */
    public void onDataLoaded() {
        if(this.footerProgress != null) {
            this.footerProgress.collapse();
        }
        this.dataLoaded = true;
    }
    /**
     * Redraws the list, then syncs the select-all row visibility and tint; it does nothing before
     * the adapter exists.
     */
    public void refreshViews() {
        BaseAdapter adapter = this.adapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            this.updateSelectAllVisibility();
            this.updateSelectAllColor();
        }
    }
}
