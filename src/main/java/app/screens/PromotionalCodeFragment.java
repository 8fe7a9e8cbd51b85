/*
 * Lists, page by page, the shops of the company named in the arguments, under a header with a step
 * indicator and text chosen by the actionType argument. setupViews reads the arguments and
 * restores any saved shops, paging counter and coordinates. reload resets paging and picks
 * coordinates, then requestShops asks for nearby shops when coordinates exist, or for all of the
 * company's shops otherwise. appendShops merges a returned page into the shared list and updates
 * paging, and finishLoading clears the requesting flag and hides the progress views. The adapter's
 * loader, pull-to-refresh and location changes start further requests.
 */
package app.screens;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.Prize;
import app.model.PromotionalCode;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import api.request.ApiRequests;
import app.ui.ShopSelectAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class PromotionalCodeFragment extends BaseLocationFragment {

    public SwipeRefreshLayout refreshLayout;
    public View progressView, emptyInfoView;
    public ListView listView;

    public ShopSelectAdapter adapter;
    public ArrayList<Place> shops;
    public CollapsingProgressBar progressBar;
    /**
     * limit and attempts are sent with every shop request. attempts goes up after each non-empty
     * page, exhausted is set after an empty page, and reload resets both.
     */
    public AttemptCounter pagesCounter;

    public Company company;
    public Prize prize;
    public PromotionalCode code;
    public double prizeValue;
    public String userPin, actionType;
    /**
     * reloadAll picks request type 4 when true and 5 otherwise, and reload clears it. requesting
     * is true from requestShops until finishLoading; it blocks further page loads and makes
     * pull-to-refresh cancel itself.
     */
    public boolean reloadAll, resumed, requesting;
    /**
     * NaN in either coordinate means "unknown"; hasCoordinates checks both.
     */
    public double longitude, latitude;

    public int stepsNumber, activeStep, backToWindow;

    public ShopSelectAdapter.ShopItemListener adapterListener = new SelectShopCallback(this);

    /**
     * The adapter calls this as its loader to fetch the next page. It does nothing while a request
     * is out, after paging is exhausted, or when there is no main activity.
     */
    public Callback loadMoreListener = new Callback() {

        @Override
        public void call() {
            if (!requesting && !pagesCounter.exhausted && getMainActivity() != null){
                requestShops(false);
            }
        }

    };


    public PromotionalCodeFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return pl.elnezo.tapon.mobile.R.layout.window_select_shop;
    }


    @Override
    public void setupViews(View view, Bundle savedInstanceState) {

        refreshLayout = (SwipeRefreshLayout) view.findViewById(pl.elnezo.tapon.mobile.R.id.selectShopSwipeRefreshLayout);
        listView = (ListView) view.findViewById(pl.elnezo.tapon.mobile.R.id.selectShopListView);
        progressView = view.findViewById(pl.elnezo.tapon.mobile.R.id.windowProgressBar);
        emptyInfoView = view.findViewById(pl.elnezo.tapon.mobile.R.id.selectShopEmptyListInfo);

        View header = LayoutInflater.from(getMainActivity())
                .inflate(pl.elnezo.tapon.mobile.R.layout.select_shop_header, listView, false);
        StepsTextView stepsView = (StepsTextView) header.findViewById(pl.elnezo.tapon.mobile.R.id.stepsView);
        TextView info1View = (TextView) header.findViewById(pl.elnezo.tapon.mobile.R.id.info1View);
        TextView info2View = (TextView) header.findViewById(pl.elnezo.tapon.mobile.R.id.info2View);

        progressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity())
                .inflate(pl.elnezo.tapon.mobile.R.layout.list_progress_footer_ex, listView, false);

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(
                pl.elnezo.tapon.mobile.R.color.dull_cyan,
                pl.elnezo.tapon.mobile.R.color.tree_poppy
        );

        // The prize, code, value and PIN are parsed from the arguments. The step numbers drive the
        // header's step indicator.
        Bundle arguments = getArguments();
        if (arguments != null) {
            company = Company.parse(arguments.getString("jsonCompany"));
            prize = Prize.fromJson(arguments.getString("jsonPrize"));
            code = PromotionalCode.fromJson(arguments.getString("jsonCode"));
            prizeValue = arguments.getDouble("value");
            userPin = arguments.getString("userPin");
            actionType = arguments.getString("actionType");
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
            backToWindow = arguments.getInt("backToWindow");
        }

        if (!"payByCardAction".equals(actionType) && !"receivePrizeAction".equals(actionType)) {

        }
        if (TextUtils.isEmpty(userPin)) {

        }

        info1View.setText(pl.elnezo.tapon.mobile.R.string.window_select_shop_info1);

        // payByCardAction gets the pay title with info2. usePromotionalCodeAction gets the code
        // title, and any other value, null included, gets the prize title; both of these use
        // info3.
        int titleId;
        if ("payByCardAction".equals(actionType)) {
            info2View.setText(pl.elnezo.tapon.mobile.R.string.window_select_shop_info2);
            titleId = pl.elnezo.tapon.mobile.R.string.window_select_shop_pay_title;
        }
        else {
            info2View.setText(pl.elnezo.tapon.mobile.R.string.window_select_shop_info3);
            if ("usePromotionalCodeAction".equals(actionType)) {
                titleId = pl.elnezo.tapon.mobile.R.string.window_select_shop_code_title;
            }
            else {
                titleId = pl.elnezo.tapon.mobile.R.string.window_select_shop_prize_title;
            }
        }

        setHeaderText(getString(titleId));

        // The class loader is set so the app's own Place and AttemptCounter classes can be read
        // back from the bundle. Missing coordinates default to NaN.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(PromotionalCodeFragment.class.getClassLoader());
            shops = (ArrayList<Place>) savedInstanceState.getSerializable("LARGE_DATA_array");
            pagesCounter = savedInstanceState.getParcelable("pagesCounter");

            longitude = savedInstanceState.getDouble("longitude", Double.NaN);
            latitude = savedInstanceState.getDouble("latitude", Double.NaN);
        }
        else {
            longitude = latitude = Double.NaN;
        }

        // These fallbacks cover a first start and a bundle that held no list or counter.
        if (shops == null) {
            shops = new ArrayList<>();
        }

        if (pagesCounter == null) {
            pagesCounter = new AttemptCounter(0);
        }

        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        // The adapter is given the shops list itself; reload and appendShops change that list in
        // place and then call notifyAdapter.
        adapter = new ShopSelectAdapter(getMainActivity(), shops);
        adapter.loader = loadMoreListener;
        adapter.listener = adapterListener;

        // The header and footer are added before setAdapter, as older ListView versions require.
        // The adapter also listens to scrolling.
        listView.addHeaderView(header);
        listView.addFooterView(progressBar);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.hideProgress();
        }

        emptyInfoView.setVisibility(View.GONE);

        // A restored counter that is already exhausted collapses the footer at once, so no loading
        // row shows.
        if (pagesCounter.exhausted) {
            progressBar.collapse();
        }

        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("list");
            if (listState != null)
                listView.onRestoreInstanceState(listState);
        }

    }



    @Override
    public void bindViews(View view, Bundle savedInstanceState) { }

    /**
     * True while a request is out or once at least one shop is listed.
     */
    @Override
    public boolean supportsActionBar() {
        return requesting || (shops != null && !shops.isEmpty());
    }

    @Override
    public void onViewPrepared(View view) {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * The list reloads only when it is empty, so shops restored from saved state are kept.
     */
    @Override
    public void onUserVisible() {
        resumed = true;
        if (getMainActivity() != null && resumed && shops != null && shops.isEmpty()) {
            reload(false);
        }
    }

    @Override
    public void onUserHidden() {
        reload(false);
    }

    /**
     * A reload happens when no coordinates were known yet, or when the device moved more than 100
     * from the stored point. A NaN distance alone never triggers one.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (viewCreated && resumed && getMainActivity() != null) {
            double distance = DimensionUtils.distance(longitude, latitude,
                    location.getLongitude(), location.getLatitude());
            if (!hasCoordinates() || !Double.isNaN(distance) && distance > 100) {
                reload(false);
            }
        }
    }

    public final boolean hasCoordinates() {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    /**
     * Clears the list and paging, then picks coordinates in order. First comes the last known
     * location, if permission is granted and the provider is on. Otherwise the previous
     * coordinates are kept, and if they are unknown the user profile's are used. notifyAdapter
     * runs before the request so the emptied list shows at once.
     */
    public final void reload(boolean silent) {
        reloadAll = false;
        pagesCounter.reset();
        shops.clear();

        if (permissionGranted && providerEnabled) {
            Location location = getLastKnownLocation();
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        if (!hasCoordinates()) {

            UserProfile profile = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;
            if (profile != null) {
                longitude = profile.longitude;
                latitude = profile.latitude;
            }
        }

        notifyAdapter();
        requestShops(silent);
    }

    /**
     * When not silent, a footer spinner shows if shops are already listed, and the full-screen
     * progress view shows otherwise. Silent calls come from pull-to-refresh, which has its own
     * indicator. A missing company is sent as id 0.
     */
    public final void requestShops(boolean silent) {
        requesting = true;
        if (emptyInfoView != null) {
            emptyInfoView.setVisibility(View.GONE);
        }
        if (!silent) {
            if (shops != null && !shops.isEmpty()) {
                if (progressBar != null) {
                    progressBar.showProgress();
                }
            } else if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
        int type = reloadAll ? 4 : 5;
        long companyId = company != null ? company.id : 0;
        ApiRequest request;
        ApiClient client;
        if (hasCoordinates()) {
            client = getMainActivity().requestQueue;
            request = ApiRequests.getNearbyShops(longitude, latitude, 0,
                    pagesCounter.limit, pagesCounter.attempts, companyId, type);
            client.executeAsync(request, new PromoCodeShopsCallback(this, this));
        }
        else {
            client = getMainActivity().requestQueue;
            request = ApiRequests.getShops(companyId, pagesCounter.limit, pagesCounter.attempts, type);
            client.executeAsync(request, new PromoCodeShopsCallback(this, this));
        }
    }


    /**
     * Each array element becomes a Place, and elements that fail to parse are skipped. For
     * example, a page of 3 valid shops raises attempts by one and adds 3 shops. A page with no
     * valid shops marks paging exhausted and collapses the footer instead. The empty-list notice
     * shows only when the whole list is still empty.
     */
    public static void appendShops(PromotionalCodeFragment f, JSONArray data) {
        ArrayList<Place> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    Place place = new Place(data.getJSONObject(i));
                    list.add(place);
                } catch (Exception ignored) {}
            }
        }

        if (list.isEmpty()) {
            f.pagesCounter.exhausted = true;
            f.progressBar.collapse();
            f.notifyAdapter();
        }
        else {
            f.pagesCounter.incrementAttempts();
        }

        f.shops.addAll(list);

        if (!f.shops.isEmpty()) {
            if (f.emptyInfoView != null) {
                f.emptyInfoView.setVisibility(View.GONE);
            }
            f.notifyAdapter();
        }
        else if (f.emptyInfoView != null) {
            f.emptyInfoView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Counterpart of requestShops: it clears requesting so loads can start again and hides both
     * progress views.
     */
    public static void finishLoading(PromotionalCodeFragment f) {
        f.requesting = false;
        if (f.progressView != null)
            f.progressView.setVisibility(View.GONE);
        if (f.progressBar != null)
            f.progressBar.hideProgress();
    }

    public final void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * With no request out, pull-to-refresh does a silent reload. Otherwise the spinner is stopped
     * at once so two requests don't overlap.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (!requesting) {
                reload(true);
            } else {
                stopRefreshing();
            }
        }

    };

    public void stopRefreshing() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }


    /**
     * The list scroll state, the shop list and the paging counter are saved under the keys
     * setupViews reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        Parcelable listViewState = listView != null ? listView.onSaveInstanceState() : null;
        outState.putParcelable("list", listViewState);

        outState.putSerializable("LARGE_DATA_array", shops);
        outState.putParcelable("pagesCounter", pagesCounter);

        super.onSaveInstanceState(outState);
    }

}
