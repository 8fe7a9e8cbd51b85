/*
 * Shows one company's profile as a ViewPager of tab fragments (products, prizes, promotions, rules
 * and policy text, custom pages) and loads each tab's data on demand through the activity's
 * request queue. When no company is known yet, onUserVisible runs loadStartItem, which may first
 * resolve companyId from a custom tab, prize or shop id and then requests the company. The public
 * static handlers take a response and this fragment and write the results into its fields. The
 * product, prize and promotion lists are the same objects the pager adapter holds, so page
 * handlers append to them and then ask the tab fragment to redraw, while an AttemptCounter and a
 * loading flag per list drive paging. The state is written in onSaveInstanceState and read back in
 * setupViews under the same keys, and a camera helper turns a photo into an add-receipt window.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Partner;
import app.model.Place;
import app.model.Prize;
import app.model.Promotion;
import app.model.Reward;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.net.OwnedResponseHandler;
import app.net.ResponseHandler;
import app.net.ApiResult;
import api.request.ApiRequests;
import app.ui.CompanyProfilePagerAdapter;
import app.ui.PrizesAdapter;
import app.ui.ProductsAdapter;
import app.ui.PromotionListAdapter;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.AttemptCounter;
import app.camera.ImagePicker;

/**
 * Fields are public, and the static methods below take the fragment as an argument, so results
 * from request callbacks are applied by writing these fields directly.
 */
public class CompanyProfileFragment extends BaseLocationFragment {
    /**
     * Read from the "startPrizeId" argument. In loadStartItem a nonzero value with companyId 0
     * selects the Prize/get lookup, and in setupTabs it moves the pager to the prizes tab before
     * being reset to 0.
     */
    public long startPrizeId;
    /**
     * Id of an entry in company.externalPages to open first. With companyId 0 it also drives the
     * CustomMobileTab/get lookup in loadStartItem; setupTabs resets it to 0 after use.
     */
    public long startTabId;
    /**
     * Null until onCompanyLoaded parses a response or setupViews restores it. loadProducts,
     * loadPrizes, loadPromotions, setupTabs and ensureCompanyLoaded read its fields, so they need
     * it set.
     */
    public Company company;
    public ViewPager pager;
    /**
     * Window-wide progress view found in setupViews; showProgress and hideProgress toggle it, so
     * both need setupViews to have run.
     */
    public View progressBar;
    /**
     * Created with the fragment; releaseViews removes hideRunnable and retryRunnable from it.
     */
    public Handler handler=new Handler();
    /**
     * Built in setupViews and given the three lists, the listeners and the text data; tab lookups
     * such as prizesFragment go through its indexOfTab and getFragment.
     */
    public CompanyProfilePagerAdapter pagerAdapter;
    /**
     * Inflated in bindViews without a parent; setupTabs configures it and adds it to the action
     * bar.
     */
    public TabLayout tabLayout;
    /**
     * Shared by reference with pagerAdapter.rewards, so refreshProducts clears it in place instead
     * of replacing it; a new list would leave the adapter showing the old one.
     */
    public ArrayList<Reward> products;
    /**
     * Shared with pagerAdapter.prizes. When a start prize was loaded, it is the first element,
     * added before any page arrives.
     */
    public ArrayList<Prize> prizes;
    /**
     * Shared with pagerAdapter.promotions and cleared in place by refreshPromotions for the same
     * reason as products.
     */
    public ArrayList<Promotion> promotions;
    /**
     * Read from saved state and handed to the adapter as policyText in setupViews, then saved
     * again in onSaveInstanceState.
     */
    public String policyData;
    /**
     * Read from saved state and handed to the adapter as rulesText in setupViews.
     */
    public String rulesData;
    /**
     * Created with limit 10 when not restored. Its attempts value is sent as currentPage, an empty
     * page sets exhausted, and refreshPromotions calls reset before loading again.
     */
    public AttemptCounter promotionsCounter;
    /**
     * Same paging rules as promotionsCounter, applied to the prizes list.
     */
    public AttemptCounter prizesCounter;
    /**
     * Same paging rules as promotionsCounter, applied to the products list.
     */
    public AttemptCounter productsCounter;
    public ProductsAdapter.ProductsCallback productsAdapterListener = new ProductHandler(this);
    public PrizesAdapter.Callback prizesAdapterListener = new PrizeActionCallback(this);
    /**
     * Opens the details window for a tapped promotion, passing its id and the promotion serialized
     * as JSON text under "basePromotion".
     */
    public PromotionListAdapter.PromotionClickListenerInterface promotionsAdapterListener=new PromotionListAdapter.PromotionClickListenerInterface() {
        @Override
        public void onItemClick(View view, Promotion promotion) {
            PromotionDetailsFragment details = new PromotionDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("promotionId", promotion.id);
            bundle.putString("basePromotion", promotion.toJson().toString());
            details.setArguments(bundle);
            getMainActivity().showWindow(details, true);
        }
    };
    /**
     * Given to the pager adapter as productLoader in setupViews; each accepted call requests the
     * next page without forcing.
     */
    public Callback productsPageListener = new Callback() {
        @Override
        public void call() {
            // Paging is ignored while a request is running, after an empty page has exhausted the
            // list, or when detached from the activity. loadProducts needs
            // getMainActivity().requestQueue.
            if (loadingProducts) {
                return;
            }
            if (productsCounter.exhausted) {
                return;
            }
            if (getMainActivity()==null) {
                return;
            }
            loadProducts(false);
        }
    };
    /**
     * Given to the adapter as prizeLoader. It uses the same three guards as the products listener,
     * with the prize flag and counter.
     */
    public Callback prizesPageListener = new Callback() {
        @Override
        public void call() {
            if (loadingPrizes) {
                return;
            }
            if (prizesCounter.exhausted) {
                return;
            }
            if (getMainActivity()==null) {
                return;
            }
            loadPrizes(false);
        }
    };
    /**
     * Given to the adapter as promotionLoader, with the same guards applied to promotions.
     */
    public Callback promotionsPageListener = new Callback() {
        @Override
        public void call() {
            if (loadingPromotions) {
                return;
            }
            if (promotionsCounter.exhausted) {
                return;
            }
            if (getMainActivity()==null) {
                return;
            }
            loadPromotions(false);
        }
    };
    /**
     * Pull-to-refresh for the products tab. While a load is running it only calls onHide on the
     * tab fragment and returns, so a second request is never queued; otherwise it starts a forced
     * refresh.
     */
    public SwipeRefreshLayout.OnRefreshListener productsRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // loadingProducts is set by loadProducts and cleared here only by onCompanyRefreshed,
            // so a refresh made while it is still set only reaches onHide.
            if (loadingProducts) {
                OverlayCallbacks f = productsFragment();
                if (f != null) {
                    f.onHide();
                }
                return;
            }
            refreshProducts(CompanyProfileFragment.this, true);
        }
    };
    /**
     * Pull-to-refresh for the prizes tab, with the same rule: onHide while loadingPrizes is set,
     * otherwise a forced refreshPrizes.
     */
    public SwipeRefreshLayout.OnRefreshListener prizesRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (loadingPrizes) {
                OverlayCallbacks f = prizesFragment();
                if (f != null) {
                    f.onHide();
                }
                return;
            }
            refreshPrizes(CompanyProfileFragment.this, true);
        }
    };
    /**
     * Pull-to-refresh for the promotions tab: onHide while loadingPromotions is set, otherwise a
     * forced refreshPromotions.
     */
    public SwipeRefreshLayout.OnRefreshListener promotionsRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (loadingPromotions) {
                OverlayCallbacks f = promotionsFragment();
                if (f != null) {
                    f.onHide();
                }
                return;
            }
            refreshPromotions(CompanyProfileFragment.this, true);
        }
    };
    /**
     * Given to the adapter as infoListener.
     */
    public CompanyInformationFragment.CompanyListener productsLoadListener = new ProfileListener(this);
    /**
     * Given to the adapter as infoSelectListener.
     */
    public CompanyInformationFragment.CompanyCallback prizesLoadListener = new CompanyInformationFragment.CompanyCallback() {
        @Override
        public void onPictureRequest() {
            // The scan-receipt button takes a photo; cameraFileListener opens it as a receipt.
            if (getMainActivity() != null) {
                cameraHelper.openCamera();
            }
        }
    };
    /**
     * Prize fetched by onPrizeLoaded and added to prizes. onPrizesPageLoaded skips page items with
     * its id, and refreshPrizes sets it back to null.
     */
    public Prize startPrize;
    /**
     * From the "startOnPrizes" argument. setupTabs uses it only when neither startTabId nor
     * startPrizeId is set, then clears it.
     */
    public boolean startOnPrizes;
    /**
     * Id used by reloadCompany, loadStartPrize and the rules and policy requests. A value of 0
     * makes loadStartItem look it up first; the list loaders use company.id instead.
     */
    public long companyId;
    /**
     * From the "startShopId" argument. It is the third choice in loadStartItem, after startTabId
     * and startPrizeId.
     */
    public long startShopId;
    /**
     * Set before each start request and cleared by the failure handlers; supportsActionBar returns
     * true while it is set.
     */
    public boolean loadingStart;
    /**
     * Set by loadProducts. While true, the page listener ignores calls and the refresh listener
     * only hides.
     */
    public boolean loadingProducts;
    public boolean loadingPrizes;
    public boolean loadingPromotions;
    /**
     * When true, the load method sends cache mode 4 instead of 5. The refresh methods set it to
     * false.
     */
    public boolean refreshingProducts;
    public boolean refreshingPrizes;
    public boolean refreshingPromotions;
    public Runnable hideRunnable;
    public Runnable retryRunnable;
    public boolean likeInProgress;
    /**
     * Kept so setupTabs can remove the listener it added before. setupTabs runs on each
     * onUserVisible with a company, and without this a repeated reselect handler would be added
     * each time.
     */
    private TabLayout.OnTabSelectedListener tabReselectListener;

    /**
     * Ends the start load after the prize lookup fails: clears loadingStart and hides the window
     * progress bar.
     */
    public static void onPrizeRequestFailed(CompanyProfileFragment instance) {
        instance.loadingStart=false;
        instance.hideProgress();
    }
    /**
     * Shop lookup failure, handled like onPrizeRequestFailed.
     */
    public static void onShopRequestFailed(CompanyProfileFragment instance) {
        instance.loadingStart=false;
        instance.hideProgress();
    }
    /**
     * Custom tab lookup failure, handled like onPrizeRequestFailed.
     */
    public static void onCustomTabRequestFailed(CompanyProfileFragment instance) {
        instance.loadingStart=false;
        instance.hideProgress();
    }
    /**
     * Despite handling products, this only ends the start load, exactly like the other start
     * failure handlers.
     */
    public static void onProductsRetry(CompanyProfileFragment instance) {
        instance.loadingStart=false;
        instance.hideProgress();
    }

    /**
     * An empty JSON object yields no prize. A prize without a company cannot give a companyId, so
     * both cases show the unexpected-error message instead of continuing.
     */
    public static void onPrizeLoaded(CompanyProfileFragment instance, JSONObject json) {
        Prize prize = JsonUtils.isEmptyObject(json) ?null:new Prize(json);
        if (prize != null && prize.company != null) {
            instance.startPrize=prize;
            // Added before any prizes page arrives, so it appears first; onPrizesPageLoaded then
            // leaves out its duplicate.
            instance.prizes.add(prize);
            instance.companyId=prize.company.id;
            // With companyId now known, the company itself is requested.
            instance.loadStartPrize();
        }
        else {
            instance.getMainActivity().showUnexpectedError();
        }
    }

    /**
     * Takes companyId from the shop's company. An empty object, or a shop with no company, ends in
     * the unexpected-error message.
     */
    public static void onShopLoaded(CompanyProfileFragment instance, JSONObject json) {
        Partner partner = JsonUtils.isEmptyObject(json) ?null:new Partner(json);
        if (partner != null) {
            Company company = partner.company;
            if (company != null) {
                instance.companyId=company.id;
                instance.loadStartPrize();
                return;
            }
        }
        instance.getMainActivity().showUnexpectedError();
    }

    /**
     * Place.fromJson may yield null. The place's company supplies companyId; otherwise the
     * unexpected-error message is shown.
     */
    public static void onCustomTabLoaded(CompanyProfileFragment instance, JSONObject json) {
        Place place = Place.fromJson(json);
        if (place != null) {
            Company company = place.company;
            if (company != null) {
                instance.companyId=company.id;
                instance.loadStartPrize();
                return;
            }
        }
        instance.getMainActivity().showUnexpectedError();
    }

    public static void onCompanyLoaded(CompanyProfileFragment instance, JSONObject json) {
        // The parse result is assigned before the null test, so a failed parse leaves company null
        // as well as showing the error.
        if ((instance.company = Company.fromJson(json)) == null) {
            instance.getMainActivity().showUnexpectedError();
        }
        else {
            // On success, the account requirement check runs before the confirm callback.
            instance.ensureCompanyLoaded(new ConfirmRequestCallback(instance, instance));
        }
    }

    /**
     * Sets up the action bar before any view exists: back button as left action, title, search,
     * menu and logo with default text style and colours. The built config goes into layoutFlags,
     * whose style.text setupTabs later compares with the company name.
     */
    public CompanyProfileFragment() {
        ActionBarConfig.Builder builder=new ActionBarConfig.Builder();
        builder.showBackButton=true;
        builder.showTitle=true;
        builder.showSearch=true;
        builder.showMenu=true;
        builder.showLogo=true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type= MyActionBar.LeftButtonAction.BACK;
        // The action bar shows the messages button, with a back button.
        builder.style.showMessagesButton=true;
        layoutFlags=builder.build();
    }

    /**
     * Fetches the company by companyId with cache mode 5 into DataLoadCallback; needs an attached
     * activity for its request queue.
     */
    public static void reloadCompany(CompanyProfileFragment instance) {
        instance.getMainActivity().requestQueue.executeAsync(ApiRequests.getCompany(instance.companyId, 5), new DataLoadCallback(instance, instance));
    }

    /**
     * Order matters: the counter is reset and the shared list cleared before the tab redraws, so
     * the tab shows no stale rows while the first page loads. Swipe refresh passes force true;
     * page selection passes false, which lets loadProducts show the empty state.
     */
    public static void refreshProducts(CompanyProfileFragment instance, boolean force) {
        instance.refreshingProducts=false;
        instance.productsCounter.reset();
        instance.products.clear();
        CompanyProductsFragment fragment = (CompanyProductsFragment) instance.productsFragment();
        if (fragment != null) {
            fragment.refreshAdapter();
        }
        instance.loadProducts(force);
    }
    /**
     * Calls onHide on the given fragment when it is not null; instance is not read.
     */
    public static void refreshFragment(CompanyProfileFragment instance, OverlayCallbacks productsFragment) {
        if (productsFragment != null) {
            productsFragment.onHide();
        }
    }
    /**
     * Besides resetting paging, it drops startPrize. After that, onPrizesPageLoaded filters
     * nothing, and the former start prize returns only if a page contains it.
     */
    public static void refreshPrizes(CompanyProfileFragment instance, boolean force) {
        instance.refreshingPrizes=false;
        instance.prizesCounter.reset();
        instance.prizes.clear();
        if (instance.startPrize != null) {
            instance.startPrize =null;
        }
        PrizesFragment fragment = (PrizesFragment) instance.prizesFragment();
        if (fragment != null) {
            fragment.refreshAdapter();
        }
        instance.loadPrizes(force);
    }
    /**
     * Same reset, clear, redraw and load order as refreshProducts, redrawing through
     * notifyDataChanged.
     */
    public static void refreshPromotions(CompanyProfileFragment instance, boolean force) {
        instance.refreshingPromotions=false;
        instance.promotionsCounter.reset();
        instance.promotions.clear();
        PromotionsFragment fragment = (PromotionsFragment) instance.promotionsFragment();
        if (fragment != null) {
            fragment.notifyDataChanged();
        }
        instance.loadPromotions(force);
    }
    public static void hideProductsBar(CompanyProfileFragment instance) {
        // This hides the progress bar of the tab-5 CompanyCustomRulesFragment returned by
        // rulesFragment().
        CompanyCustomRulesFragment rulesFragment2 = instance.rulesFragment();
        if (rulesFragment2==null) {
            return;
        }
        if (rulesFragment2.progressBar!=null) {
            rulesFragment2.progressBar.setVisibility(View.GONE);
        }
    }
    public static void hidePrizesBar(CompanyProfileFragment instance) {
        // This hides the progress bar of the tab-6 PolicyFragment returned by policyFragment().
        PolicyFragment fragment = instance.policyFragment();
        if (fragment==null) {
            return;
        }
        if (fragment.progressBar!=null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Clears the products loading flag and lets the products tab reset its own loading state,
     * which re-enables the products page and refresh listeners.
     */
    public static void onCompanyRefreshed(CompanyProfileFragment instance) {
        instance.loadingProducts=false;
        CompanyProductsFragment fragment = (CompanyProductsFragment) instance.productsFragment();
        if (fragment != null) {
            fragment.resetLoading();
        }
    }
    /**
     * Each array element is parsed on its own. One that fails in getJSONObject or the Reward
     * constructor is skipped and does not stop the rest.
     */
    public static void onProductsPageLoaded(CompanyProfileFragment instance, JSONArray array) {
        ArrayList<Reward> newProducts = new ArrayList<>();
        if (array!=null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonObject=array.getJSONObject(i);
                    Reward reward = new Reward(jsonObject);
                    newProducts.add(reward);
                }
                catch (Exception ignored) {

                }
            }
        }
        // Only a page that yields zero products ends paging. A null array or one whose every item
        // fails also counts as empty. With limit 10, a page of 4 items still advances attempts.
        if (newProducts.isEmpty()) {
            instance.productsCounter.exhausted=true;
            CompanyProductsFragment fragment = (CompanyProductsFragment) instance.productsFragment();
            if (fragment != null) {
                fragment.markDataLoaded();
            }
        }
        else {
            instance.productsCounter.incrementAttempts();
        }
        // The shared list grows in place, so the adapter sees new items once refreshAdapter runs.
        instance.products.addAll(newProducts);
        // Tests the whole list, not the page. An empty first page goes to onShow, while an empty
        // later page after earlier results still redraws.
        if (instance.products.isEmpty()) {
            CompanyProductsFragment fragment = (CompanyProductsFragment) instance.productsFragment();
            if (fragment != null) {
                fragment.onShow();
            }
        }
        else {
            CompanyProductsFragment fragment = (CompanyProductsFragment) instance.productsFragment();
            if (fragment != null) {
                fragment.refreshAdapter();
            }
        }
    }
    /**
     * Clears the prize loading flag so paging and refresh can try again, then calls showProgress
     * on the prizes tab.
     */
    public static void onPrizesRequestFailed(CompanyProfileFragment instance) {
        instance.loadingPrizes=false;
        PrizesFragment fragment = (PrizesFragment) instance.prizesFragment();
        if (fragment != null) {
            fragment.showProgress();
        }
    }
    /**
     * Parses a prizes page the same way as products, but leaves out the start prize. Example: with
     * startPrize id 42 and a page of ten including id 42, nine are added. A page whose only item
     * is the start prize counts as empty and marks the list exhausted.
     */
    public static void onPrizesPageLoaded(CompanyProfileFragment instance, JSONArray array) {
        ArrayList<Prize> newPrizes = new ArrayList<>();
        if (array!=null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonObject=array.getJSONObject(i);
                    Prize prize = new Prize(jsonObject);
                    // the start prize is already in the list
                    if (instance.startPrize==null || instance.startPrize.id!=prize.id) {
                        newPrizes.add(prize);
                    }
                }
                catch (Exception ignored) {

                }
            }
        }
        if (newPrizes.isEmpty()) {
            instance.prizesCounter.exhausted=true;
            PrizesFragment fragment = (PrizesFragment) instance.prizesFragment();
            if (fragment != null) {
                fragment.onDataLoaded();
            }
        }
        else {
            instance.prizesCounter.incrementAttempts();
        }
        instance.prizes.addAll(newPrizes);
        if (instance.prizes.isEmpty()) {
            PrizesFragment fragment = (PrizesFragment) instance.prizesFragment();
            if (fragment != null) {
                fragment.onShow();
            }
        }
        else {
            PrizesFragment fragment = (PrizesFragment) instance.prizesFragment();
            if (fragment != null) {
                fragment.refreshAdapter();
            }
        }
    }
    /**
     * Clears the promotion loading flag so a later page or refresh can start, and tells the
     * promotions tab to stop its loading display.
     */
    public static void onPromotionsRequestFailed(CompanyProfileFragment instance) {
        instance.loadingPromotions=false;
        PromotionsFragment fragment = (PromotionsFragment) instance.promotionsFragment();
        if (fragment != null) {
            fragment.hideLoading();
        }
    }
    /**
     * Parses a promotions page like products: failed items are skipped, an empty page sets
     * exhausted, otherwise attempts advances.
     */
    public static void onPromotionsPageLoaded(CompanyProfileFragment instance, JSONArray array) {
        ArrayList<Promotion> newPromotions = new ArrayList<>();
        if (array!=null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonObject=array.getJSONObject(i);
                    Promotion promotion = new Promotion(jsonObject);
                    newPromotions.add(promotion);
                }
                catch (Exception ignored) {

                }
            }
        }
        if (newPromotions.isEmpty()) {
            instance.promotionsCounter.exhausted=true;
            PromotionsFragment fragment = (PromotionsFragment) instance.promotionsFragment();
            if (fragment != null) {
                fragment.showDataLoaded();
            }
        }
        else {
            instance.promotionsCounter.incrementAttempts();
        }
        instance.promotions.addAll(newPromotions);
        if (instance.promotions.isEmpty()) {
            PromotionsFragment fragment = (PromotionsFragment) instance.promotionsFragment();
            if (fragment != null) {
                fragment.onShow();
            }
        }
        else {
            PromotionsFragment fragment = (PromotionsFragment) instance.promotionsFragment();
            if (fragment != null) {
                fragment.notifyDataChanged();
            }
        }
    }
    /**
     * Stops the view's drawable only when it implements Animatable; the view must not be null, and
     * instance is not read.
     */
    public static void stopAnimation(CompanyProfileFragment instance, ImageView view) {
        if (view.getDrawable() instanceof Animatable) {
            ((Animatable) view.getDrawable()).stop();
        }
    }
    /**
     * Sets loadingPrizes first, so the page and refresh listeners stop starting requests until a
     * handler clears it. Needs company and an attached activity.
     */
    public final void loadPrizes(boolean force) {
        loadingPrizes=true;
        PrizesFragment fragment = (PrizesFragment) prizesFragment();
        if (fragment != null) {
            fragment.hideEmptyInfo();
        }
        // Only a non-forced load asks the tab to update its empty state; a swipe refresh leaves
        // the tab's own indicator alone.
        if (!force) {
            PrizesFragment fragment2 = (PrizesFragment) prizesFragment();
            if (fragment2 != null) {
                fragment2.updateEmptyState();
            }
        }
        // Mode 4 when a refresh flag is set, otherwise 5; both reach the request through Settings.
        int cacheMode = refreshingPrizes ? 4 : 5;
        ApiClient apiClient = getMainActivity().requestQueue;
        long id = company.id;
        int limit = prizesCounter.limit;
        int page = prizesCounter.attempts;
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(id));
        // The limit is sent only when positive. Example: limit 10 and attempts 2 give companyId,
        // limit=10 and currentPage=2.
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(page));
        // cached for 14 days
        Settings cachePolicy = new Settings(cacheMode, 1209600000L, false, true);
        apiClient.executeAsync(new ApiRequest("Prizes/getAll", params, cachePolicy, null), new ProfileCallback(this, this));
    }
    /**
     * Mirror of loadPrizes for products: same flag-first order, same params and cache lifetime. A
     * non-forced call shows the tab's empty state, and the response goes to ProductsLoadCallback.
     */
    public final void loadProducts(boolean force) {
        loadingProducts=true;
        CompanyProductsFragment fragment = (CompanyProductsFragment) productsFragment();
        if (fragment != null) {
            fragment.hideEmptyInfo();
        }
        if (!force) {
            CompanyProductsFragment fragment2 = (CompanyProductsFragment) productsFragment();
            if (fragment2 != null) {
                fragment2.showEmptyState();
            }
        }
        int cacheMode = refreshingProducts ? 4 : 5;
        ApiClient apiClient = getMainActivity().requestQueue;
        long id = company.id;
        int limit = productsCounter.limit;
        int page = productsCounter.attempts;
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(id));
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(page));
        Settings cachePolicy = new Settings(cacheMode, 1209600000L, false, true);
        apiClient.executeAsync(new ApiRequest("Products/getAll", params, cachePolicy, null), new ProductsLoadCallback(this, this));
    }
    /**
     * Same flow as the other loaders, with the request built by ApiRequests.getPromotions from
     * company.id, the counter's limit and attempts, and the cache mode.
     */
    public final void loadPromotions(boolean force) {
        loadingPromotions=true;
        PromotionsFragment fragment = (PromotionsFragment) promotionsFragment();
        if (fragment != null) {
            fragment.hideEmptyInfo();
        }
        if (!force) {
            PromotionsFragment fragment2 = (PromotionsFragment) promotionsFragment();
            if (fragment2 != null) {
                fragment2.updateEmptyState();
            }
        }
        int cacheMode = refreshingPromotions ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(ApiRequests.getPromotions(company.id, promotionsCounter.limit, promotionsCounter.attempts, cacheMode), new CompanyPromotionsCallback(this, this));
    }
    // tab types of the pager adapter: 1 products, 2 prizes, 3 promotions, 5 and 6 text pages, 7 and up custom tabs
    public final OverlayCallbacks prizesFragment() {
        // Finds the tab with type 2. Any exception from the lookup or the cast is swallowed and
        // null is returned, and callers here check for null.
        if (pagerAdapter != null) {
            try {
                return (PrizesFragment) pagerAdapter.getFragment(pagerAdapter.indexOfTab(2));
            }
            catch (Exception ignored) {

            }
        }
        return null;
    }
    /**
     * Same lookup for tab type 1, the products tab.
     */
    public final OverlayCallbacks productsFragment() {
        if (pagerAdapter != null) {
            try {
                return (CompanyProductsFragment) pagerAdapter.getFragment(pagerAdapter.indexOfTab(1));
            }
            catch (Exception ignored) {

            }
        }
        return null;
    }
    /**
     * Same lookup for tab type 3, the promotions tab.
     */
    public final OverlayCallbacks promotionsFragment() {
        if (pagerAdapter != null) {
            try {
                return (PromotionsFragment) pagerAdapter.getFragment(pagerAdapter.indexOfTab(3));
            }
            catch (Exception ignored) {

            }
        }
        return null;
    }
    /**
     * When attached, the company has isPeselRequired set and the user profile lacks
     * hasConfirmedPesel, this fetches account information under the progress bar before calling
     * back; otherwise it calls back at once. The callback always gets null, so it cannot tell
     * which path ran.
     */
    public final void ensureCompanyLoaded(final ResponseHandler callback) {
        UserProfile user = getMainActivity() != null ?getMainActivity().session.getUserProfile():null;
        boolean isPeselConfirmed = user != null && user.hasConfirmedPesel;
        if (getMainActivity() != null && company.isPeselRequired && !isPeselConfirmed) {
            showProgress();
            getMainActivity().fetchAccountInformation(new OwnedResponseHandler(this) {
                @Override
                public boolean shouldRetry(Exception e) {
                    hideProgress();
                    callback.onFinished(null);
                    return true;
                }
                @Override
                public void onProgress(int value) {
                    hideProgress();
                }
                @Override
                public void onFinished(ApiResult response) {
                    hideProgress();
                    callback.onFinished(null);
                }
            });
        }
        else {
            callback.onFinished(null);
        }
    }

    /**
     * When toggled on while the current page is a CompanyWebFragment whose web view has history,
     * this steps the web view back and returns true. In every other case the call goes to the base
     * class.
     */
    @Override
    public boolean togglePanel(boolean toggle) {
        if (getMainActivity() != null && toggle) {
            CompanyWebFragment webFragment = null;
            if (pagerAdapter != null && pager != null) {
                int page = pager.getCurrentItem();
                Fragment fragment=pagerAdapter.fragments.get(page);
                if (fragment instanceof CompanyWebFragment) {
                    webFragment = (CompanyWebFragment) fragment;
                }
            }
            if (webFragment != null) {
                boolean handled = false;
                if (webFragment.webView != null && webFragment.webView.canGoBack()) {
                    webFragment.webView.goBack();
                    handled = true;
                }
                if (handled) {
                    return true;
                }
            }
        }
        return super.togglePanel(toggle);
    }

    /**
     * Runs before the fragment is shown. Arguments give the start values, a saved bundle then
     * overrides them, missing counters and lists get defaults, and only after that are they handed
     * to the adapter, so adapter and fragment share the same objects.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews(View view, Bundle bundle) {
        pager=(ViewPager) view.findViewById(R.id.companyPager);
        progressBar=view.findViewById(R.id.windowProgressBar);
        // The camera helper is attached before saved state is read, because restoreState below
        // needs it.
        cameraHelper=new ImagePicker();
        cameraHelper.attach(getMainActivity(), this, cameraFileListener);
        Bundle args=getArguments();
        Company baseCompany;
        if (args !=null) {
            companyId = args.getLong("companyId");
            baseCompany=Company.parse(args.getString("baseCompany"));
            startPrizeId =args.getLong("startPrizeId");
            startTabId=args.getLong("startTabId");
            startShopId=args.getLong("startShopId");
            startOnPrizes =args.getBoolean("startOnPrizes");
        }
        else {
            baseCompany = null;
        }
        pagerAdapter =new CompanyProfilePagerAdapter(getChildFragmentManager(),getMainActivity());
        if (bundle != null) {
            // Sets the fragment's class loader so the app's Parcelable and Serializable classes
            // stored in the bundle can be read back.
            bundle.setClassLoader(CompanyProfileFragment.class.getClassLoader());
            cameraHelper.restoreState(bundle);
            company=(Company)bundle.getSerializable("LARGE_DATA_company");
            HashMap<String, Bundle> tabStates = (HashMap<String, Bundle>)bundle.getSerializable("adapter");
            if (tabStates != null) {
                pagerAdapter.savedStates =tabStates;
            }
            // Keys match those written in onSaveInstanceState; a renamed key on one side loses
            // that state.
            productsCounter=bundle.getParcelable("productsPagersCounter");
            prizesCounter=bundle.getParcelable("prizesPagersCounter");
            promotionsCounter =bundle.getParcelable("promotionsPagersCounter");
            products=(ArrayList<Reward>)bundle.getSerializable("LARGE_DATA_productsArray");
            prizes=(ArrayList<Prize>)bundle.getSerializable("LARGE_DATA_prizesArray");
            promotions=(ArrayList<Promotion>)bundle.getSerializable("LARGE_DATA_promotionsArray");
            rulesData = bundle.getString("LARGE_DATA_rulesData");
            policyData = bundle.getString("LARGE_DATA_policyData");
            startPrizeId =bundle.getLong("startPrizeId");
            startTabId=bundle.getLong("startTabId");
            companyId=bundle.getLong("companyId");
            startPrize =(Prize)bundle.getSerializable("LARGE_DATA_startPrize");
            // Cleared on restore, so setupTabs does not switch to the prizes tab again after
            // recreation.
            startOnPrizes =false;
        }
        // Covers both a fresh start and a bundle that lacked the entry; each counter pages 10
        // items at a time.
        if (productsCounter == null) {
            productsCounter=new AttemptCounter(10);
        }
        if (prizesCounter == null) {
            prizesCounter=new AttemptCounter(10);
        }
        if (promotionsCounter == null) {
            promotionsCounter =new AttemptCounter(10);
        }
        if (products == null) {
            products =new ArrayList<>();
        }
        if (prizes == null) {
            prizes =new ArrayList<>();
        }
        if (promotions == null) {
            promotions =new ArrayList<>();
        }
        pagerAdapter.productLoader=productsPageListener;
        pagerAdapter.prizeLoader=prizesPageListener;
        pagerAdapter.promotionLoader=promotionsPageListener;
        pagerAdapter.productRefreshListener=productsRefreshListener;
        pagerAdapter.prizeRefreshListener=prizesRefreshListener;
        pagerAdapter.promotionRefreshListener=promotionsRefreshListener;
        pagerAdapter.productListener =productsAdapterListener;
        pagerAdapter.prizeListener =prizesAdapterListener;
        pagerAdapter.promotionListener =promotionsAdapterListener;
        pagerAdapter.infoListener =productsLoadListener;
        pagerAdapter.infoSelectListener =prizesLoadListener;
        pagerAdapter.rewards =products;
        pagerAdapter.prizes=prizes;
        pagerAdapter.promotions=promotions;
        pagerAdapter.rulesText =rulesData;
        pagerAdapter.policyText =policyData;
        // Without a company the adapter has no tabs yet; setupTabs fills them once the company is
        // known.
        if (company != null) {
            pagerAdapter.updateTabs(company);
        }
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab data loads lazily on selection. An empty, non-exhausted list starts a
                // non-forced refresh, while an empty, exhausted one only calls onShow.
                Fragment fragment=pagerAdapter.fragments.get(position);
                if (fragment instanceof CompanyProductsFragment) {
                    if (products.isEmpty()) {
                        if (!productsCounter.exhausted) {
                            refreshProducts(CompanyProfileFragment.this, false);
                        }
                        else {
                            OverlayCallbacks callbacks = productsFragment();
                            if (callbacks != null) {
                                callbacks.onShow();
                            }
                        }
                    }
                }
                else if (fragment instanceof PrizesFragment) {
                    if (prizes.isEmpty()) {
                        if (!prizesCounter.exhausted) {
                            refreshPrizes(CompanyProfileFragment.this, false);
                        }
                        else {
                            OverlayCallbacks callbacks = prizesFragment();
                            if (callbacks != null) {
                                callbacks.onShow();
                            }
                        }
                    }
                }
                else if (fragment instanceof PromotionsFragment) {
                    if (promotions.isEmpty()) {
                        if (!promotionsCounter.exhausted) {
                            refreshPromotions(CompanyProfileFragment.this, false);
                        }
                        else {
                            OverlayCallbacks callbacks = promotionsFragment();
                            if (callbacks != null) {
                                callbacks.onShow();
                            }
                        }
                    }
                }
                else if (fragment instanceof CompanyCustomRulesFragment) {
                    // Rules text is requested only while the page has none, so revisiting a loaded
                    // page sends nothing.
                    boolean hasData = ((CompanyCustomRulesFragment) fragment).rulesText != null;
                    if (!hasData) {
                        // rulesFragment() returns the tab-5 CompanyCustomRulesFragment, the same
                        // fragment checked above. So the progress bar shown belongs to the page
                        // being loaded.
                        CompanyCustomRulesFragment rulesPage = rulesFragment();
                        if (rulesPage != null && rulesPage.progressBar != null) {
                            rulesPage.progressBar.setVisibility(View.VISIBLE);
                        }
                        getMainActivity().requestQueue.executeAsync(ApiRequests.getCompanyRules(companyId, 5), new FragmentResultCallback(CompanyProfileFragment.this, CompanyProfileFragment.this));
                    }
                }
                else if (fragment instanceof PolicyFragment) {
                    // Same rule for the policy page: it is requested only when the fragment's
                    // policy is still null.
                    boolean hasData = ((PolicyFragment) fragment).policy != null;
                    if (!hasData) {
                        // policyFragment() returns the tab-6 PolicyFragment, matching the fragment
                        // checked above.
                        PolicyFragment policyPage = policyFragment();
                        if (policyPage != null && policyPage.progressBar != null) {
                            policyPage.progressBar.setVisibility(View.VISIBLE);
                        }
                        getMainActivity().requestQueue.executeAsync(ApiRequests.getCompanyPrivacyPolicy(companyId, 5), new TokenCallback(CompanyProfileFragment.this, CompanyProfileFragment.this));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (bundle!=null) {
            bundle.setClassLoader(CompanyProfileFragment.class.getClassLoader());
            // getInt gives 0 when the key is absent, so the first page is selected; only a
            // negative value skips the call.
            int pagerIndex = bundle.getInt("pagerIndex");
            if (pagerIndex >= 0) {
                pager.setCurrentItem(pagerIndex);
            }
        }
        // Kept invisible until onUserVisible makes it visible.
        pager.setVisibility(View.INVISIBLE);
        String title;
        if (company !=null) {
            title=company.name;
        }
        else {
            // Without a current or base company no header is set; the return only skips
            // setHeaderText.
            if (baseCompany == null) {
                return;
            }
            title = baseCompany.name;
        }
        setHeaderText(title);
    }

    /**
     * Every key written here is read back in setupViews. Per-tab state goes into the adapter's
     * savedStates before the map is stored under "adapter", and super runs last.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (cameraHelper!=null) {
            bundle.putParcelable("cameraImageUri", cameraHelper.photoUri);
        }
        bundle.putSerializable("LARGE_DATA_company",company);
        bundle.putInt("pagerIndex",pager.getCurrentItem());
        HashMap<String, Bundle> pagerState = null;
        if (pagerAdapter!=null) {
            // Only tabs with a live fragment refresh their entry; other tabs keep whatever Bundle
            // savedStates already had.
            for (int i=0;i<pagerAdapter.tabTypes.size();++i) {
                Fragment fragment=pagerAdapter.getFragment(i);
                if (fragment != null) {
                    // Entries are keyed by tab type, not position. The prizes tab (type 2) saves
                    // under "2" wherever it sits in the pager.
                    String key = String.valueOf(pagerAdapter.tabTypes.get(i));
                    Bundle state = pagerAdapter.savedStates.get(key);
                    // An existing Bundle is reused, so keys the fragment does not write this time
                    // survive from earlier saves.
                    if (state==null) {
                        state=new Bundle();
                    }
                    fragment.onSaveInstanceState(state);
                    pagerAdapter.savedStates.put(key,state);
                }
            }
            pagerState=pagerAdapter.savedStates;
        }
        bundle.putSerializable("adapter",pagerState);
        bundle.putParcelable("productsPagersCounter",productsCounter);
        bundle.putParcelable("prizesPagersCounter",prizesCounter);
        bundle.putParcelable("promotionsPagersCounter", promotionsCounter);
        bundle.putSerializable("LARGE_DATA_productsArray",products);
        bundle.putSerializable("LARGE_DATA_prizesArray",prizes);
        bundle.putSerializable("LARGE_DATA_promotionsArray",promotions);
        bundle.putLong("startPrizeId",startPrizeId);
        bundle.putLong("startTabId",startTabId);
        bundle.putLong("companyId",companyId);
        bundle.putString("LARGE_DATA_rulesData",rulesData);
        bundle.putString("LARGE_DATA_policyData",policyData);
        bundle.putSerializable("LARGE_DATA_startPrize", startPrize);
        super.onSaveInstanceState(bundle);
    }
    /**
     * Finds the tab with type 6 and returns null when it is missing or the cast fails.
     */
    public final PolicyFragment policyFragment() {
        if (pagerAdapter != null) {
            try {
                return (PolicyFragment) pagerAdapter.getFragment(pagerAdapter.indexOfTab(6));
            }
            catch (Exception ignored) {

            }
        }
        return null;
    }
    /**
     * Finds the tab with type 5, with the same null result on failure.
     */
    public final CompanyCustomRulesFragment rulesFragment() {
        if (pagerAdapter != null) {
            try {
                return (CompanyCustomRulesFragment) pagerAdapter.getFragment(pagerAdapter.indexOfTab(5));
            }
            catch (Exception ignored) {

            }
        }
        return null;
    }
    /**
     * Needs company and tabLayout set. Tabs are rebuilt from the company before the layout is
     * linked to the pager, the start tab is chosen once, and the header is rewritten only when it
     * differs from the company name.
     */
    public final void setupTabs(boolean animatePrevious) {
        pagerAdapter.updateTabs(company);
        // These settings remain only when the tab strip child is missing at the measuring step
        // below.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setupWithViewPager(pager);
        // A single page hides the tab bar completely.
        tabLayout.setVisibility(pagerAdapter.getCount()<=1?View.GONE:View.VISIBLE);
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment instanceof CompanyProductsFragment) {
                    ListView list = ((CompanyProductsFragment) fragment).productsList;
                    if (list != null) {
                        list.smoothScrollToPosition(0);
                    }
                }
                else if (fragment instanceof PrizesFragment) {
                    ListView list = ((PrizesFragment) fragment).listView;
                    if (list != null) {
                        list.smoothScrollToPosition(0);
                    }
                }
                else if (fragment instanceof PromotionsFragment) {
                    ListView list = ((PromotionsFragment) fragment).promotionsListView;
                    if (list != null) {
                        list.smoothScrollToPosition(0);
                    }
                }
                else if (fragment instanceof CompanyCustomRulesFragment) {
                    ScrollView scrollView = ((CompanyCustomRulesFragment) fragment).scrollView;
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
                else if (fragment instanceof PolicyFragment) {
                    ScrollView scrollView = ((PolicyFragment) fragment).scrollView;
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
            }
        };
        if (tabReselectListener != null) {
            tabLayout.removeOnTabSelectedListener(tabReselectListener);
        }
        tabReselectListener = listener;
        tabLayout.addOnTabSelectedListener(listener);
        // The strip is measured unconstrained and compared with the screen width. Example: a strip
        // of 1200 px on a 1080 px screen stays scrollable, while one of 900 px becomes fixed, and
        // both fill the width.
        View view = tabLayout.getChildAt(0);
        if (view != null) {
            int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tabLayout.measure(measureWidth, measureHeight);
            if (view.getMeasuredWidth() > getMainActivity().screenInfo.width) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        // Start targets are tried in order startTabId, startPrizeId, startOnPrizes; each is
        // cleared after use, so later calls from onUserVisible do not move the pager again.
        if (startTabId != 0) {
            int tabIndex = -1;
            // There is no break, so if several pages share the id the last match wins.
            for (int i = 0; i < company.externalPages.size(); ++i) {
                if (company.externalPages.get(i).id == startTabId) {
                    tabIndex = i;
                }
            }
            if (tabIndex != -1) {
                // custom tab types start at 7
                tabIndex+=7;
                // Example: a matching tab at index 2 of company.externalPages gives tab type 9.
                // indexOfTab returns -1 if the adapter has no such tab, and then the pager stays
                // where it is.
                int index = pagerAdapter.indexOfTab(tabIndex);
                if (index != -1) {
                    pager.setCurrentItem(index);
                }
            }
            startTabId = 0;
        }
        else if (startPrizeId != 0) {
            int index = pagerAdapter.indexOfTab(2);
            if (index != -1) {
                pager.setCurrentItem(index);
            }
            startPrizeId = 0;
        }
        else if (startOnPrizes) {
            int index = pagerAdapter.indexOfTab(2);
            if (index != -1) {
                pager.setCurrentItem(index);
            }
            startOnPrizes = false;
        }
        if (getMainActivity() != null) {
            addViewToActionBar(tabLayout, true);
            boolean forceComputeActionBar;
            String actionBarText = layoutFlags.style.text;
            String placeName = company.name;
            // The header is rewritten when exactly one of the two texts is empty, or both are set
            // and differ. Example: header "" with name "Cafe" rewrites; both empty does not;
            // "Cafe" against "Cafe" does not.
            if (TextUtils.isEmpty(actionBarText) ^ TextUtils.isEmpty(placeName)) {
                forceComputeActionBar = true;
            }
            else {
                if (TextUtils.isEmpty(actionBarText)) {
                    forceComputeActionBar = false;
                }
                else {
                    forceComputeActionBar = !actionBarText.equals(placeName);
                }
            }
            if (forceComputeActionBar) {
                setHeaderText(company.name);
                getMainActivity().setWindowOverlay(animatePrevious);
            }
        }
    }

    /**
     * Requests the company with id companyId, cache mode 5, into ItemLoadCallback. loadingStart is
     * set first, so supportsActionBar returns true during the request.
     */
    public final void loadStartPrize() {
        loadingStart =true;
        showProgress();
        getMainActivity().requestQueue.executeAsync(ApiRequests.getCompany(companyId, 5), new ItemLoadCallback(this, this));
    }
    /**
     * Without a companyId, the company is found first through a custom tab, then a prize, then a
     * shop id. Example: companyId 0, startTabId 0, startPrizeId 17 sends Prize/get with id=17. The
     * handlers onCustomTabLoaded, onPrizeLoaded and onShopLoaded set companyId and then call
     * loadStartPrize.
     */
    public final void loadStartItem() {
        if (companyId==0 && startTabId != 0) {
            loadingStart=true;
            showProgress();
            ApiClient apiClient = getMainActivity().requestQueue;
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(startTabId));
            Settings cachePolicy = new Settings(5, 1209600000L, false, false);
            apiClient.executeAsync(new ApiRequest("CustomMobileTab/get", params, cachePolicy, null), new CustomTabCallback(this, this));
        }
        else if (companyId==0 && startPrizeId != 0) {
            loadingStart=true;
            showProgress();
            ApiClient apiClient = getMainActivity().requestQueue;
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(startPrizeId));
            Settings cachePolicy = new Settings(5, 1209600000L, false, false);
            apiClient.executeAsync(new ApiRequest("Prize/get", params, cachePolicy, null), new DetailRequestCallback(this, this));
        }
        else if (companyId==0 && startShopId != 0) {
            loadingStart=true;
            showProgress();
            getMainActivity().requestQueue.executeAsync(ApiRequests.getShop(startShopId), new GenderRequestCallback(this, this));
        }
        else {
            // A known companyId, or no start id at all, goes straight to the company request.
            loadStartPrize();
        }
    }
    @Override
    public void bindViews(View view, Bundle state) {
        // Inflated with the action bar container as parent for layout parameters but not attached;
        // setupTabs adds it through addViewToActionBar.
        tabLayout =(TabLayout)LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar().actionBarContainer, false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
    }
    @Override
    public boolean supportsActionBar() {
        // The action bar is used during the start load and once a company exists.
        return loadingStart || company != null;
    }
    /**
     * Holds a photo that arrived while the activity was missing or paused; onResume opens it if a
     * company is known and clears it either way.
     */
    public File pendingFile;
    public ImagePicker.OnFileSavedListener cameraFileListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File file) {
            // With an active activity but no company, the file is dropped.
            if (getMainActivity()==null || getMainActivity().paused) {
                pendingFile=file;
            }
            else if (company!=null) {
                openCompanyFile(company,file);
            }
        }
    };
    /**
     * Opens the add-receipt window with the photo under "file" and, when given, the company under
     * "jsonCompany".
     */
    public final void openCompanyFile(Company company, File file) {
        AddReceiptWindow fragment = new AddReceiptWindow();
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        if (company!=null) {
            BundleUtils.putSerializedValue(company, bundle, "jsonCompany");
        }
        fragment.setArguments(bundle);
        getMainActivity().showWindow(fragment, false);
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Cancels pending hideRunnable and retryRunnable posts and clears them.
     */
    @Override
    public void releaseViews() {
        if (handler!=null && hideRunnable!=null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable =null;
        }
        if (handler!=null && retryRunnable!=null) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable =null;
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.window_company_profile;
    }
    /**
     * Without a company this starts the lookup chain. With one, it rebuilds tabs, runs the account
     * check and then reloads the company; the handler ignores the result, so the reload always
     * follows.
     */
    @Override
    public void onUserVisible() {
        pager.setVisibility(View.VISIBLE);
        if (company == null) {
            loadStartItem();
        }
        else {
            setupTabs(true);
            ensureCompanyLoaded(new OwnedResponseHandler(null) {
                @Override
                public void onFinished(ApiResult response) {
                    reloadCompany(CompanyProfileFragment.this);
                }
            });
        }
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUserHidden() {
        // Runs the start lookup again when the fragment is hidden.
        loadStartItem();
    }
    /**
     * Created and attached in setupViews; the result and permission hooks check it for null
     * because they can arrive first.
     */
    public ImagePicker cameraHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the base class first and are then passed on to the camera helper.
        super.onActivityResult(requestCode, resultCode, data);
        if (cameraHelper != null) {
            cameraHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cameraHelper != null) {
            // Only the request code is passed on, not the permissions or grant results.
            cameraHelper.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens a photo saved while paused once the fragment is active again.
        if (pendingFile!=null) {
            if (company!=null) {
                openCompanyFile(company,pendingFile);
            }
            pendingFile=null;
        }
    }

    /**
     * Holds the owning fragment; owner is its only field.
     */
    public static class ProductHandler implements ProductsAdapter.ProductsCallback {
        public final CompanyProfileFragment owner;

        public ProductHandler(CompanyProfileFragment owner) {
            this.owner = owner;
        }
    }

    /**
     * Holds the owning fragment; owner is its only field, and the fragment passes it to the
     * adapter as infoListener.
     */
    public static class ProfileListener implements CompanyInformationFragment.CompanyListener {
        public final CompanyProfileFragment owner;

        public ProfileListener(CompanyProfileFragment owner) {
            this.owner = owner;
        }
    }
}
