/*
 * Lists the shops of one company in a paged list, asking the server for the next page whenever the
 * adapter reaches the end of the list. setupViews reads the company (as JSON) or its id from the
 * arguments. Each reloadShops call, made on becoming visible, on becoming hidden or on
 * swipe-to-refresh, clears the list and resets paging. It then picks coordinates and either
 * fetches the company first (onCompanyLoaded) or goes straight to loadShops. onShopsLoaded appends
 * each page. The loading flag, the paginator, the shops list and the NaN-or-real coordinates are
 * shared state that every path reads and writes.
 */
package app.screens;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.ui.ShopListAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import androidx.core.view.ViewCompat;

public class CompanyShopsWindow extends BaseLocationFragment {

    public ListView shopsListView;

    public View progressWindow;

    public View emptyInfoView;

    /**
     * Null until it is parsed from the arguments or loaded by onCompanyLoaded. While it is null,
     * reloadShops fetches the company before any shops, and the map icon stays hidden or does
     * nothing.
     */
    public Company company;
    public ImageView mapIconView;

    /**
     * NaN means no coordinates are known. hasCoordinates then fails and loadShops uses the plain
     * company request instead of the nearby one.
     */
    public double latitude;
    public double longitude;

    public long companyId;
    /**
     * Set to true before each request goes out and cleared through resetLoading. It stops the
     * load-more and refresh paths from starting a second request while one is still running.
     */
    public boolean loading;
    /**
     * Chooses sort mode 4 or 5 in loadShops. reloadShops always sets it back to false.
     */
    public boolean nearbyMode;
    public ArrayList<Place> shops;
    public ShopListAdapter shopsAdapter;
    public CollapsingProgressBar footerProgressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its limit and attempts go into every shops request. attempts goes up after each non-empty
     * page, and exhausted is set by an empty page, which stops any further load-more calls.
     */
    public AttemptCounter paginator;
    /**
     * Latest fix from onLocationChanged. It is copied into latitude/longitude only when the user
     * swipes to refresh.
     */
    public double lastLatitude;
    public double lastLongitude;

    public ShopListAdapter.ShopSelectionListener shopsAdapterListener = new ShopCallback(this);

    /**
     * The adapter's end-of-list hook. It fetches the next page only when no request is in flight,
     * paging isn't exhausted and the window is still attached to an activity.
     */
    public Callback loadMoreCallback = new Callback() {
        @Override
        public void call() {
            if (!loading && !paginator.exhausted && getMainActivity() != null) {
                loadShops(false);
            }
        }
    };

    /**
     * The last fix is copied in even while it is still NaN. reloadShops can then fill the
     * coordinates from the location provider or the profile.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!loading) {
                longitude = lastLongitude;
                latitude = lastLatitude;
                reloadShops(true);
            } else {
                // A swipe during a running load is turned down by stopping the spinner at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    {
        // Built in an instance initializer, so layoutFlags is ready before any lifecycle callback
        // runs.
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        shopsListView = (ListView) root.findViewById(R.id.companyShopsListView);
        progressWindow = root.findViewById(R.id.windowProgressBar);
        emptyInfoView = root.findViewById(R.id.companyShopsEmptyListInfo);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.companyShopsSwipeRefreshLayout);
        // Inflated against the list for layout params but not attached (false); addFooterView
        // attaches it below.
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, shopsListView, false);

        shops = new ArrayList<>();

        // Coordinates survive recreation through the saved state. Without saved state they start
        // as NaN (unknown).
        if (savedInstanceState != null) {
            longitude = savedInstanceState.getDouble("longitude", Double.NaN);
            latitude = savedInstanceState.getDouble("latitude", Double.NaN);
        } else {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }

        // The last fix is not saved, so after recreation it stays unknown until the next location
        // update.
        lastLatitude = Double.NaN;
        lastLongitude = Double.NaN;

        // The footer is added before setAdapter, which ListView needs on older platform versions.
        shopsListView.addFooterView(footerProgressBar);

        paginator = new AttemptCounter(0);
        shopsAdapter = new ShopListAdapter(getMainActivity(), shops);
        shopsAdapter.endListener = loadMoreCallback;
        shopsAdapter.selectionListener = shopsAdapterListener;
        shopsListView.setAdapter(shopsAdapter);
        shopsListView.setOnScrollListener(shopsAdapter);

        ViewCompat.setBackground(shopsListView, new ConfettiDrawable(20, 330576L, 0.2F));

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        boolean startForSelect = false;

        final Bundle args = getArguments();

        if (args != null) {
            // A parsed company takes precedence. The "companyId" argument is used only when the
            // JSON is missing or can't be parsed.
            company = Company.parse(args.getString("jsonCompany"));
            companyId = company != null ? company.id : args.getLong("companyId");
            startForSelect = args.getBoolean("startForSelect");
        }

        // Every indicator starts hidden. Loading begins later, when reloadShops runs.
        footerProgressBar.hideProgress();
        progressWindow.setVisibility(View.GONE);
        emptyInfoView.setVisibility(View.GONE);

        if (company != null) {
            setHeaderText(company.name);
            getMainActivity().setWindowOverlay(true);
            mapIconView.setVisibility(View.VISIBLE);
        } else {
            mapIconView.setVisibility(View.GONE);
        }

        // In select mode, a tap returns the shop as JSON with result code 1 and closes the window.
        // Tapping the footer row gives position == shops.size(), so get throws, the exception is
        // swallowed and nothing happens.
        if (startForSelect) {
            shopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        final Bundle result = new Bundle();
                        result.putString("jsonSelectedShop", shops.get(position).toJson().toString());
                        setPendingResult(1, result);
                        getMainActivity().popWindow();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Adds a map icon to the action bar that opens ShopMapFragment with the company as JSON. It
     * does nothing while the company is unknown.
     */
    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
        final int color = ColorUtils.getColor(getMainActivity(), R.color.white);
        mapIconView = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_place_black_24dp, color);
        mapIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company != null) {
                    final ShopMapFragment fragment = new ShopMapFragment();
                    final Bundle args = new Bundle();
                    args.putString("jsonCompany", company.toJson().toString());
                    fragment.setArguments(args);

                    getMainActivity().showWindow(fragment, true);
                }
            }
        });

        getActionBar().addRightView(mapIconView);
    }

    /**
     * The first page shows the full-window progress. Later pages show the spinner in the list
     * footer instead.
     */
    public final void showLoadingIndicator() {
        if (shops.isEmpty()) {
            progressWindow.setVisibility(View.VISIBLE);
        } else {
            footerProgressBar.showProgress();
        }
    }

    /**
     * Both values must be real numbers. A single NaN counts as no coordinates.
     */
    public final boolean hasCoordinates() {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    /**
     * Takes longitude first. New coordinates replace the current ones only when the current ones
     * are unknown or the distance is more than 100 (in DimensionUtils.distance units), so a small
     * drift doesn't change the query. Example: with current NaN the new point is always taken;
     * with a current point 50 away it is kept.
     */
    public final void updateCoordinates(double longitude, double latitude) {
        final double distance = DimensionUtils.distance(this.longitude, this.latitude, longitude, latitude);

        if ((!Double.isNaN(distance) && distance > 100.0) || Double.isNaN(this.longitude) || Double.isNaN(this.latitude)) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    /**
     * Clears the in-flight flag and hides both progress indicators, so load-more and refresh can
     * start again.
     */
    public static void resetLoading(final CompanyShopsWindow window) {
        window.loading = false;
        window.footerProgressBar.hideProgress();
        window.progressWindow.setVisibility(View.GONE);
    }

    /**
     * A parsed company updates the header and map icon, then loads the first page with the same
     * silentCall. An unparsable response shows the generic error instead.
     */
    public static void onCompanyLoaded(final CompanyShopsWindow window, final JSONObject json, final boolean silentCall) {
        final Company company = Company.fromJson(json);
        window.company = company;

        if (company != null) {
            window.setHeaderText(company.name);
            window.getMainActivity().setWindowOverlay(true);
            window.mapIconView.setVisibility(View.VISIBLE);
            window.loadShops(silentCall);
        } else {
            window.getMainActivity().showUnexpectedError();
        }
    }

    /**
     * With silentCall set, no indicator is shown here, as for a swipe refresh that already shows
     * its own spinner. The request is the nearby variant when coordinates are known and the plain
     * company variant otherwise; both use the paginator's current limit and attempts.
     */
    public final void loadShops(boolean silentCall) {
        if (!silentCall) {
            showLoadingIndicator();
        }

        emptyInfoView.setVisibility(View.GONE);

        loading = true;

        final int sortMode = nearbyMode ? 4 : 5;
        final ApiRequest request;
        final ApiClient queue = getMainActivity().requestQueue;

        if (hasCoordinates()) {
            request = ApiRequests.getNearbyShops(longitude, latitude, 0, paginator.limit, paginator.attempts, companyId, sortMode);
        } else {
            request = ApiRequests.getShops(companyId, paginator.limit, paginator.attempts, sortMode);
        }

        queue.executeAsync(request, new CompanyShopsLoadCallback(this, this));
    }

    /**
     * Stops the swipe spinner only when no request is still running.
     */
    public static void stopRefreshing(final CompanyShopsWindow window) {
        if (!window.loading) {
            window.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Elements that fail to parse into a Place are skipped silently. A page that yields no shops
     * marks paging exhausted and collapses the footer; any other page advances attempts. Example:
     * 20 shops shown and an empty next page means no more requests and the list stays as it is. An
     * empty first page shows the empty-list info.
     */
    public static void onShopsLoaded(final CompanyShopsWindow window, final JSONArray jsonArray) {
        final ArrayList<Place> shops = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    final JSONObject jsonShop = jsonArray.getJSONObject(i);
                    shops.add(new Place(jsonShop));
                } catch (Exception ignored) {
                }
            }
        }

        if (shops.isEmpty()) {
            window.paginator.exhausted = true;
            window.footerProgressBar.collapse();
        } else {
            window.paginator.incrementAttempts();
        }

        window.shops.addAll(shops);

        if (!window.shops.isEmpty()) {
            window.emptyInfoView.setVisibility(View.GONE);
            window.shopsAdapter.notifyDataSetChanged();
        } else {
            window.emptyInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list and paging are reset before any request, so pages from the old query can't mix with
     * the new one. A location-provider fix is preferred; the user profile's coordinates are tried
     * only when coordinates are still unknown.
     */
    public final void reloadShops(boolean silentCall) {
        nearbyMode = false;
        emptyInfoView.setVisibility(View.GONE);
        paginator.reset();
        shops.clear();
        shopsAdapter.notifyDataSetChanged();

        if (permissionGranted && providerEnabled) {
            final Location location = getLastKnownLocation();

            if (location != null) {
                updateCoordinates(location.getLongitude(), location.getLatitude());
            }
        }

        if (!hasCoordinates()) {
            final UserProfile profile = getMainActivity().session.getUserProfile();
            if (profile != null) {
                updateCoordinates(profile.longitude, profile.latitude);
            }
            hasCoordinates();
        }

        if (company == null) {
            if (!silentCall) {
                showLoadingIndicator();
            }

            loading = true;

            getMainActivity().requestQueue.executeAsync(ApiRequests.getCompany(companyId, 5), new OfferCallback(this, this, silentCall));
        } else {
            loadShops(silentCall);
        }
    }

    @Override
    public boolean supportsActionBar() {
        // && binds tighter than ||, so this is true while loading, or when the company is known
        // and at least one shop is listed.
        return company != null && shops != null && !shops.isEmpty() || loading;
    }

    @Override
    public void onViewPrepared(View root) {
        if (shopsListView != null) {
            shopsListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Reloads from the first page with the progress indicator shown.
     */
    @Override
    public void onUserVisible() {
        reloadShops(false);
    }

    @Override
    public void onUserHidden() {
        reloadShops(false);
    }

    /**
     * Only records the fix; it does not reload the list.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        lastLongitude = location.getLongitude();
        lastLatitude = location.getLatitude();
    }

    /**
     * Only the active query coordinates are saved; the shop list is fetched again after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_company_shops;
    }

    /**
     * Keeps a reference to the window for the adapter's selection listener and defines no methods
     * itself.
     */
    public static class ShopCallback implements ShopListAdapter.ShopSelectionListener {
        public final CompanyShopsWindow fragment;

        public ShopCallback(CompanyShopsWindow fragment) {
            this.fragment = fragment;
        }
    }
}
