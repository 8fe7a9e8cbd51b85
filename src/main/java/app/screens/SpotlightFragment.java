/*
 * Shows one category's spotlight search results as a list, with pull-to-refresh, a footer spinner
 * for paging and a carousel of hints that appears when there is nothing to show. The owner sets
 * the public fields (category, tag, items, loading and the callbacks) before onCreateView, which
 * builds the adapter and views from them. Most later setters also work before the view exists,
 * because they check each view for null. Most state changes end in updateHintsContainer, which
 * decides between hints and list. The load-more and refresh listeners cast their callbacks to
 * SpotlightSearchFragment implementations and call into that owner to search or reload this
 * category.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.model.SpotlightItem;
import app.ui.SpotlightListAdapter;
import app.util.Callback;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class SpotlightFragment extends Fragment implements OverlayCallbacks
{
    /**
     * Each hint pairs an icon with a text resource; onCreateView adds one tab dot per entry in
     * this order, so a hint's index is also its dot's index.
     */
    public static final SpotlightHint[] hints = {
            new SpotlightHint(R.drawable.ic_spotlight_receipts_80dp, R.string.window_spotlight_search_hint_receipts),
            new SpotlightHint(R.drawable.ic_spotlight_newsletters_80dp, R.string.window_spotlight_search_hint_newsletters),
            new SpotlightHint(R.drawable.ic_spotlight_search_80dp, R.string.window_spotlight_search_hint_others)
    };

    /**
     * The value "#ALL" makes the adapter show counts and adds divider spacing between rows.
     */
    public String category;
    public String tag;
    /**
     * Handed to the adapter as its data; null means no results have been set yet, which
     * updateHintsContainer treats as a reason to show hints.
     */
    public ArrayList<SpotlightItem> items;
    public boolean loading;
    public PageCallback pageCallback;
    public RefreshCallback refreshCallback;
    public SpotlightListAdapter.SpotlightListener clickListener;

    public ListView listView;
    public SpotlightListAdapter adapter;
    public View progressView;
    public CollapsingProgressBar footerProgress;
    public View emptyInfoView;
    public SwipeRefreshLayout refreshLayout;

    public View hintsContainer;
    public ImageView hintIcon;
    public TextView hintText;
    public TabLayout tabDots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_spotlight_type, container, false);
        listView = view.findViewById(R.id.spotlightListView);
        progressView = view.findViewById(R.id.windowProgressBar);
        emptyInfoView = view.findViewById(R.id.spotlightEmptyListInfo);
        refreshLayout = view.findViewById(R.id.spotlightSwipeRefreshLayout);
        hintsContainer = view.findViewById(R.id.spotlightHintsContainer);
        hintIcon = view.findViewById(R.id.spotlightHintIconView);
        hintText = view.findViewById(R.id.spotlightHintTextView);
        tabDots = view.findViewById(R.id.spotlightTabDotsView);

        // The footer is inflated against listView for its layout params but not attached, then
        // added as a footer before setAdapter, the order older ListView versions require.
        footerProgress = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, listView, false);
        listView.addFooterView(footerProgress);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        progressView.setVisibility(View.GONE);
        footerProgress.hideProgress();

        boolean showCounts = "#ALL".equals(category);
        if (showCounts)
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.spacing_tiny));
        adapter = new SpotlightListAdapter(getMainActivity(), items, showCounts);
        // The adapter also acts as the list's scroll listener and gets reloadListener as its
        // load-more hook, so paging runs through the owner's search code.
        adapter.loadMoreListener = reloadListener;
        adapter.spotlightListener = clickListener;
        adapter.searchText = tag;
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnTouchListener(getMainActivity().touchListener);

        // Saved list state is read from the fragment arguments under "savedInstanceState", not
        // from the method parameter, so the owner must copy it there.
        Bundle savedState = null;
        if (getArguments() != null) {
            savedState = getArguments().getParcelable("savedInstanceState");
        }

        // add one dot per hint and size the hint text to the tallest hint
        int maxWidth = getMainActivity().screenInfo.width;
        int maxHeight = 0;
        for (SpotlightHint hint : hints)
        {
            TabLayout.Tab dot = tabDots.newTab();
            tabDots.addTab(dot);
            hintText.setText(hint.textRes);
            // Each hint is measured at the full screen width with an unspecified height (spec 0),
            // and the tallest becomes the fixed height; with heights 40, 60 and 50 the text view
            // gets 60, so it does not jump when hints change.
            hintText.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), 0);
            int measuredHeight = hintText.getMeasuredHeight();
            if (measuredHeight > maxHeight)
                maxHeight = measuredHeight;
        }
        // If every measurement came back 0, the layout height is left as inflated.
        if (maxHeight > 0)
            hintText.getLayoutParams().height = maxHeight;

        TabSelectionListener tabSelectionListener = new TabSelectionListener(this);
        tabDots.addOnTabSelectedListener(tabSelectionListener);
        TabLayout.Tab tab = tabDots.getTabAt(0);
        if (tab != null)
            tab.select();
        // The loop left the text on the last hint, so the first hint is set directly instead of
        // relying on the tab selection callback.
        showHint(0);

        hideEmptyInfo();
        if (savedState != null)
        {
            Parcelable listViewState = savedState.getParcelable("listView");
            if (listViewState != null)
                listView.post(new Runnable() { public void run() { listView.onRestoreInstanceState(listViewState); } });
        }
        // This reflects a loading flag set before the view existed.
        if (loading)
            footerProgress.collapse();
        else
            footerProgress.hideProgress();
        updateHintsContainer();
        return view;
    }

    /**
     * The adapter receives a list only on the first non-null call after items was null; later
     * calls replace this field, but the adapter keeps the list it was first given.
     */
    public void setItems(ArrayList<SpotlightItem> items, boolean loading)
    {
        boolean firstCall = this.items == null;
        this.loading = loading;
        this.items = items;
        if (adapter != null)
        {
            if (firstCall && items != null)
            {
                adapter.items = items;
                adapter.notifyDataSetChanged();
            }
        }
        if (footerProgress != null)
        {
            if (loading)
                footerProgress.collapse();
            else
                footerProgress.hideProgress();
        }
        // The empty-info view is only ever shown here, when the list is empty while still loading;
        // it is never hidden by this method.
        if (emptyInfoView != null && this.items != null)
        {
            if (this.items.isEmpty() && loading)
                emptyInfoView.setVisibility(View.VISIBLE);
        }
        updateHintsContainer();
    }

    public void setCategory(String category)
    {
        this.category = category;
        boolean showCounts = "#ALL".equals(category);
        if (adapter != null)
            adapter.showCounts = showCounts;
        // The divider spacing is only applied, never reset, when the category changes away from
        // "#ALL".
        if (showCounts && listView != null && getMainActivity() != null)
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.spacing_tiny));
    }

    /**
     * With no items yet, the full-screen spinner is used; with items on screen, only the footer
     * spinner shows, so the current results stay visible.
     */
    public void showLoadingState()
    {
        if (items == null || items.isEmpty())
        {
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (footerProgress != null)
                footerProgress.showProgress();
        }
        if (hintsContainer != null)
            hintsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onShow()
    {
        // Empty info is shown here whatever the item count.
        if (emptyInfoView != null)
            emptyInfoView.setVisibility(View.VISIBLE);
        updateHintsContainer();
    }

    @Override
    public void onHide()
    {
        // Stops any pull-to-refresh spinner left running when the overlay hides.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        updateHintsContainer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the list's scroll state is saved; onCreateView looks for it under the same
        // "listView" key.
        outState.putParcelable("listView", listView.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity; the listeners
     * check this before doing any work.
     */
    public MainActivity getMainActivity()
    {
        if (getActivity() instanceof MainActivity)
            return (MainActivity) getActivity();
        return null;
    }

    public void hideEmptyInfo()
    {
        if (emptyInfoView != null)
            emptyInfoView.setVisibility(View.GONE);
        updateHintsContainer();
    }

    public void hideProgress()
    {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
        if (footerProgress != null)
            footerProgress.hideProgress();
        updateHintsContainer();
    }

    public void showProgress()
    {
        if (footerProgress != null)
            footerProgress.collapse();
        // Nothing here clears loading; a later setItems call with loading false does that.
        loading = true;
        updateHintsContainer();
    }

    public void refreshAdapter()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        updateHintsContainer();
    }

    public final void showHint(int i)
    {
        // Indexes outside the hints array are ignored, so a stray tab position cannot throw.
        if (i >= 0 && i < hints.length)
        {
            SpotlightHint hint = hints[i];
            if (hintText != null)
                hintText.setText(hint.textRes);
            if (hintIcon != null)
                hintIcon.setImageResource(hint.iconRes);
        }
    }

    public final void updateHintsContainer()
    {
        // Hints show when items is null, or empty with no load in progress. For example, an empty
        // list with loading true hides them, and so does a list of three items.
        if (items == null || (items.isEmpty() && !loading))
        {
            if(hintsContainer != null)
                hintsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if(hintsContainer != null)
                hintsContainer.setVisibility(View.GONE);
        }
    }

    public static class SpotlightHint
    {
        public int iconRes;
        public int textRes;
        public SpotlightHint(int iconRes, int textRes)
        {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    public interface RefreshCallback {}

    public interface PageCallback {}

    /**
     * Only acts when the owner's tab state for this category has neither reached its end nor
     * exhausted paging, then asks the owner for the next page.
     */
    public Callback reloadListener = new Callback()
    {
        @Override
        public void call()
        {
            if (getMainActivity() == null || pageCallback == null)
                return;

            // This cast assumes pageCallback was set to the owner's PageCallbackImpl; any other
            // implementation throws ClassCastException.
            SpotlightSearchFragment.PageCallbackImpl callback = (SpotlightSearchFragment.PageCallbackImpl) pageCallback;
            SpotlightSearchFragment.TabState tabState = SpotlightSearchFragment.getTabState(callback.owner, category);
            if (tabState != null && !tabState.endReached && !tabState.paging.exhausted)
                if (callback.owner.getMainActivity() != null) {
                    callback.owner.performSearch(tabState, false);
                }
        }
    };

    /**
     * On pull-to-refresh, a tab that has not reached its end copies the current location into the
     * search coordinates and restarts loading; otherwise the owner refreshes the fragment it holds
     * for this category.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (getMainActivity() == null || refreshCallback == null)
                return;

            SpotlightSearchFragment.RefreshCallbackImpl callback = (SpotlightSearchFragment.RefreshCallbackImpl) refreshCallback;
            SpotlightSearchFragment.TabState tabState = SpotlightSearchFragment.getTabState(callback.owner, category);
            if (tabState != null)
            {
                if (!tabState.endReached)
                {
                    callback.owner.longitude = callback.owner.locationLongitude;
                    callback.owner.latitude = callback.owner.locationLatitude;
                    callback.owner.updateLocation();
                    SpotlightSearchFragment.startTabLoading(callback.owner, tabState, true);
                }
                else
                {
                    SpotlightFragment fragment = callback.owner.getFragmentFor(category);
                    if (fragment != null)
                        SpotlightSearchFragment.refreshFragment(callback.owner, fragment);
                }
            }
        }
    };
}
