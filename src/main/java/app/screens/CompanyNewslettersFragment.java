/*
 * Shows a company's newsletter issues in a paged list with pull-to-refresh. setupViews reads the
 * company id and optional category from the arguments, restores items and the page counter from
 * saved state, and wires the adapter, footer spinner and listeners. loadPage sends one request per
 * page. The static appendNewsletters and resetLoading update the shared items list, pageCounter,
 * loading flag and progress views from outside the instance. An empty page marks the counter
 * exhausted, which stops the load-more callback until reload rewinds it.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.ItemCategory;
import app.model.MagazineIssue;
import app.net.ApiRequest;
import app.ui.NewsletterAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class CompanyNewslettersFragment extends BaseLocationFragment {

    public String companyId;
    public ItemCategory newsletter;
    public View progressView;
    public View emptyView;
    public ListView listView;
    public NewsletterAdapter adapter;
    public CollapsingProgressBar footerProgress;
    public ArrayList<MagazineIssue> items;
    /**
     * True while a page request is in flight; it stops load-more and pull-to-refresh from starting
     * a second request.
     */
    public boolean loading; // = false;
    /**
     * Selects sort value 4 instead of 5 in loadPage; reload sets it back to false.
     */
    public boolean usesAltSort; // = false;
    /**
     * Gives the page position sent with each request; attempts grows by one per non-empty page
     * appended, and exhausted is set once a page yields no items.
     */
    public AttemptCounter pageCounter;

    @Override
    public int getLayoutResId() {
        return R.layout.window_company_newsletters;
    }

    public SwipeRefreshLayout refreshLayout;

    /**
     * The bar has back, title, search, menu, logo and messages buttons; the fixed title resource
     * is later replaced by setHeaderText in selectFirstCompany.
     */
    public CompanyNewslettersFragment() {
        ActionBarConfig.Builder actionBarConfigBuilder = new ActionBarConfig.Builder();
        actionBarConfigBuilder.showBackButton = true;
        actionBarConfigBuilder.showTitle = true;
        actionBarConfigBuilder.showSearch = true;
        actionBarConfigBuilder.showMenu = true;
        actionBarConfigBuilder.showLogo = true;
        actionBarConfigBuilder.setDefaultTextStyle();
        actionBarConfigBuilder.setDefaultColors();
        actionBarConfigBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        actionBarConfigBuilder.style.titleResId = R.string.window_company_newsletters_title;
        actionBarConfigBuilder.style.showMessagesButton = true;
        layoutFlags = actionBarConfigBuilder.build();
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.companyNewslettersListView);
        progressView = view.findViewById(R.id.windowProgressBar);
        emptyView = view.findViewById(R.id.companyNewslettersEmptyListInfoView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.companyNewslettersSwipeRefreshLayout);
        // Inflated with listView as parent but not attached, so its layout params fit the list.
        footerProgress = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_ex, listView, false);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        Bundle bundle = getArguments();
        if(bundle != null) {
            companyId = bundle.getString("companyId");
            newsletter = (ItemCategory) bundle.getSerializable("companyNewsletter");
        }
        TextUtils.isEmpty(companyId);
        if(savedInstanceState != null) {
            // The class loader is set before reading so the serialized MagazineIssue list and the
            // parcelable counter can be rebuilt.
            savedInstanceState.setClassLoader(CompanyNewslettersFragment.class.getClassLoader());
            items = (ArrayList<MagazineIssue>) savedInstanceState.getSerializable("LARGE_DATA_itemsArray");
            pageCounter = savedInstanceState.getParcelable("pagesCounter");
        }
        // On a fresh start or with missing state, a new counter built with 0 and an empty list are
        // used, so the first load asks for the first page.
        if(pageCounter == null) pageCounter = new AttemptCounter(0);
        if(items == null) items = new ArrayList<>();
        adapter = new NewsletterAdapter(getMainActivity(), items);
        adapter.loadMoreListener = pageLoadListener;
        adapter.itemListener = loadListener;
        // The footer is added before setAdapter, which older Android versions require for footers
        // to appear.
        listView.addFooterView(footerProgress);
        // The adapter receives scroll events, and its loadMoreListener is pageLoadListener.
        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);
        // All indicators start hidden; loadPage shows a spinner only when a request is actually
        // sent.
        if(progressView != null) progressView.setVisibility(View.GONE);
        if(footerProgress != null) footerProgress.hideProgress();
        hideEmptyView();
        // false sets only the header title here, without opening the window overlay.
        selectFirstCompany(false);
        if(savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable("listView");
            if(state != null) listView.onRestoreInstanceState(state);
            // The first visible position saved in onSaveInstanceState is scrolled to the top edge
            // after the list state is restored.
            int index = savedInstanceState.getInt("listIndex");
            listView.setSelectionFromTop(index, 0);
            if(!items.isEmpty()) hideEmptyView();
        }
        // A restored counter that already reached the end keeps the footer collapsed, so no
        // spinner appears below the last item.
        if(pageCounter.exhausted)footerProgress.collapse();
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    public final void loadPage(boolean explicitUpdate) {
        // explicitUpdate is true for pull-to-refresh, where the swipe indicator already shows
        // progress, so neither the full-screen nor the footer spinner is shown.
        if(!explicitUpdate) {
            // An empty list gets the full-screen spinner; a list with items gets the footer
            // spinner instead.
            if(items == null || items.isEmpty()) {
                if(progressView != null) progressView.setVisibility(View.VISIBLE);
            } else if(footerProgress != null) {
                footerProgress.showProgress();
            }
        }
        loading = true;
        int sort = usesAltSort ? 4 : 5;
        // The limit and attempts of pageCounter select the page to fetch; the second argument is
        // always false here.
        ApiRequest request = ApiRequests.getNewsletters(companyId, false, pageCounter.limit, pageCounter.attempts, sort);
        getMainActivity().requestQueue.executeAsync(request, new FetchCallback(this, this));
    }

    public NewsletterAdapter.ItemListener loadListener = new NewsletterListener(this);

    public Callback pageLoadListener = new Callback() {
        @Override
        public void call() {
            // Ignored while a page is loading, after the last page, or once the fragment has no
            // activity.
            if(!loading && !pageCounter.exhausted && getMainActivity() != null) loadPage(false);
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
                // A refresh during a running load only stops the swipe spinner; the running
                // request continues.
                if(!loading) {
                    reload(true);
                } else {
                    if(refreshLayout != null) refreshLayout.setRefreshing(false);
                }
        }
    };

    /**
     * Drops all items and rewinds the counter before loading, so the first page is requested again
     * and the adapter shows an empty list in between.
     */
    public final void reload(boolean explicitUpdate) {
        hideEmptyView();
        usesAltSort = false;
        pageCounter.reset();
        items.clear();
        adapter.notifyDataSetChanged();
        loadPage(explicitUpdate);
    }

    @Override
    public boolean supportsActionBar() {
        return loading || !items.isEmpty();
    }

    @Override
    public void onViewPrepared(View view) {
        if(listView != null) listView.smoothScrollToPosition(0);
    }

    @Override
    public void onUserVisible() {
        // Loads only when nothing is shown yet, so items are kept when the screen becomes visible
        // again.
        if(items.isEmpty()) reload(false);
    }

    @Override
    public void onUserHidden() {
        // Hiding always clears and refetches the list, so the next showing starts from the first
        // page.
        reload(false);
    }

    public void hideEmptyView() {
        if(emptyView != null) emptyView.setVisibility(View.GONE);
    }

    /**
     * Example: a 10-element array with one unparseable entry adds 9 issues and advances attempts
     * by one. An empty or null array, or one where every entry fails, marks the counter exhausted
     * and collapses the footer, which ends paging.
     */
    public static void appendNewsletters(CompanyNewslettersFragment owner, JSONArray array) {
        ArrayList<MagazineIssue> items = new ArrayList<>();
        if(array != null) {
            for(int i = 0; i < array.length(); ++i) {
                try {
                    items.add(new MagazineIssue(array.getJSONObject(i)));
                } catch(Exception e) {
                    // if single object cannot be parsed, skip it. maybe the rest is okay.
                }
            }
        }
        if(items.isEmpty()) {
            owner.pageCounter.exhausted = true;
            owner.footerProgress.collapse();
        } else {
            owner.pageCounter.incrementAttempts();
        }
        owner.items.addAll(items);
        // The empty view appears only when the whole list, not just this page, is empty.
        if(owner.items.isEmpty()) {
            if(owner.emptyView != null) owner.emptyView.setVisibility(View.VISIBLE);
        }
        else owner.hideEmptyView();
        owner.adapter.notifyDataSetChanged();
        // true: after a page arrives, the header title is updated and, if it changed, the window
        // overlay is opened.
        owner.selectFirstCompany(true);
    }

    /**
     * Hides all three progress indicators and clears loading, which allows paging and refresh
     * again. It leaves items and the counter untouched.
     */
    public static void resetLoading(CompanyNewslettersFragment owner) {
        if(owner.progressView != null) owner.progressView.setVisibility(View.GONE);
        if(owner.footerProgress != null) owner.footerProgress.hideProgress();
        if(owner.refreshLayout != null) owner.refreshLayout.setRefreshing(false);
        owner.loading = false;
    }

    /**
     * The category passed in the arguments wins over the first issue's name; with neither, nothing
     * changes. When the title already equals the header text, it returns before the overlay is
     * touched.
     */
    public final void selectFirstCompany(boolean forceOpen) {
        if(newsletter == null && !items.isEmpty()) {
            String title = items.get(0).issueName;
            if(isSameText(layoutFlags.style.text, title)) return;
            setHeaderText(title);
            if(forceOpen) getMainActivity().setWindowOverlay(true);
        } else if(newsletter != null) {
            String title = newsletter.itemName;
            if(isSameText(layoutFlags.style.text, title)) return;
            setHeaderText(title);
            if(forceOpen) getMainActivity().setWindowOverlay(true);
        }
    }

    /**
     * null and empty count as equal: (null, "") gives true, ("A", null) gives false, and ("A",
     * "A") gives true.
     */
    public final boolean isSameText(String a, String b) {
        boolean firstEmpty = TextUtils.isEmpty(a);
        boolean secondEmpty = TextUtils.isEmpty(b);
        return firstEmpty == secondEmpty && (firstEmpty || a.equals(b));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones setupViews reads back when the fragment is recreated.
        outState.putSerializable("LARGE_DATA_itemsArray", items);
        outState.putParcelable("listView", listView.onSaveInstanceState());
        outState.putInt("listIndex", listView.getFirstVisiblePosition());
        outState.putParcelable("pagesCounter", pageCounter);
        super.onSaveInstanceState(outState);
    }

    public static class NewsletterListener implements NewsletterAdapter.ItemListener {
        public final CompanyNewslettersFragment fragment;

        public NewsletterListener(CompanyNewslettersFragment fragment) {
            this.fragment = fragment;
        }
    }
}
