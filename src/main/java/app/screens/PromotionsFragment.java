/*
 * Shows a list of promotions with pull-to-refresh and a footer progress bar. The creator assigns
 * the promotions list and the three listeners before the view is made, and onCreateView passes
 * them to a PromotionListAdapter and the SwipeRefreshLayout. Scroll position and dataLoaded come
 * back either from a Bundle stored in the arguments under "savedInstanceState" or from the normal
 * saved state. The public helpers let the owner control the loading visuals and the empty-list
 * notice. Each one checks for null, so it can be called before a view exists.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.Promotion;
import app.ui.PromotionListAdapter;
import app.util.Callback;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;

/**
 * Fragment that displays a list of promotions.
 */
public class PromotionsFragment extends Fragment implements OverlayCallbacks {

    /**
     * The listeners are copied into the adapter and the refresh layout only in onCreateView, so
     * they must be set before the view is created.
     */
    public Callback loadMoreListener;
    public PromotionListAdapter.PromotionClickListenerInterface promotionClickListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Given to the adapter and checked by updateEmptyState; null counts as empty there.
     */
    public ArrayList<Promotion> promotions;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View windowProgressBar;
    public CollapsingProgressBar progressBar;
    public ListView promotionsListView;
    public View emptyListInfo;
    public PromotionListAdapter promotionsAdapter;
    /**
     * Set by showDataLoaded, then saved and restored so the footer stays collapsed after the view
     * is recreated.
     */
    public boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_promotions, container, false);
        promotionsListView = (ListView) view.findViewById(R.id.promotionsListView);
        windowProgressBar = view.findViewById(R.id.windowProgressBar);
        emptyListInfo = view.findViewById(R.id.promotionsEmptyListInfo);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.promotionsSwipeRefreshLayout);

        MainActivity activity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        // The footer is added before setAdapter, the order that ListView footers need on older
        // Android versions.
        progressBar = (CollapsingProgressBar)LayoutInflater.from(activity).inflate(R.layout.list_progress_footer_white_ex, promotionsListView, false);
        promotionsListView.addFooterView(progressBar);

        //configure SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        windowProgressBar.setVisibility(View.GONE);
        // Both progress indicators start hidden; updateEmptyState decides later which one to show.
        progressBar.hideProgress();

        promotionsAdapter = new PromotionListAdapter(getActivity() instanceof MainActivity ? (MainActivity)getActivity() : null, promotions);
        promotionsAdapter.loadMoreListener = loadMoreListener;
        promotionsAdapter.itemClickListener = promotionClickListener;
        promotionsListView.setAdapter(promotionsAdapter);
        // The adapter also receives the list's scroll events.
        promotionsListView.setOnScrollListener(promotionsAdapter);
        ViewCompat.setBackground(promotionsListView, new ConfettiDrawable(20, -1327468286L, 0.2f));

        // When the arguments hold a state Bundle it takes priority over savedInstanceState. Only
        // that path also restores the list's scroll position.
        Bundle arguments = getArguments() != null ? (Bundle)getArguments().getParcelable("savedInstanceState") : null;
        if (arguments != null) {
            dataLoaded = arguments.getBoolean("dataLoaded");
            final Parcelable listState = arguments.getParcelable("listView");
            if (listState != null) {
                // Posted so the restore runs after the current pass, once the list has its adapter
                // and footer.
                promotionsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        promotionsListView.onRestoreInstanceState(listState);
                    }
                });
            }
        } else if (savedInstanceState != null) {
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }

        //apply progress bar's state after screen rotation
        if (dataLoaded) {
            progressBar.collapse();
        } else {
            progressBar.hideProgress();
        }

        return view;
    }

    @Override
    public void onShow() {
        // Shown on every onShow whatever the list holds; hideEmptyInfo is how the owner removes
        // it.
        if (emptyListInfo != null) emptyListInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // Stops a refresh spinner that is still running, so it is not showing when the fragment
        // comes back.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The view can be gone when state is saved; in that case only dataLoaded is stored.
        if (promotionsListView != null) {
            outState.putParcelable("listView", promotionsListView.onSaveInstanceState());
        }
        outState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public void hideEmptyInfo() {
        if (emptyListInfo != null) emptyListInfo.setVisibility(View.GONE);
    }

    /**
     * Hides both spinners; updateEmptyState never hides the one it did not pick, so callers need
     * this to clear it.
     */
    public void hideLoading() {
        if (windowProgressBar != null) {
            windowProgressBar.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.hideProgress();
        }
    }

    public void showDataLoaded() {
        if (progressBar != null) {
            progressBar.collapse();
        }
        // The flag is set even when there is no view yet, so a later onCreateView starts with the
        // footer collapsed.
        dataLoaded = true;
    }

    public void notifyDataChanged() {
        if (promotionsAdapter != null) {
            promotionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty or null list shows the full-window spinner; a list with items shows the footer
     * spinner instead.
     */
    public void updateEmptyState() {
        // show the window progress bar while the list is empty
        if (promotions == null || promotions.isEmpty()) {
            if (windowProgressBar != null) {
                windowProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.showProgress();
            }
        }
    }

}
