/*
 * Shows the user's activity history in a list with pull-to-refresh, a footer progress view and a
 * floating date header. onCreateView connects the items and listeners to a new
 * ActivityHistoryAdapter and measures the header once. It also gives the adapter a HeaderListener,
 * which hides, shows and slides the header as the list scrolls and sets the header's title. When
 * the arguments hold a Bundle under "savedInstanceState", dataLoaded and the scroll position come
 * from it; otherwise dataLoaded alone comes from the framework state. Callers drive the indicators
 * through showProgress, onDataLoaded, refreshAdapter and updateEmptyState.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.UserActivityRow;
import app.ui.ActivityHistoryAdapter;
import app.util.Callback;
import androidx.core.view.ViewCompat;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

/**
 * History list page. items, loadMoreCallback, itemListener and refreshListener are only read here,
 * so they must be set before the view is created.
 */
public class UserHistoryFragment extends Fragment implements OverlayCallbacks {

    /**
     * A null list counts as empty in updateEmptyState.
     */
    public ArrayList<UserActivityRow> items;

    public Callback loadMoreCallback;
    public ActivityHistoryAdapter.LoadMoreListener itemListener;
    public ListView listView;
    public View progressBar;
    public View emptyInfo;

    public SwipeRefreshLayout swipeRefresh;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;

    public CollapsingProgressBar footerProgressBar;

    public ActivityHistoryAdapter adapter;
    /**
     * The floating header that holds dateView. It starts INVISIBLE, and after that updateHeader
     * sets its visibility and vertical offset.
     */
    public View transactionContainer;
    public TextView dateView;
    /**
     * The header height at full screen width, measured once in onCreateView. It sets how far the
     * header can slide.
     */
    public int dateViewHeight;

    /**
     * Set by onDataLoaded and saved under "dataLoaded". When it is true as the view is rebuilt,
     * the footer is collapsed instead of hidden.
     */
    public boolean dataLoaded;

   

    public UserHistoryFragment() {
        super();

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_profile_history, container, false);

        listView = (ListView) view.findViewById(R.id.historyListView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyInfo = view.findViewById(R.id.historyEmptyListInfo);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.historySwipeRefreshLayout);

        transactionContainer = view.findViewById(R.id.transactionDataContainer);
        dateView = (TextView) transactionContainer.findViewById(R.id.dateView);

        // Footer progress view
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, listView, false);
        // The footer is added before setAdapter below, which is the order older ListView versions
        // require for footer views.
        listView.addFooterView(footerProgressBar);

        // Swipe refresh view
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // List view
        progressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();

        // onCreateView needs the host to be a MainActivity, because the measurement below
        // dereferences getMainActivity() without a null check.
        adapter = new ActivityHistoryAdapter( getMainActivity(), items );
        adapter.loadMoreCallback = loadMoreCallback;
        adapter.listener = itemListener;
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        ViewCompat.setBackground(listView, new ConfettiDrawable(20, 1361120016L, 0.2f));
        // INVISIBLE keeps the header's layout space; the first updateHeader call sets its real
        // visibility.
        transactionContainer.setVisibility(View.INVISIBLE);

        // The width is exact at screen width and the height is unbounded, so the measured height
        // is what the text needs at that width. This is available before any layout pass.
        dateView.measure(View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dateViewHeight = dateView.getMeasuredHeight();

        adapter.scrollListener = new ActivityHistoryAdapter.HeaderListener() {
            @Override
            public void updateHeader(float offset, boolean isFirstVisible) {
                // Résultat
                float translationY = 0;

                // The header is hidden only when offset is a real number, the first row is visible
                // and offset is positive. A NaN offset always leaves it visible.
                boolean isReachedFirst = (!Float.isNaN(offset) && isFirstVisible && offset > 0);
                int visibility = (isReachedFirst ? View.GONE : View.VISIBLE);
                // Comparing first means setVisibility runs only when the visibility actually
                // changes.
                if (visibility != transactionContainer.getVisibility()) {
                    transactionContainer.setVisibility(visibility);
                }

                // Calcul de l'offet de header
                if (!Float.isNaN(offset) && offset < dateViewHeight && offset > 0) {
                    // For example, with dateViewHeight 60 and offset 20 the header moves up by 40.
                    // An offset of 0, a NaN offset, or an offset of 60 or more leaves translationY
                    // at 0. A visible first row with a positive offset hides the header, so the
                    // slide shows only when the first row is off screen.
                    translationY = offset - dateViewHeight;
                }

                // Applied on every call, so the header snaps back to 0 whenever the offset leaves
                // the slide range.
                transactionContainer.setTranslationY(translationY);
            }

            @Override
            public void setHeaderTitle(String title) {
                dateView.setText(title);
            }
        };
        
        // Restore saved state

        Bundle saved = null;

        if (getArguments() != null) {
            // A Bundle passed in the fragment arguments under this key takes priority over the
            // framework's savedInstanceState below.
            saved = getArguments().getParcelable("savedInstanceState");
        }

        if (saved != null) {
            dataLoaded = saved.getBoolean("dataLoaded");

            final Parcelable listState = saved.getParcelable("listView");
            if (listState != null) {
                // The restore is posted so it runs later on the UI thread's queue, after the
                // adapter set above is attached.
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

        // A restored dataLoaded of true collapses the footer; otherwise the footer stays hidden.
        if (dataLoaded) {
            footerProgressBar.collapse();
        } else {
            footerProgressBar.hideProgress();
        }

        return view;
    }


    

    @Override
    public void onShow() {
        // The empty-list info is made visible every time the page is shown, whatever items holds;
        // hideEmptyInfo turns it off.
        if (emptyInfo != null) {
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        // This stops the pull-to-refresh spinner so a hidden page does not keep it running.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // listView is used without a null check, so this assumes onCreateView has already run.
        outState.putParcelable("listView", listView.onSaveInstanceState());
        outState.putBoolean("dataLoaded", dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public MainActivity getMainActivity() {
        // Returns null when the fragment is detached or its host is not a MainActivity.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    public void hideEmptyInfo() {
        if (emptyInfo != null) {
            emptyInfo.setVisibility(View.GONE);
        }
    }

    /**
     * This sets the page progress bar to GONE and hides the footer progress, and it is safe to
     * call before the view exists.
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
     * With zero items, or a null list, the page progress bar becomes visible; with, for example,
     * five items, the footer progress is shown instead.
     */
    public void updateEmptyState() {
        if (items == null || items.isEmpty()) {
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
