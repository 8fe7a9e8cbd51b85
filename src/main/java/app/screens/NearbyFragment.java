/*
 * Shows a paged list of nearby shops, taking coordinates from the device's last known location or,
 * failing that, from the user profile. When coordinates exist it fetches pages by location;
 * otherwise it fetches from an all-shops endpoint. Each page is requested through loadShops, and
 * the shared AttemptCounter supplies the page number and size until an empty page marks it
 * exhausted. Swipe-to-refresh, becoming visible, being hidden and location updates clear the list
 * and reload it, and the loading flag keeps loads from overlapping. A per-shop context menu opens
 * other windows or starts a check-in shown under a progress dialog, and the list, counter and
 * coordinates survive through the instance Bundle.
 */
package app.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.net.Settings;
import app.ui.NearbyShopAdapter;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class NearbyFragment extends BaseLocationFragment {

    /**
     * Sets up the action bar with a back action on the left, the nearby title and a messages
     * button, and stores the built configuration in layoutFlags.
     */
    public NearbyFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction leftButton = MyActionBar.LeftButtonAction.BACK;
        // options is the builder's own style object, not a copy, so these assignments are made on
        // it before build() is called.
        ActionBarConfig.Style options = builder.style;
        options.type = leftButton;
        options.titleResId = pl.elnezo.tapon.mobile.R.string.window_nearby_title;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }
    /**
     * Serves as the zero argument in nearby requests, as the initial counter value, and as the
     * required count of points collected in the last hour for check-in.
     */
    public static final int ZERO = 0;
    /**
     * The same list instance is handed to the adapter in setupViews, so clearing or appending here
     * followed by notifyDataSetChanged updates what the list shows.
     */
    public ArrayList<Place> shops;
    public NearbyShopAdapter shopsAdapter;
    public LoadMoreListener pageListener;
    /**
     * The request currently in flight. loadShops cancels it before issuing another one, and
     * resetLoading clears it.
     */
    public ApiRequest request;
    /**
     * attempts is sent as the page number and limit as the page size; exhausted becomes true once
     * a page comes back empty.
     */
    public AttemptCounter pagesCounter;

    public View progressView;
    public View emptyInfoView;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public CollapsingProgressBar footerProgressBar;

    /**
     * NaN in either coordinate means no location is known (see hasLocation).
     */
    public double longitude;
    public double latitude;
    /**
     * Wall-clock time of the last device fix. 0 means none, which isLocationStale treats as stale.
     */
    public long locationTime;
    public boolean locationFromGps;
    /**
     * True from the start of loadShops until resetLoading. While set, it blocks paging, swipe
     * refresh and the context menu.
     */
    public boolean loading;
    /**
     * Becomes true in onUserVisible; location changes and refreshIfNeeded reload only once it is
     * set.
     */
    public boolean resumed;
    /**
     * Snapshot of the coordinates taken when a check-in starts, so a reload that changes
     * longitude/latitude does not change what is sent.
     */
    public double checkInLongitude;
    public double checkInLatitude;
    public FacebookLogin.LoginSession loginSession;
    public Place checkInShop;
    public ProgressDialog checkInDialog;
    public ImageView searchButton;
    /**
     * Chooses which of the two cache modes loadShops passes to Settings; reload always sets it to
     * false.
     */
    public boolean useCache;

    public NearbyShopAdapter.NearbyCallback adapterCallback = new ShopListener(this);

    /**
     * Given to the login session in onCreate. When the session finishes, it resends any pending
     * check-in with retry turned off.
     */
    public OwnedResponseHandler requestCallback = new OwnedResponseHandler(this) {
        @Override
        public void onFinished(ApiResult result) {
            if(checkInShop != null) {
                sendCheckIn(checkInShop.getId(), false);
            }
        }
        @Override
        public boolean shouldRetry(Exception ex) {
            // Shows the exception message, or a fallback text when there is none, and never asks
            // for a retry.
            Toast.makeText(getMainActivity(), ex == null ? "ups!" : ex.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }

    };

    /**
     * Ends a load by clearing the loading flag and the in-flight request and hiding both progress
     * indicators. The null checks allow the call before views exist.
     */
    public static void resetLoading(NearbyFragment target) {
        target.loading = false;
        target.request = null;
        if (target.progressView != null) target.progressView.setVisibility(View.GONE);
        if (target.footerProgressBar != null) target.footerProgressBar.hideProgress();
    }

    /**
     * Parses each array element into a Place and silently drops elements that fail. A null array
     * or one with only invalid elements counts as an empty page: the counter is marked exhausted
     * and the footer collapses. Otherwise the counter advances so the next loadShops asks for the
     * following page. The empty-info view is shown only if the whole list, not just this page, is
     * empty. pagesCounter and footerProgressBar are used without null checks, so setupViews must
     * have run.
     */
    public static void appendShops(NearbyFragment target, JSONArray result) {
        final ArrayList<Place> data = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                try {
                    data.add(new Place(result.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }
        if(data.isEmpty()) {
            target.pagesCounter.exhausted = true;
            target.footerProgressBar.collapse();
            target.refreshAdapter();
        } else {
            target.pagesCounter.incrementAttempts();
        }
        target.shops.addAll(data);
        if (!target.shops.isEmpty()) {
            if (target.emptyInfoView != null) target.emptyInfoView.setVisibility(View.GONE);
            target.refreshAdapter();
        } else {
            if (target.emptyInfoView != null) target.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling the field after dismissing makes repeated calls harmless.
     */
    public static void dismissCheckInDialog(NearbyFragment target) {
        if(target.checkInDialog != null) {
            target.checkInDialog.dismiss();
            target.checkInDialog = null;
        }
    }
    /**
     * The instance initializer below runs during construction, before the constructor body, so
     * both listeners exist before setupViews wires them to the adapter and swipe layout.
     */
    public SwipeRefreshLayout.OnRefreshListener onRefreshListener;{
        pageListener = new LoadMoreListener() {
            @Override
            public void call() {
                // A page request is skipped while a load is running, once the counter is
                // exhausted, or when detached from the activity.
                if (!loading) {
                    if (!pagesCounter.exhausted && getMainActivity() != null) {
                        loadShops(false);
                    }
                }
            }
        };

        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a load only stops the spinner. Otherwise it closes any open
                // context menu and reloads with keepScroll true, so loadShops shows no extra
                // progress indicator over the swipe spinner.
                if (!loading) {
                    getMainActivity().closeContextMenu();
                    reload(true);
                } else {
                    stopRefreshing();
                }
            }
        };

    }
    /**
     * Both permission and availability changes recompute whether check-in is offered, then
     * possibly reload.
     */
    @Override
    public void setPermissionGranted(boolean granted) {
        this.permissionGranted = granted;
        refreshAdapter();
        refreshIfNeeded();
    }

    @Override
    public void onLocationAvailabilityChanged(boolean changed) {
        refreshAdapter();
        refreshIfNeeded();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_nearby;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.nearbySwipeRefreshLayout);
        listView = (ListView) view.findViewById(R.id.nearbyListView);
        progressView = view.findViewById(R.id.windowProgressBar);
        emptyInfoView = view.findViewById(R.id.nearbyEmptyListInfo);
        // append element
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_ex, listView, false);

        // addFooterView is called before setAdapter, which older Android versions require.
        listView.addFooterView(footerProgressBar);

        swipeRefresh.setOnRefreshListener(onRefreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan,
                R.color.tree_poppy);

        if(savedInstanceState != null) {
            // The class loader must be set before the Place and AttemptCounter values can be read
            // back.
            savedInstanceState.setClassLoader(NearbyFragment.class.getClassLoader());
            shops = (ArrayList<Place>) savedInstanceState.getSerializable("LARGE_DATA_array");
            checkInShop = (Place) savedInstanceState.getSerializable("checkInShop");
            pagesCounter = savedInstanceState.getParcelable("pagesCounter");
            // NaN defaults keep the no-location state when the keys are absent.
            longitude = savedInstanceState.getDouble("longitude", Double.NaN);
            latitude = savedInstanceState.getDouble("latitude", Double.NaN);
            locationFromGps = savedInstanceState.getBoolean("locationFromGps");
            checkInLongitude = savedInstanceState.getDouble("checkInLongitude");
            checkInLatitude = savedInstanceState.getDouble("checkInLatitude");
            locationTime = savedInstanceState.getLong("timeLocation");

        } else {
            longitude = Double.NaN;
            latitude = Double.NaN;
        }

        // Either value may still be missing after a restore, so it falls back to an empty list and
        // a fresh counter.
        if(shops == null) shops = new ArrayList<>();
        if(pagesCounter == null) pagesCounter = new AttemptCounter(ZERO);

        shopsAdapter = new NearbyShopAdapter(getMainActivity(), shops);
        shopsAdapter.loadMoreListener = pageListener;
        shopsAdapter.itemCallback = adapterCallback;
        listView.setAdapter(shopsAdapter);
        // The adapter also receives scroll events and holds the page listener.
        listView.setOnScrollListener(shopsAdapter);

        registerForContextMenu(listView);

        // init ui state
        if(progressView != null) progressView.setVisibility(View.GONE);
        if(footerProgressBar != null) footerProgressBar.hideProgress();
        emptyInfoView.setVisibility(View.GONE);
        // A restored counter that is already exhausted collapses the footer at once, so no spinner
        // appears under a finished list.
        if(pagesCounter.exhausted) {
            footerProgressBar.collapse();
        }

        // The scroll state is restored only after the adapter has been set, so the saved position
        // applies to the restored data.
        if (savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable("listView");
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
        }
    }

    /**
     * Runs only when both check-in coordinates are numbers; otherwise it shows an error toast. It
     * shows a non-cancelable spinner, kept in checkInDialog so dismissCheckInDialog can close it,
     * then posts shopId, longitude and latitude as strings. The retry flag is passed on to
     * CheckInCallback: startCheckIn passes true, and the login callback passes false.
     */
    public final void sendCheckIn(long shopId, boolean retry) {
        if(!Double.isNaN(checkInLongitude) && !Double.isNaN(checkInLatitude)) {
            String message = getString(R.string.window_nearby_check_in_progress);
            checkInDialog = new ProgressDialog(getMainActivity());
            checkInDialog.setMessage(message);
            checkInDialog.setIndeterminate(false);
            checkInDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            checkInDialog.setCancelable(false);
            checkInDialog.show();
            ApiClient client = getMainActivity().requestQueue;
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("shopId", String.valueOf(shopId));
            parameters.put("longitude", String.valueOf(checkInLongitude));
            parameters.put("latitude", String.valueOf(checkInLatitude));
            client.executeAsync(new ApiRequest("Account/Social/Facebook/checkIn", parameters, null, null), new CheckInCallback(this, this, retry));
            return;
        }
        Toast.makeText(getMainActivity(), "Error: Location is not defined!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets paging and empties the list before choosing coordinates. The device's last known
     * location is used if permission and provider allow; it is stamped with the current time and
     * marked as GPS. If no location results, the profile coordinates are used, with time 0 and not
     * GPS. If getLastKnownLocation returns null while earlier coordinates exist, hasLocation stays
     * true and the previous coordinates and flags are kept.
     */
    public final void reload(boolean keepScroll) {
        useCache = false;
        pagesCounter.reset();
        shops.clear();
        if(permissionGranted && providerEnabled) {
            Location location = getLastKnownLocation();
            if(location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                locationTime = System.currentTimeMillis();
                locationFromGps = true;
            }
        }
        if(!hasLocation()) {
            locationFromGps = false;
            locationTime = 0;
            // Without a profile, the coordinates stay NaN and loadShops falls back to the
            // all-shops request.
            UserProfile profile = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;
            if(profile != null ) {
                longitude = profile.longitude;
                latitude = profile.latitude;
            }
        }
        refreshAdapter();
        loadShops(keepScroll);
    }

    /**
     * Recent means under an hour old, as tested by isLocationStale.
     */
    public final boolean canCheckIn() {
        // location is available, permission granted and location is recent.
        return providerEnabled && permissionGranted && hasLocation() && locationFromGps && !isLocationStale();
    }

    public final void loadShops(boolean keepScroll) {
        loading = true;
        if(emptyInfoView != null) emptyInfoView.setVisibility(View.GONE);
        // With keepScroll false, an empty list gets the full-screen progress and a non-empty one
        // gets the footer spinner for the next page.
        if(!keepScroll) {
            if(shops == null || shops.isEmpty()) {
                if(progressView != null) progressView.setVisibility(View.VISIBLE);
            } else {
                if(footerProgressBar != null) footerProgressBar.showProgress();
            }
        }
        if(this.request != null) {
            getMainActivity().requestQueue.cancelTask(request);
            request = null;
        }
        int cacheMode = useCache ? 4 : 5;

        // With coordinates, it requests the location-based endpoint with a one-hour cache. Without
        // them, it requests Shops/getAll with a two-week cache, adding limit only when it is
        // positive and sending attempts as currentPage.
        if(hasLocation()) {
            Settings settings = new Settings(cacheMode, DateUtils.HOUR_IN_MILLIS, true, true);
            request = ApiRequests.getNearbyShopsWithOptions(longitude, latitude, ZERO,
                    pagesCounter.limit, pagesCounter.attempts, settings);
        } else {
            int limit = pagesCounter.limit;
            int page = pagesCounter.attempts;
            HashMap<String, String> parameters = new HashMap<>();
            if (limit > 0) {
                    parameters.put("limit", String.valueOf(limit));
            }
            parameters.put("currentPage",
                    String.valueOf(page));
            Settings settings = new Settings(cacheMode, DateUtils.WEEK_IN_MILLIS * 2L, false, true);
            request = new ApiRequest("Shops/getAll", parameters, settings, null);
        }

        // DashboardCallback receives the response. getMainActivity() must be non-null here.
        getMainActivity().requestQueue.executeAsync(request, new DashboardCallback(this, this));
    }

    public final void refreshAdapter() {
        if(shopsAdapter != null) {
            boolean checkInEnabled = canCheckIn();
            shopsAdapter.checkInEnabled = checkInEnabled;
            shopsAdapter.notifyDataSetChanged();
        }
    }

    public final boolean hasLocation() {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    public final boolean isLocationStale() {
        // Example: a fix taken 90 minutes ago is past HOUR_IN_MILLIS and therefore stale, and a
        // time of 0 is always stale.
        return locationTime == 0 || System.currentTimeMillis() - locationTime > DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if(viewCreated && resumed && getMainActivity() != null) {
            // do not update if location changed only a little bit (distance < 100m)
            double distance = DimensionUtils.distance(longitude, latitude, location.getLongitude(), location.getLatitude());
            // With no current coordinates it reloads regardless of distance. With coordinates, a
            // move of 150 reloads and a move of 50 does not; a NaN distance does not reload.
            if(!hasLocation() || (!Double.isNaN(distance) && distance > 100)) {
                reload(false);
            }
        }
    }

    public final void refreshIfNeeded() {
        if(getMainActivity() != null && resumed) {
            // Reloads when nothing is listed yet, or when the current coordinates came from a
            // device fix older than an hour.
            if((shops != null && shops.isEmpty()) || (locationFromGps && isLocationStale())) {
                reload(false);
            }
        }
    }

    public void stopRefreshing() {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onUserVisible() {
        resumed = true;
        refreshIfNeeded();
    }

    @Override
    public void onUserHidden() {
        // Hiding also triggers a full reload, discarding the loaded pages.
        reload(false);
    }

    @Override
    public void onViewPrepared(View view) {
        if (listView != null) listView.smoothScrollToPosition(0);
    }

    @Override
    public boolean supportsActionBar() {
        // True while a load is running or when at least one shop is listed.
        return loading || (shops != null && !shops.isEmpty());
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        int color = ColorUtils.getColor(getMainActivity(),
                R.color.white);

        searchButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_search_black_24dp, color);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlacesSearchWindow fragment = new PlacesSearchWindow();
                getMainActivity().showWindow(fragment, true);
            }
        });
        getActionBar().addRightView(searchButton);
    }

    /**
     * Keys match those read back in setupViews. The pending login action is stored under "action",
     * so loginSession must already exist, which onCreate ensures.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Parcelable state;
        state = listView != null ? listView.onSaveInstanceState() : null;
        outState.putParcelable("listView", state);
        outState.putSerializable("checkInShop", checkInShop);
        outState.putSerializable("LARGE_DATA_array", shops);

        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        outState.putParcelable("pagesCounter", pagesCounter);
        outState.putBoolean("locationFromGps", locationFromGps);
        outState.putDouble("checkInLongitude", checkInLongitude);
        outState.putDouble("checkInLatitude", checkInLatitude);
        outState.putLong("timeLocation", locationTime);

        outState.putInt("action", loginSession.pendingAction);

        super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Results are forwarded to the login session's callback manager first so a login flow
        // started from this fragment can complete.
        loginSession.callbackManager.onActivityResult(requestCode, responseCode, data);
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onDestroyView() {
        if(listView != null) unregisterForContextMenu(listView);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids 1 to 5 added here are the ones matched in onContextItemSelected.
        if(!loading) {
            Place shop = getSelectedShop(menuInfo);
            if (shop != null && shop.company != null) {
                menu.add(0, 1, 0, R.string.window_nearby_show_company_profile);
                menu.add(0, 2, 0, R.string.window_nearby_show_on_map);
                menu.add(0, 3, 0, R.string.window_nearby_show_transactions);
                if (shop.company.isTapOnPaymentEnabled) {
                    menu.add(0, 4, 0, R.string.window_nearby_show_gift_card);
                }
                // Check-in is offered only when the shop's distance is known (not -1) and no
                // greater than its maximum check-in distance, no points were collected there in
                // the last hour, and canCheckIn holds.
                if (shop.distance != -1 &&
                        shop.distance <= shop.getMaxCheckInDistance() &&
                        shop.getPointsCollectedInLastHour() == ZERO &&
                        canCheckIn()){
                    menu.add(0, 5, 0, R.string.window_nearby_check_in);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false while loading means no item is handled.
        if(loading) {
            return false;
        }
        Place shop = getSelectedShop(item.getMenuInfo());
        if (shop != null && shop.company != null) {
            int id = item.getItemId();
            if (id == 1) {
                openCompanyProfile(shop.company);
                return true;
            } else if (id == 2) {
                ShopMapFragment fragment = new ShopMapFragment();
                Bundle args = new Bundle();
                // Both the company and the shop are passed to the map window as JSON strings.
                args.putString("jsonCompany", shop.company.toJson().toString());
                args.putString("jsonShop", shop.toJson().toString());
                fragment.setArguments(args);
                getMainActivity().showWindow(fragment, true);
                return true;
            } else if (id == 3) {
                Company company = shop.company;
                CompanyHistoryWindow fragment = new CompanyHistoryWindow();
                Bundle args = new Bundle();
                args.putString("jsonCompany", company.toJson().toString());
                fragment.setArguments(args);
                getMainActivity().showWindow(fragment, true);
                return true;
            } else if (id == 4) {
                openCompanyGiftCard(shop.company);
                return true;
            } else if (id == 5) {
                startCheckIn(shop);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Copies the current coordinates into the check-in snapshot before sending, so sendCheckIn and
     * any later resend use the same position.
     */
    public final void startCheckIn(Place shop) {
        checkInShop = shop;
        checkInLongitude = longitude;
        checkInLatitude = latitude;


        sendCheckIn(shop.getId(), true);
    }

    public final Place getSelectedShop(ContextMenu.ContextMenuInfo info) {
        Place result = null;
        if(listView != null && info instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
            // The item is looked up through the ListView, so the position is the one the context
            // menu reported for that view.
            result = (Place) listView.getItemAtPosition(menuInfo.position);
        }
        return result;
    }

    public final void openCompanyProfile(Company company) {
        CompanyProfileFragment fragment = new CompanyProfileFragment();
        Bundle args = new Bundle();
        args.putLong("companyId", company.id);
        args.putString("baseCompany", company.toJson().toString());
        fragment.setArguments(args);
        getMainActivity().showWindow(fragment, true);
    }

    public final void openCompanyGiftCard(Company company) {
        GiftCardHistoryFragment fragment = new GiftCardHistoryFragment();
        Bundle args = new Bundle();
        args.putString("jsonCompany", company.toJson().toString());
        fragment.setArguments(args);
        getMainActivity().showWindow(fragment, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login session is created here, before views exist or state is saved, and restores
        // its pending state from the same Bundle.
        loginSession = new FacebookLogin.LoginSession(getMainActivity(), this, requestCallback, getString(R.string.window_nearby_check_in_progress));
        loginSession.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The login session is released after the base teardown.
        loginSession.release();
    }

    /**
     * Adapter callback that keeps a reference to the fragment it was created for.
     */
    public static class ShopListener implements NearbyShopAdapter.NearbyCallback {
        public final NearbyFragment fragment;

        public ShopListener(NearbyFragment fragment) {
            this.fragment = fragment;
        }
    }
}
