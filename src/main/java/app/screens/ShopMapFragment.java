/*
 * Shows a company's shops on a Google map, grouped by marker clustering, and loads them in pages
 * from the "Shops/getAsMapPoints" API around a centre point. Setup reads optional arguments: a
 * company, one shop to highlight and a preloaded JSON list of shops. When the map is ready, the
 * cluster manager and renderer are installed and those shops are added; a preloaded list turns
 * paging off. Otherwise, once visible, a centre is resolved and pages are requested;
 * handleShopsResponse adds each page and updates paging and the load-more button. Clicking a
 * marker sets selectedShop, which the info window adapter reads, fetching details when the address
 * is empty.
 */
package app.screens;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.ShopMapItem;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.Settings;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.TfTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.Objects;

public class ShopMapFragment
        extends BaseLocationFragment
        implements ClusterManager.OnClusterItemClickListener<ShopMapItem>
{
    public static final int defaultIndex = 0;

    public GoogleMap googleMap;
    /**
     * Guards the one-time map setup in onMapReady, so a repeated map callback only refreshes
     * googleMap and may start a request.
     */
    public boolean mapReady;
    public ClusterManager<ShopMapItem> clusterManager;
    /**
     * Set by onUserVisible; onMapReady starts a request only once this is true, so a map that
     * becomes ready before the screen is visible leaves the first request to onUserVisible.
     */
    public boolean resumed;
    /**
     * Shop whose info window should show: set by marker clicks and by the shop from the arguments,
     * read by the info window adapter and the renderer, and cleared once a window with an address
     * has been built.
     */
    public ShopMapItem selectedShop;
    /**
     * longitude and latitude hold the centre sent with each page request; NaN means not yet
     * resolved (see hasCenter).
     */
    public double longitude;
    public double latitude;
    /**
     * Every shop added to the cluster manager since the last clear; buildCameraUpdate fits the
     * camera to these and addShops compares their count with 250.
     */
    public ArrayList<ShopMapItem> shops;
    /**
     * Shops preloaded from the arguments; when non-null, onMapReady shows them, marks paging
     * exhausted and ends first-load mode, so no page is requested.
     */
    public ArrayList<ShopMapItem> initialShops = null;
    public float nameTextSize;
    public float addressTextSize;
    /**
     * True while shops come from paged requests; onUserVisible and onUserHidden act only in this
     * mode, and onMapReady requests only while it holds.
     */
    public boolean firstLoad;
    /**
     * Last fit-all camera update, kept so the deferred layout listener in addShops can apply it.
     */
    public CameraUpdate cameraUpdate;
    public View loadMoreButton;
    /**
     * Detail request for the shop in the info window; the adapter cancels the previous one before
     * starting a new one, so at most one is tracked.
     */
    public ApiRequest pendingRequest;
    private ApiRequest shopsRequest;
    /**
     * Page state: attempts is sent as currentPage, limit (when positive) as the page size, and
     * exhausted hides the load-more button.
     */
    public AttemptCounter paging;
    public MaterialProgressBar progressBar;

    /**
     * positions and duplicateCounts are parallel lists: index i holds an unshifted shop position
     * and how many later shops were found at exactly that position.
     */
    public ArrayList<LatLng> positions = new ArrayList<>();
    public ArrayList<Integer> duplicateCounts = new ArrayList<>();



    /**
     * Marker whose info window is waiting for shop details.
     */
    public Marker lastMarker = null;
    public GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter()
    {

        @Override
        public View getInfoWindow(Marker marker)
        {
            // Returning null keeps the map's default window frame, and the map then asks
            // getInfoContents for the body.
            return null;
        }






        @Override
        public View getInfoContents(final Marker marker)
        {
            // A new two-row layout is built on every call: the name in black, then the address in
            // grey.
            LinearLayout layout = new LinearLayout(getMainActivity());

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            TfTextView tv = new TfTextView(getMainActivity());
            tv.setTextColor(0xff000000);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            if(selectedShop != null)
                tv.setText(selectedShop.name);
            layout.addView(tv);

            tv = new TfTextView(getMainActivity());
            tv.setTextColor(0xff616161);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressTextSize);
            if(selectedShop != null)
                tv.setText(selectedShop.address);
            layout.addView(tv);

            if(selectedShop != null)
            {
                // Clearing selectedShop once a window with an address has been built stops
                // onClusterItemRendered from reopening this window whenever clusters re-render.
                if(!TextUtils.isEmpty(selectedShop.address))
                    selectedShop = null;
                else
                {
                    // the address is missing, so load the shop details and refresh the marker afterwards
                    try
                    {
                        lastMarker = marker;

                        // Only the most recently opened marker's details are loaded; an earlier
                        // request still in flight is cancelled first.
                        if(pendingRequest != null)
                            getMainActivity().requestQueue.cancelTask(pendingRequest);
                        pendingRequest = ApiRequests.getShop(selectedShop.id);
                        getMainActivity().requestQueue.executeAsync(pendingRequest, new MapShopDetailsCallback(ShopMapFragment.this, ShopMapFragment.this));
                    }
                    catch(Exception e)
                    {
                    }
                }
            }

            return layout;
        }
    };

    public Company company;
    public ShopMapItem initialShop;
    /**
     * Whether addShops refits the camera to all shops; the load-more button sets it, and
     * handleShopsResponse and onMapReady's initial shop clear it.
     */
    public boolean fitCameraOnAdd;
    /**
     * Chooses the cache mode passed to the request settings in requestShops.
     */
    public boolean compactMode;
    /**
     * Set when addShops defers its camera fit to a layout listener.
     */
    public boolean layoutListenerAdded;
    /**
     * While false, addShops waits for the next global layout before moving the camera.
     */
    public boolean layoutDone;

    /**
     * Configures the action bar once per instance: back, search, menu, logo and subtitle shown,
     * background alpha 0, and the map window title.
     */
    public ShopMapFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        builder.style.barBackgroundAlpha = 0;
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_map_title;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_map;
    }

    /**
     * Builds the action bar spinner: 48dp minus 12dp gives a 36dp square with a 3dp border in
     * white. setupViews hides it and requestShops shows it.
     */
    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        final int color = ColorUtils.getColor(getMainActivity(), R.color.white);
        final int size = DimensionUtils.dpToPx(48);
        final int padding = DimensionUtils.dpToPx(12);

        progressBar = new MaterialProgressBar(getMainActivity(), null);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(size - padding, size - padding));
        progressBar.setBorderSize(DimensionUtils.dpToPx(3));
        progressBar.setColor(color);

        getActionBar().addRightView(progressBar);
    }

    /**
     * The action bar is supported once first-load mode has ended or paging is exhausted, so it
     * stays off while pages are still loading.
     */
    @Override
    public boolean supportsActionBar() {
        return !firstLoad || (paging != null && paging.exhausted);
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState)
    {
        loadMoreButton = rootView.findViewById(R.id.loadMoreButton);
        // A fresh counter each time the views are set up, so paging restarts from its initial
        // state.
        paging = new AttemptCounter(250);

        Resources resources = getMainActivity().getResources();

        shops = new ArrayList<>();

        nameTextSize = resources.getDimensionPixelSize(R.dimen.font_small);
        addressTextSize = resources.getDimensionPixelSize(R.dimen.font_tiny);
        // NaN marks the centre as unresolved, so resolveCenter tries each of its sources in turn.
        longitude = Double.NaN;
        latitude = Double.NaN;
        firstLoad = true;
        layoutDone = false;
        layoutListenerAdded = false;
        cameraUpdate = null;
        fitCameraOnAdd = true;

        Bundle args = this.getArguments();
        if(args != null)
        {
            this.company = Company.parse(args.getString("jsonCompany"));

            Place shop = Place.fromJsonString(args.getString("jsonShop"));
            // The shop from the arguments is both the highlighted marker and the selection, so its
            // info window opens when its marker is first rendered.
            if(shop != null)
                this.selectedShop = this.initialShop = shop.toSummary();

            String jsonShops = args.getString("jsonArrayShops");
            ArrayList<ShopMapItem> tempShops = null;
            try
            {
                if(!TextUtils.isEmpty(jsonShops))
                {
                    JSONArray shopsArray = new JSONArray(jsonShops);

                    ArrayList<ShopMapItem> parsedShops = new ArrayList<>();
                    for(int i = 0; i < shopsArray.length(); ++i)
                        parsedShops.add(new ShopMapItem(shopsArray.getJSONObject(i)));
                    // The list is assigned only after every element has parsed, so a failure
                    // partway through leaves initialShops null rather than partly filled.
                    tempShops = parsedShops;
                }
            }
            catch(Exception e)
            {
            }
            this.initialShops = tempShops;
        }

        if(this.company != null)
            this.setHeaderText(this.company.name);

        // The highlighted shop is added on its own in onMapReady, so it is removed from the
        // preloaded list to avoid a second marker.
        if(this.initialShop != null && this.initialShops != null)
            removeShop(this.initialShops, this.initialShop);

        loadMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new page should refit the camera over all loaded shops; handleShopsResponse
                // switches this off again after the page is added.
                fitCameraOnAdd = true;
                requestShops();
            }
        });
        // Spinner and load-more button stay hidden until a request starts or a page arrives.
        progressBar.setVisibility(View.GONE);
        setLoadMoreVisible(false);
    }

    /**
     * Acts only in first-load mode. If the map is not ready yet, the first request is left to
     * onMapReady, which checks resumed.
     */
    @Override
    public void onUserVisible() {
        this.resumed = true;

        if(!firstLoad)
            return;
        resolveCenter();

        if(googleMap != null)
            requestShops();
    }

    /**
     * In first-load mode, everything loaded so far is discarded: both requests are cancelled,
     * paging is reset, the lists and map are cleared, and the highlighted shop is re-added before
     * a new first page is requested from a fresh centre.
     */
    @Override
    public void onUserHidden()
    {
        if(!firstLoad)
            return;

        cancelPendingRequest();
        cancelShopsRequest();
        paging.reset();

        shops.clear();
        // positions and duplicateCounts are cleared together so their indexes stay aligned.
        positions.clear();
        duplicateCounts.clear();
        ClusterManager<ShopMapItem> clusterManager = this.clusterManager;
        if(clusterManager != null)
        {
            clusterManager.clearItems();
        }
        if(googleMap != null)
        {
            googleMap.clear();
        }
        if(clusterManager != null && initialShop != null)
        {
            ArrayList<ShopMapItem> initialList = new ArrayList<>();
            initialList.add(initialShop);
            addShops(initialList, false, true);
        }

        resolveCenter();
        if(googleMap != null)
            requestShops();
    }

    /**
     * Hides the spinner and shows the load-more button unless paging is exhausted.
     */
    public static void hideProgress(ShopMapFragment fragment)
    {
        fragment.progressBar.setVisibility(View.GONE);
        if(fragment.paging != null)
            fragment.setLoadMoreVisible(!fragment.paging.exhausted);
    }

    /**
     * Items that fail to parse are skipped. An empty page marks paging exhausted; otherwise one
     * page is counted, and a page shorter than a positive limit also ends paging. With limit 250,
     * a page of 120 shops ends paging.
     */
    public static void handleShopsResponse(ShopMapFragment fragment, JSONArray data)
    {
        ArrayList<ShopMapItem> shops = new ArrayList<>();
        if(data != null)
        {
            for(int i = 0; i < data.length(); ++i)
            {
                try
                {
                    ShopMapItem shop = new ShopMapItem(data.getJSONObject(i));
                    shops.add(shop);
                }
                catch(Exception e)
                {
                }
            }
        }
        if(shops.isEmpty())
            fragment.paging.exhausted = true;
        else
        {
            fragment.paging.incrementAttempts();
            if(fragment.paging.limit > 0 && shops.size() < fragment.paging.limit)
                fragment.paging.exhausted = true;
            // Pages can contain the highlighted shop, which is already on the map, so it is
            // dropped before adding.
            if(fragment.initialShop != null)
                fragment.removeShop(shops, fragment.initialShop);
            fragment.addShops(shops, true, true);
        }

        // The toast appears only when paging has ended after more than one full page in total: 250
        // then 40 shops (290 > 250) shows it, while a single page of 40 does not.
        if(fragment.getMainActivity() != null && fragment.paging.exhausted && fragment.paging.limit > 0 && fragment.shops.size() > fragment.paging.limit)
            Toast.makeText(fragment.getMainActivity(),  R.string.window_map_all_shops_loaded, Toast.LENGTH_SHORT).show();

        // After any page, later adds keep the camera where it is until load-more is pressed.
        fragment.fitCameraOnAdd = false;
        if(fragment.paging != null)
            fragment.setLoadMoreVisible(!fragment.paging.exhausted);
    }

    /**
     * The centre counts as resolved only when neither coordinate is NaN.
     */
    public final boolean hasCenter()
    {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Looks up the child SupportMapFragment with id R.id.map and silently does nothing if it
        // is not there.
        FragmentManager fm = this.getChildFragmentManager();
        if(fm == null)
            return;

        SupportMapFragment mapFragment = (SupportMapFragment)fm.findFragmentById(R.id.map);
        if(mapFragment == null)
            return;

        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap map)
            {
                // The reference is refreshed on every callback, while the setup below runs only on
                // the first.
                googleMap = map;
                if(!mapReady)
                {
                    mapReady = true;


                    // The my-location layer stays off here; resolveCenter turns it on when
                    // permission is granted and the provider is enabled.
                    setMyLocationEnabled(false);
                    googleMap.setMapType(1);
                    UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setZoomControlsEnabled(true);

                    // Starts the camera at the company's location, zoom 13, before any shop is
                    // loaded.
                    if(company != null)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(company.latitude, company.longitude), 13.0f));


                    MapCameraListener cameraListener = new MapCameraListener(ShopMapFragment.this);
                    googleMap.setOnCameraMoveListener(cameraListener);
                    googleMap.setOnMapLoadedCallback(new MapReadyListener(ShopMapFragment.this));






                    ClusterManager<ShopMapItem> manager = new ClusterManager<>(getMainActivity(), googleMap);
                    // Assigned to the field before the renderer is built, because the
                    // ShopClusterRenderer constructor reads googleMap and clusterManager from the
                    // fragment.
                    clusterManager = manager;

                    // replace the default renderer with the shop renderer
                    manager.setRenderer(new ShopClusterRenderer());

                    // Distance-based clustering is used until addShops has more than 250 shops and
                    // switches to the grid algorithm.
                    clusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<ShopMapItem>());
                    // Camera-idle, marker-click and info-window events go through the cluster
                    // manager, and its marker manager supplies info windows, which end up with
                    // infoWindowAdapter for item markers.
                    googleMap.setOnCameraIdleListener(clusterManager);
                    googleMap.setOnMarkerClickListener(clusterManager);
                    googleMap.setOnInfoWindowClickListener(clusterManager);
                    googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

                    clusterManager.setOnClusterItemClickListener(ShopMapFragment.this);

                    clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);
                    if(initialShop != null)
                    {
                        ArrayList<ShopMapItem> initialShops = new ArrayList<>();
                        initialShops.add(initialShop);
                        addShops(initialShops, false, true);
                        // After the highlighted shop has been fitted, later pages do not move the
                        // camera away from it until load-more is pressed.
                        fitCameraOnAdd = false;
                    }

                    if(initialShops != null)
                    {
                        paging.exhausted = true;
                        firstLoad = false;

                        // Added with compact false, so any fit uses the wider padding of a third
                        // of the screen width.
                        addShops(initialShops, false, false);
                        getMainActivity().setWindowOverlay(true);
                    }
                }
                // When a highlighted shop was given, shops already holds it, so this path requests
                // only when nothing has been added; onUserVisible covers the other case.
                if(resumed && firstLoad && shops != null && shops.isEmpty())
                    requestShops();
            }
        });
    }

    /**
     * Sources in order: the last known device location (only with permission and an enabled
     * provider), the user profile, the company, then 0,0. Each step runs only while a coordinate
     * is NaN, and values persist between calls, so a later call without a location fix keeps the
     * previous centre.
     */
    public void resolveCenter()
    {
        UserProfile user;
        if(permissionGranted && providerEnabled)
        {
            setMyLocationEnabled(true);

            Location location = getLastKnownLocation();
            if(location != null)
            {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }
        if(hasCenter())
            return;

        user = getMainActivity().session.getUserProfile();
        if(user != null)
        {
            longitude = user.longitude;
            latitude = user.latitude;
        }
        if(hasCenter())
            return;
        if(company != null)
        {
            longitude = company.longitude;
            latitude = company.latitude;
        }
        if(hasCenter())
            return;
        // The final fallback gives the request numbers rather than NaN.
        longitude = 0;
        latitude = 0;
    }

    /**
     * Does nothing before the map is ready; a SecurityException when location permission is
     * missing is ignored.
     */
    public final void setMyLocationEnabled(boolean enabled)
    {
        if(googleMap == null)
            return;

        try
        {
            googleMap.setMyLocationEnabled(enabled);
        }
        catch(SecurityException e)
        {
        }
    }

    public final void setLoadMoreVisible(boolean flag)
    {
        if(loadMoreButton != null)
            loadMoreButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the spinner and hides load-more for the request's duration. currentPage carries the
     * number of pages counted so far, limit is sent only when positive, and companyId limits
     * results to the company.
     */
    public final void requestShops()
    {
        progressBar.setVisibility(View.VISIBLE);
        setLoadMoreVisible(false);

        int cacheMode = compactMode ? 4 : 5;

        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        if(paging.limit > 0)
            params.put("limit", String.valueOf(paging.limit));
        params.put("currentPage", String.valueOf(paging.attempts));
        if(company != null)
            params.put("companyId", String.valueOf(company.id));

        // cached for two weeks
        ApiRequest request = new ApiRequest("Shops/getAsMapPoints", params, new Settings(cacheMode, 1209600000L, true, true), null);
        shopsRequest = request;
        getMainActivity().requestQueue.executeAsync(request, new ResultCallback(this, this));
    }

    private void cancelShopsRequest()
    {
        if(shopsRequest != null && getMainActivity() != null)
            getMainActivity().requestQueue.cancelTask(shopsRequest);
    }

    /**
     * A null update is ignored. IllegalStateException is caught, which the Maps library throws,
     * for example, when a bounds update is applied before the map view has been laid out.
     */
    public final void moveOrAnimateCamera(CameraUpdate update, boolean animate)
    {
        if(update == null)
            return;
        try
        {
            if(animate)
                googleMap.animateCamera(update);
            else
                googleMap.moveCamera(update);
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each shop gets a display position; a shop whose exact position is already known is shifted
     * by its duplicate count. Three shops at (52.0, 21.0) end up at (52.0, 21.0), (52.00002,
     * 21.00001) and (52.00004, 21.00002). positions keeps the unshifted point, so later duplicates
     * still match it.
     */
    public final void addShops(ArrayList<ShopMapItem> shops, final boolean animate, final boolean compact)
    {
        double lat,lng;
        for(int i = 0;i<shops.size();i++)
        {
            ShopMapItem p = shops.get(i);
            lat = p.latitude;
            lng=p.longitude;
            LatLng pos = new LatLng( lat,  lng);

            if(!positions.contains(pos))
            {
                positions.add(pos);
                duplicateCounts.add(0);
            }
            else
            {
                // shift shops sharing a position so their markers do not overlap
                int index = positions.indexOf(pos);
                int count = duplicateCounts.get(index);
                count++;
                duplicateCounts.set(index, count);
                pos = new LatLng(pos.latitude +count*0.00002, pos.longitude+ count*0.00001);
            }
            // latLng must be set before buildCameraUpdate runs, which rejects a null position.
            p.latLng = new LatLng( pos.latitude,  pos.longitude);
        }
        // this.shops holds every shop added so far, while only the new batch goes to addItems. Once
        // the total passes 250, the algorithm is replaced by a GridBasedAlgorithm on every later add.
        this.shops.addAll(shops);
        if(this.shops.size() > 250)
            clusterManager.setAlgorithm(new GridBasedAlgorithm<>());
        ClusterManager<ShopMapItem> manager = clusterManager;
        // Only the new batch goes to the cluster manager, and cluster() then redraws the markers.
        manager.addItems(shops);
        clusterManager.cluster();
        if(fitCameraOnAdd)
        {
            // The update fits all shops loaded so far, not only this batch.
            cameraUpdate = buildCameraUpdate(compact);
            if(layoutDone)
            {
                if(cameraUpdate != null)
                    moveOrAnimateCamera(cameraUpdate, animate);
            }
            else
            {
                layoutListenerAdded = true;
                // A one-shot listener: it unregisters itself on the first layout, then builds the
                // update if none exists and applies it.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ColorUtils.removeOnGlobalLayoutListener(rootView.getViewTreeObserver(), this);
                        if(cameraUpdate == null)
                            cameraUpdate = buildCameraUpdate(compact);
                        if(cameraUpdate != null)
                            moveOrAnimateCamera(cameraUpdate, animate);
                    }
                });
            }
        }
    }

    /**
     * Removes only the first shop with a matching id; a list without it is left unchanged.
     */
    public final void removeShop(ArrayList<ShopMapItem> shops, ShopMapItem shop)
    {
        int i = 0;
        for(; i < shops.size(); ++i)
            if(shops.get(i).id == shop.id)
            {
                shops.remove(i);
                return;
            }
    }

    /**
     * Returns null when there are no shops. Latitude takes a plain min and max, while longitude
     * grows by the shorter way around the globe: 170 then -170 gives west 170 and east -170, a
     * span of 20 degrees across the antimeridian instead of 340.
     */
    public CameraUpdate buildCameraUpdate(boolean compact)
    {
        if(shops.isEmpty())
            return null;

        double south = Double.POSITIVE_INFINITY;
        double north = Double.NEGATIVE_INFINITY;
        double west = Double.NaN;
        double east = Double.NaN;

        for(ShopMapItem shop : shops)
        {
            LatLng point = shop.latLng;
            Objects.requireNonNull(point, "point must not be null");
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double longitude = point.longitude;
            if(Double.isNaN(west))
                west = longitude;
            else
            {
                // the longitude range may wrap around the antimeridian
                boolean inside = west <= east ? (west <= longitude && longitude <= east) : (west <= longitude || longitude <= east);
                if(inside)
                    continue;

                double extendFromWest = (west - longitude + 360) % 360;
                double extendFromEast = (longitude - east + 360) % 360;

                if(extendFromWest < extendFromEast)
                {
                    west = longitude;
                    continue;
                }
            }
            east = longitude;
        }

        if(Double.isNaN(west)) throw new IllegalStateException("no included points");
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

        DisplayMetrics metrics = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Padding is a fraction of the screen width: on 1080 pixels, 135 when compact and 360
        // otherwise.
        int pad = metrics.widthPixels / (compact ? 8 : 3);

        try
        {
            return CameraUpdateFactory.newLatLngBounds(padBounds(bounds), pad);
        }
        catch(IllegalStateException e)
        {
            // A null result makes addShops skip the camera move.
            return null;
        }
    }

    /**
     * Only the detail request is cancelled on pause; releaseViews also cancels the page request.
     */
    @Override
    public void onPause()
    {
        cancelPendingRequest();
        super.onPause();
    }

    /**
     * Enforces a minimum span of 0.01 degrees on one axis, latitude first. A single shop (span 0)
     * gets 0.005 on each side; a span of 0.002 gets 0.004 on each side, giving 0.010. When
     * latitude is widened, longitude is returned as it was.
     */
    public final LatLngBounds padBounds(LatLngBounds bounds)
    {
        LatLng southWest = bounds.southwest;
        LatLng northEast = bounds.northeast;
        double latDiff = Math.abs(southWest.latitude - northEast.latitude);
        double lngDiff = Math.abs(southWest.longitude - northEast.longitude);
        double offset;

        if(latDiff < 0.005)
        {
            offset = 0.005 - latDiff / 2;
            southWest = new LatLng(southWest.latitude - offset, southWest.longitude);
            northEast = new LatLng(northEast.latitude + offset, northEast.longitude);
            return new LatLngBounds(southWest, northEast);
        }
        else if(lngDiff < 0.005)
        {
            offset = 0.005 - lngDiff / 2;
            southWest = new LatLng(southWest.latitude, southWest.longitude - offset);
            northEast = new LatLng(northEast.latitude, northEast.longitude + offset);
            return new LatLngBounds(southWest, northEast);
        }

        return bounds;
    }

    public final void cancelPendingRequest()
    {
        if(pendingRequest != null && getMainActivity() != null)
            getMainActivity().requestQueue.cancelTask(pendingRequest);
    }

    @Override
    public void releaseViews()
    {
        cancelPendingRequest();
        cancelShopsRequest();
    }

    /**
     * The clicked shop becomes selectedShop, which the info window adapter reads. Returning false
     * lets the map centre on the marker and open its info window.
     */
    @Override
    public boolean onClusterItemClick(ShopMapItem shop)
    {
        selectedShop = shop;
        return false;
    }

    /**
     * Draws each shop as a pin and groups of two or more as clusters; it must be created after
     * googleMap and clusterManager are set.
     */
    public class ShopClusterRenderer
            extends DefaultClusterRenderer<ShopMapItem>
    {

        public ShopClusterRenderer()
        {
            super(ShopMapFragment.this.getMainActivity().getApplicationContext(), ShopMapFragment.this.googleMap, ShopMapFragment.this.clusterManager);
        }

        @Override
        public void onBeforeClusterItemRendered(ShopMapItem item, MarkerOptions options) {
            ShopMapItem place = item;
            // The marker title is the shop id as text; the anchor puts the map point at the
            // horizontal centre, 83% down the pin image.
            options.title(new StringBuilder("").append(place.id).toString());
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_38dp));
            options.anchor(0.5f, 0.83f);
        }

        /**
         * Opens the info window when the selected shop's marker is drawn, so the shop from the
         * arguments shows its window as soon as its marker appears.
         */
        @Override
        public void onClusterItemRendered(ShopMapItem item, Marker marker) {
            ShopMapItem shop = item;
            if(ShopMapFragment.this.selectedShop != null && ShopMapFragment.this.selectedShop.id == shop.id)
                marker.showInfoWindow();
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster<ShopMapItem> cluster) {
            return cluster.getSize() > 1;
        }
    }
}
