/*
 * Shows a company's prizes in a list with pull-to-refresh, a footer progress view and a confetti
 * background. onCreateView connects the list and listeners, which were set from outside, to a new
 * PrizesAdapter. When the arguments hold a Bundle under "savedInstanceState", it restores
 * dataLoaded and the scroll position from it; otherwise it reads only dataLoaded from the
 * framework state. onSaveInstanceState writes the same "listView" and "dataLoaded" keys. Callers
 * drive the indicators through showProgress, onDataLoaded, refreshAdapter and updateEmptyState.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.Company;
import app.model.Prize;
import app.ui.PrizesAdapter;
import app.util.Callback;
import androidx.core.view.ViewCompat;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

/**
 * Prize list page. prizes, endReachedListener, prizeListener, refreshListener and company are only
 * read here, so they must be set before the view is created.
 */
public class PrizesFragment extends Fragment implements OverlayCallbacks {

    /**
     * updateEmptyState reads this list, and a null list counts as empty there.
     */
    public ArrayList<Prize> prizes;
    
    public View emptyInfo;
    public ListView listView;

    public View progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public Callback endReachedListener;
    public PrizesAdapter.Callback  prizeListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    
    public CollapsingProgressBar footerProgressBar;

    public PrizesAdapter adapter;
    
    public Company company;
    /**
     * Set by onDataLoaded and saved under "dataLoaded". When it is true as the view is rebuilt,
     * the footer is collapsed instead of hidden.
     */
    public boolean dataLoaded;

    public PrizesFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_company_prizes, container, false);

        listView = (ListView) view.findViewById(R.id.prizesListView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyInfo = view.findViewById(R.id.prizesEmptyListInfo);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.prizesSwipeRefreshLayout);

        // Footer progress view
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null).inflate(R.layout.list_progress_footer_white_ex, listView, false);
        // The footer is added before setAdapter below, which is the order older ListView versions
        // require for footer views.
        listView.addFooterView(footerProgressBar);
        
        // Swipe refresh view
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // List view
        progressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();

        // The adapter receives the activity only when it is a MainActivity, and null otherwise.
        adapter = new PrizesAdapter(getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null, prizes);
        adapter.endReachedListener = endReachedListener;
        adapter.callback = prizeListener;
        listView.setAdapter(adapter);
        // The adapter also acts as the list's scroll listener, so it sees scroll events as well as
        // supplying rows.
        listView.setOnScrollListener(adapter);
        ViewCompat.setBackground(listView, new ConfettiDrawable(20, 12195301L, 0.2f));

        // Restore saved state
        Bundle saved = null;

        if (getArguments() != null) {
            // A Bundle passed in the fragment arguments under this key takes priority over the
            // framework's savedInstanceState below.
            saved = getArguments().getParcelable("savedInstanceState");
        }

        // company is copied into the adapter on every view creation.
        adapter.company = company;

        if (saved != null) {
            dataLoaded = saved.getBoolean("dataLoaded");

            final Parcelable listState = saved.getParcelable("listView");
            if (listState != null) {
                // The restore is posted so it runs later on the UI thread's queue, after the
                // adapter set above is attached, rather than during view creation.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRestoreInstanceState(listState);
                    }
                });
            }
        } else {
            // On this path only dataLoaded is read, and the scroll position is not restored here.
            if (savedInstanceState != null) {
                dataLoaded = savedInstanceState.getBoolean("dataLoaded");
            }
        }

        // For example, after onDataLoaded ran and the state was saved, a rebuilt view comes up
        // with the footer collapsed; a fresh view comes up with it hidden.
        if (dataLoaded) {
            footerProgressBar.collapse();
        } else {
            footerProgressBar.hideProgress();
        }

        return view;
    }


    

    @Override
    public void onShow() {
        // The empty-list info is made visible every time the page is shown, whatever prizes holds;
        // hideEmptyInfo turns it off.
        if (emptyInfo != null) {
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        if (swipeRefresh != null) {
            // This stops the pull-to-refresh spinner so a hidden page does not keep it running.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // listView is null before onCreateView, and then only dataLoaded is saved.
        if (listView != null) {
            outState.putParcelable("listView", listView.onSaveInstanceState());
        }
        outState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(outState);
    }
    
    // UI

    public void hideEmptyInfo() {
        if (emptyInfo != null) {
            emptyInfo.setVisibility(View.GONE);
        }
    }

    /**
     * This sets the page progress bar to GONE and hides the footer progress. The null checks let
     * it run before the view exists.
     */
    public void showProgress() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (footerProgressBar != null) {
            footerProgressBar.hideProgress();
        }
    }
    
    /**
     * Along with collapsing the footer, this sets dataLoaded so the footer comes back collapsed
     * after a rebuild or a restore.
     */
    public void onDataLoaded () {
        if (footerProgressBar != null) {
            footerProgressBar.collapse();
        }
        
        dataLoaded = true;
    }
    
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * With zero prizes, or a null list, the page progress bar becomes visible; with, for example,
     * three prizes, the footer progress is shown instead.
     */
    public void updateEmptyState() {
        if (prizes == null || prizes.isEmpty()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (footerProgressBar != null) {
                footerProgressBar.showProgress();
            }
        }
    }

}
