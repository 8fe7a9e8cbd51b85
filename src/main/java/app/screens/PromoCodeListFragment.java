/*
 * A fragment that lists promotional codes, with a full-screen progress bar, a footer progress bar
 * and an empty-state panel. Its listener setters, setCodes and the progress and loaded methods can
 * be called before or after onCreateView, so each stores its value in a field and applies it to
 * views or the adapter only once they exist. onCreateView builds the adapter from those fields and
 * restores the dataLoaded, emptyShowed and useSimpleEmptyInfo flags, which onSaveInstanceState
 * writes back under the same keys. The empty-state layout depends on the list's measured height,
 * so it is recomputed once more after the first layout pass.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.model.PromotionalCode;
import app.ui.PromotionalCodeAdapter;
import app.util.Callback;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class PromoCodeListFragment extends Fragment implements OverlayCallbacks {
    
    public View rootView;
    public ListView listView;
    public View emptyListInfo;
    public ImageView logoView;
    public TextView emptyInfoText1;
    public TextView emptyInfoText2;
    public View progressBar;
    public PromotionalCodeAdapter adapter;
    public CollapsingProgressBar collapsingProgressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by reference with the adapter; null is treated the same as an empty list.
     */
    public ArrayList<PromotionalCode> codes;
    public Callback listener;
    public PromotionalCodeAdapter.ActionListener adapterListener;
    /**
     * Set by markDataLoaded; the empty panel is shown from setCodes only once this is true, so an
     * empty list before the first load shows no message.
     */
    public boolean dataLoaded;
    public boolean emptyShowed;
    public boolean useSimpleEmptyInfo;
    public AbsListView.OnScrollListener scrollListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * The root background used while the list is empty; the non-empty case uses a drawable
     * instead.
     */
    public int emptyColor;

    public PromoCodeListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotional_codes, container, false);
        
        listView = rootView.findViewById(R.id.promotionalCodesListView);
        progressBar = rootView.findViewById(R.id.windowProgressBar);
        emptyListInfo = rootView.findViewById(R.id.promotionalCodesEmptyListInfo);
        swipeRefreshLayout = rootView.findViewById(R.id.promotionalCodesSwipeRefreshLayout);
        logoView = rootView.findViewById(R.id.promotionalCodesLogoView);
        emptyInfoText1 = rootView.findViewById(R.id.promotionalCodesEmptyInfo1View);
        emptyInfoText2 = rootView.findViewById(R.id.promotionalCodesEmptyInfo2View);

        // The footer shows paging progress below existing items, whereas progressBar covers the
        // screen when there are none.
        collapsingProgressBar = (CollapsingProgressBar)LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, listView, false);
        listView.addFooterView(collapsingProgressBar);

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        emptyColor = ColorUtils.getColor(getMainActivity(), R.color.white);

        Bundle state = null;
        Bundle args = getArguments();
        if (args != null) {
            state = args.getParcelable("savedInstanceState");
            useSimpleEmptyInfo = args.getBoolean("useSimpleEmptyInfo");
        }

        progressBar.setVisibility(View.GONE);
        collapsingProgressBar.hideProgress();
        // The adapter is built from fields that the setters may have filled before the view
        // existed.
        adapter = new PromotionalCodeAdapter(getMainActivity(), codes);
        adapter.loadMoreListener = listener;
        adapter.actionListener = adapterListener;
        adapter.scrollListener = scrollListener;
        listView.setAdapter(adapter);
        // The adapter itself receives scroll events, and it is given the loadMoreListener
        // callback.
        listView.setOnScrollListener(adapter);

        // State passed through the arguments takes precedence over the saved instance state
        if (state != null) {
            dataLoaded = state.getBoolean("dataLoaded");
            emptyShowed = state.getBoolean("emptyShowed");
            useSimpleEmptyInfo = state.getBoolean("useSimpleEmptyInfo");
            final Parcelable listFinalState = state.getParcelable("listView");
            if (listFinalState != null) {
                // Posting delays the restore until the list is attached and has its adapter, so
                // the saved scroll position can be applied to real rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRestoreInstanceState(listFinalState);
                    }
                });
            }
        }
        else if (savedInstanceState != null) {
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
            emptyShowed = savedInstanceState.getBoolean("emptyShowed");
            useSimpleEmptyInfo = savedInstanceState.getBoolean("useSimpleEmptyInfo");
        }

        int emptyTextDelta = useSimpleEmptyInfo ? 2 : 0;
        // The second argument is offset by 2 when the simple empty info is used.
        ViewCompat.setBackground(listView, new ConfettiDrawable(20, emptyTextDelta + 202237192, 0.20f));

        if (dataLoaded) collapsingProgressBar.collapse(); else collapsingProgressBar.hideProgress();
        if (emptyShowed) { onShow(); } else { hideEmptyInfo(); }

        // Before the first layout the list height is 0, so updateEmptyInfo would hide the logo;
        // this listener removes itself and recomputes once real sizes exist.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ColorUtils.removeOnGlobalLayoutListener(listView.getViewTreeObserver(), this);
                updateEmptyInfo();
            }
        });

        updateListVisibility();
        updateEmptyInfo();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("listView", listView.onSaveInstanceState());
        outState.putBoolean("dataLoaded", dataLoaded);
        outState.putBoolean("emptyShowed", emptyShowed);
        outState.putBoolean("useSimpleEmptyInfo", useSimpleEmptyInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * In the full variant, the panel is measured at the exact screen width with unbounded height
     * to get its natural height. The logo is dropped if that height will not fit in the list. For
     * example, with a list 600 px high and a panel measuring 700 px, the logo is hidden, and it is
     * also hidden while the list height is still 0.
     */
    public final void updateEmptyInfo() {
        if (emptyListInfo == null || logoView == null || listView == null || getMainActivity() == null)
            return;

        if (useSimpleEmptyInfo) {
            logoView.setVisibility(View.GONE);
            emptyInfoText1.setText(R.string.window_promotional_codes_list_is_empty_info3);
            emptyInfoText2.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            emptyInfoText1.setText(R.string.window_promotional_codes_list_is_empty_info1);
            emptyInfoText2.setVisibility(View.VISIBLE);
            int wms = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
            int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            emptyListInfo.measure(wms, hms);
            if (listView.getHeight() <= 0 || emptyListInfo.getMeasuredHeight() > listView.getHeight())
                logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, which is why
     * updateEmptyInfo bails out in that case.
     */
    public MainActivity getMainActivity() {
        return (getActivity() instanceof MainActivity) ? (MainActivity)getActivity() : null;
    }

    /**
     * Swaps the adapter's item list in place rather than building a new adapter, so the scroll
     * listener and callbacks stay attached.
     */
    public void setCodes(ArrayList<PromotionalCode> codes) {
        this.codes = codes;
        if (adapter != null) {
            adapter.items = codes;
            adapter.notifyDataSetChanged();
        }
        if (emptyListInfo != null && codes != null && codes.isEmpty() && dataLoaded) {
            emptyListInfo.setVisibility(View.VISIBLE);
        }
        updateListVisibility();
    }

    public void setAdapterListener(PromotionalCodeAdapter.ActionListener listener) {
        adapterListener = listener;
        if (adapter != null) adapter.actionListener = listener;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.loadMoreListener = listener;
        }
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * Uses the full-screen spinner when nothing is listed yet, and otherwise the footer spinner so
     * existing rows stay visible.
     */
    public void showProgress() {
        if (codes == null || codes.isEmpty()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (collapsingProgressBar != null) {
                collapsingProgressBar.showProgress();
            }
        }
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout height, and
     * updateEmptyInfo can still compare the empty panel against it.
     */
    public final void updateListVisibility() {
        if (rootView != null && listView != null) {
            boolean emptyList = !(codes != null && !codes.isEmpty());
            if (emptyList) {
                rootView.setBackgroundColor(emptyColor);
                listView.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                rootView.setBackgroundResource(R.drawable.list_background);
            }
        }
    }

    @Override
    public void onShow() {
        // The flag is set before the view check so the state survives into a later onCreateView,
        // which calls onShow again when it is true.
        emptyShowed = true;
        if (emptyListInfo != null) {
            emptyListInfo.setVisibility(View.VISIBLE);
            updateEmptyInfo();
        }
        updateListVisibility();
    }

    @Override
    public void onHide() {
        // Stops any pull-to-refresh spinner left running when the overlay is hidden.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void hideEmptyInfo() {
        emptyShowed = false;
        if (emptyListInfo != null) emptyListInfo.setVisibility(View.GONE);
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (collapsingProgressBar != null) {
            collapsingProgressBar.hideProgress();
        }
    }

    /**
     * Collapses the footer progress bar for good; the flag is also saved and restored across
     * recreation.
     */
    public void markDataLoaded() {
        if (collapsingProgressBar != null) {
            collapsingProgressBar.collapse();
        }
        dataLoaded = true;
    }

    /**
     * Used after the shared codes list was changed in place, so the list or empty background also
     * follows the new size.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateListVisibility();
    }
}
