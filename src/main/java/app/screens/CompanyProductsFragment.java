/*
 * Shows a company's reward products in a list with swipe-to-refresh and a footer spinner, and
 * passes the company's loyalty requirements to the adapter. onCreateView reads company, products,
 * productsFilter, refreshListener and productsListener, so the host must set them before the view
 * is created. The scroll state and dataLoaded are saved, and a bundle stored in the arguments
 * under "savedInstanceState" wins over the fragment's own saved state. The public helpers
 * null-check each view, so they can be called when no view exists.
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

import app.model.Company;
import app.model.ItemQuantity;
import app.model.Reward;
import app.widget.ConfettiDrawable;
import app.ui.ProductsAdapter;
import app.util.Callback;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;

public class CompanyProductsFragment extends Fragment implements OverlayCallbacks {
    public Company company;
    public ListView productsList;
    public View progressBar;
    public CollapsingProgressBar footerProgress;
    public ProductsAdapter adapter;
    /**
     * True after markDataLoaded; when set, the footer is collapsed instead of only hidden.
     */
    public boolean dataLoaded;
    public SwipeRefreshLayout refreshLayout;
    public View emptyInfo;
    public Callback productsFilter;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public ProductsAdapter.ProductsCallback productsListener;
    public ArrayList<Reward> products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_company_products, container, false);
        productsList = (ListView) view.findViewById(R.id.productsListView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyInfo = view.findViewById(R.id.productsEmptyListInfo);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.productsSwipeRefreshLayout);
        MainActivity activity;
        // The adapter gets a null activity when the host is not a MainActivity.
        if ((getActivity() instanceof MainActivity)) {
            activity = (MainActivity)getActivity();
        } else {
            activity = null;
        }
        // Added before setAdapter, which older ListView versions require for footer views.
        footerProgress = ((CollapsingProgressBar)inflater.inflate(R.layout.list_progress_footer_white_ex, productsList, false));
        productsList.addFooterView(footerProgress);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        progressBar.setVisibility(View.GONE);
        footerProgress.hideProgress();
        if ((getActivity() instanceof MainActivity)) activity = (MainActivity)getActivity();
        else activity = null;
        adapter = new ProductsAdapter(activity, products);
        adapter.loadMoreListener = productsFilter;
        adapter.callback = productsListener;
        productsList.setAdapter(adapter);
        productsList.setOnScrollListener(adapter);
        ViewCompat.setBackground(productsList, new ConfettiDrawable(20, 11587783L, 0.2F));
        final Bundle savedState;
        if (getArguments() != null) savedState = ((Bundle)getArguments().getParcelable("savedInstanceState"));
        else savedState = null;
        adapter.company = company;
        ArrayList<ItemQuantity> requirements = null;
        // requirements stays null when there is no company or it has no loyalty program.
        if (company != null) if (company.loyaltyProgram != null) requirements = company.loyaltyProgram.products;
        adapter.requirements = requirements;
        final Parcelable listState;
        if (savedState != null) {
            dataLoaded = savedState.getBoolean("dataLoaded");
            listState = savedState.getParcelable("listView");
            if (listState != null) {
                // Posted, so the list state is applied after onCreateView returns and the list
                // already has its adapter.
                productsList.post(new Runnable() {
                    @Override
                    public void run() {
                        productsList.onRestoreInstanceState(listState);
                    }
                });
            }
        } else if (savedInstanceState != null) {
            // From the fragment's own saved state only dataLoaded is read; the list position is
            // restored only from the arguments bundle.
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
        }
        if (dataLoaded) {
            footerProgress.collapse();
        } else{
            footerProgress.hideProgress();
        }
        return view;
    }

    @Override
    public void onShow() {
        // Shows the empty-list info every time the overlay is shown; hideEmptyInfo hides it again.
        if (emptyInfo != null) { emptyInfo.setVisibility(View.VISIBLE); }
    }

    @Override
    public void onHide() {
        if (refreshLayout != null) { refreshLayout.setRefreshing(false); }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onCreateView reads from the arguments bundle.
        if (this.productsList != null) { outState.putParcelable("listView", this.productsList.onSaveInstanceState()); }
        outState.putBoolean("dataLoaded", this.dataLoaded);
        super.onSaveInstanceState(outState);
    }

    public void hideEmptyInfo() { if (this.emptyInfo != null) { this.emptyInfo.setVisibility(View.GONE); } }

    /**
     * Hides both the full-list spinner and the footer spinner.
     */
    public void resetLoading() {
        if (progressBar != null) { this.progressBar.setVisibility(View.GONE); }
        if (footerProgress != null) { this.footerProgress.hideProgress(); }
    }

    public void markDataLoaded() {
        if (footerProgress != null) { this.footerProgress.collapse(); }
        this.dataLoaded = true;
    }

    public void refreshAdapter() { if (adapter != null) adapter.notifyDataSetChanged(); }

    /**
     * Shows a loading spinner: the full-list one when products is null or empty, otherwise the
     * footer one.
     */
    public void showEmptyState() {
        if (products == null || products.isEmpty()) {
            if (this.progressBar != null) this.progressBar.setVisibility(View.VISIBLE);
        } else if (this.footerProgress != null) this.footerProgress.showProgress();
    }
}
