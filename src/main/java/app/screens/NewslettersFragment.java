/*
 * Shows a grid of companies with pull-to-refresh, a progress footer and an empty-list panel.
 * onCreateView sizes the grid from the screen width and wires up the adapter, the listeners stored
 * earlier by setItemListener and setRefreshListener, and a scroll listener that calls
 * loadMoreListener at the end of the list. The hosting screen drives the fragment through
 * showLoading, setCompanies, onDataLoaded, hideProgress and hideEmptyInfo. dataLoaded decides
 * whether the footer collapses and whether an empty list shows the empty panel. dataLoaded and the
 * list position are saved in onSaveInstanceState and restored from a nested bundle in the
 * arguments or from the saved state.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.ItemCategory;
import app.ui.CompanyNewsletterAdapter;
import app.util.Callback;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;

public class NewslettersFragment extends Fragment implements OverlayCallbacks {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public CompanyNewsletterAdapter adapter;
    public CollapsingProgressBar footerProgressBar;
    public View progressView, emptyView;
    /**
     * The same list reference is handed to the adapter, so the fragment and the adapter share it
     * until setCompanies replaces it in both.
     */
    public ArrayList<ItemCategory> companies;
    public CompanyNewsletterAdapter.ItemClickListener itemListener;


    /**
     * Called when scrolling stops with the last item in view. It may stay null, and then nothing
     * more is loaded.
     */
    public Callback loadMoreListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true in onDataLoaded and is restored when the view is recreated. Until it is true,
     * an empty list does not show the empty panel.
     */
    public boolean dataLoaded;

    public NewslettersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newsletters, container, false);
        recyclerView = view.findViewById(R.id.companiesNewslettersRecyclerView);
        progressView = view.findViewById(R.id.windowProgressBar);
        emptyView = view.findViewById(R.id.newslettersEmptyListInfoView);

        swipeRefreshLayout = view.findViewById(R.id.companiesNewslettersSwipeRefreshLayout);

        TextView titleView = view.findViewById(R.id.newslettersEmptyListTitleView);
        TextView descriptionView = view.findViewById(R.id.newslettersEmptyListDescriptionView);
        View iconView = view.findViewById(R.id.newslettersEmptyListIconView);
        // The arguments may carry a nested saved state under savedInstanceState and the
        // useSimpleEmptyInfo flag. Without arguments, both keep their default values.
        Bundle args = getArguments();
        Bundle nestedState = null;
        boolean useSimpleEmptyInfo = false;
        if (args != null) {
            nestedState = args.getParcelable("savedInstanceState");
            useSimpleEmptyInfo = args.getBoolean("useSimpleEmptyInfo");
        }

        // The column count is the number of 140dp cells that fit the screen, but at least two, and
        // the screen width is split evenly among the columns. For example, if 140dp comes to
        // 420px, a 1080px screen gives 1080 / 420 = 2 columns of 540px. A 600px screen gives 1,
        // which is raised to 2 columns of 300px.
        int desiredCellWidth = DimensionUtils.dpToPx(140);
        // getMainActivity returns null for any other host, so this fragment must be attached to a
        // MainActivity or this line fails.
        int screenWidth = getMainActivity().screenInfo.width;
        int columnCount = screenWidth / desiredCellWidth;
        if (columnCount < 2) columnCount = 2;
        int cellWidth = screenWidth / columnCount;
        layoutManager = new GridLayoutManager(getMainActivity(), columnCount);
        adapter = new CompanyNewsletterAdapter(getMainActivity(), companies, cellWidth, columnCount);
        adapter.listener = itemListener;
        adapter.setHasStableIds(true);
        recyclerView.addItemDecoration(new CompanyNewsletterAdapter.DividerItemDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        CollapsingProgressBar footerProgressBar = this.footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, recyclerView, false);
        if (adapter.getFooterCount() < 99) adapter.footers.add(footerProgressBar);

        // refreshListener may still be null here if setRefreshListener has not been called yet. A
        // later call to setRefreshListener applies the listener directly.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan,
                R.color.tree_poppy);

        progressView.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        emptyView.setVisibility(View.GONE);

        // The simple variant shows only a title. The other variant shows the icon, a
        // favourite-specific title and a description.
        if (useSimpleEmptyInfo) {
            iconView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            titleView.setText(R.string.window_companies_with_newsletters_empty_list_info);
            descriptionView.setVisibility(View.GONE);
            descriptionView.setText(null);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.window_companies_with_newsletters_empty_list_favourite_info);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.window_companies_with_newsletters_empty_list_favourite_description);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // check for end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    // When the last visible child sits at or past the adapter's final position,
                    // the next page is requested. For example, with 21 items, position 20 triggers
                    // the call.
                    if (recyclerView.getChildAdapterPosition(lastView) >= adapter.getItemCount() - 1) {
                        if (loadMoreListener != null) loadMoreListener.call();
                    }
                }
            }
        });
        // Nested state from the arguments takes precedence. Only the nested state restores the
        // scroll position; savedInstanceState supplies just dataLoaded.
        if (nestedState != null) {
            dataLoaded = nestedState.getBoolean("dataLoaded");
            Parcelable listState = nestedState.getParcelable("listView");
            if (listState != null) layoutManager.onRestoreInstanceState(listState);
        } else {
            if (savedInstanceState != null) {
                dataLoaded = savedInstanceState.getBoolean("dataLoaded");
            }
        }
        // Once data has loaded, the footer collapses instead of waiting idle.
        if (dataLoaded) footerProgressBar.collapse();
        else footerProgressBar.hideProgress();

        return view;
    }

    public void updateLikeButton(LikeButton view, boolean active) {
        if (adapter != null) {
            view.setColor(active ? adapter.activeColor : adapter.inactiveColor);
            ShapeProgressDrawable.IndicatorState s = active ? ShapeProgressDrawable.IndicatorState.FILL : ShapeProgressDrawable.IndicatorState.STROKE;
            view.progressDrawable.changeState(s);
        }
    }

    public void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCompanies(ArrayList<ItemCategory> items) {
        companies = items;
        if (adapter != null) {
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            // This method only ever shows the empty panel and never hides it; hideEmptyInfo does
            // that. The panel appears only for a non-null, empty list after data has loaded.
            if (companies != null && companies.isEmpty() && dataLoaded) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItemListener(CompanyNewsletterAdapter.ItemClickListener listener) {
        this.itemListener = listener;
        if (adapter != null) adapter.listener = listener;
    }

    @Override
    public void onShow() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        // When no items are on screen, the full-screen indicator is used; otherwise the footer
        // spinner is used, so the existing items stay visible.
        if (companies == null || companies.isEmpty()) {
            // full screen loading
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            // footer
            if (footerProgressBar != null) {
                footerProgressBar.showProgress();
            }
        }
    }

    public void onDataLoaded() {
        // dataLoaded is set even if the view does not exist yet. Without saved state, a later
        // onCreateView keeps this value and collapses the footer.
        if (footerProgressBar != null) {
            footerProgressBar.collapse();
        }
        dataLoaded = true;
    }

    public void hideEmptyInfo() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (footerProgressBar != null) {
            footerProgressBar.hideProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys listView and dataLoaded match those read back in onCreateView. layoutManager is
        // created in onCreateView, so saving relies on the view having been created.
        savedInstanceState.putParcelable("listView", layoutManager.onSaveInstanceState());
        savedInstanceState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(savedInstanceState);
    }

    public MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        return null;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
    }


    @Override
    public void onHide() {
        if (swipeRefreshLayout != null) {
            // Stops any pull-to-refresh spinner left running when the screen is hidden.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
