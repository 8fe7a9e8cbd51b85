/*
 * Runs a paged place search for one screen: the typed or submitted phrase, a filter (favourites, a
 * distance step, industries) and a search origin become a "Shops/search" request, and each page
 * that comes back is appended to the list. Reaching the end of the list asks for the next page
 * through pagesCounter until an empty page marks it exhausted. A new query, a confirmed filter or
 * pull-to-refresh first clears the list and the page count. The loading and currentRequest fields
 * keep it to one search in flight, and a newer request is parked in pendingRequest. Results,
 * query, filter, page state and origin survive through the saved-state bundle.
 */
package app.screens;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Category;
import app.model.Company;
import app.model.Place;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.PlacesListAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

/**
 * The fragment owns the list, adapter and action-bar search widgets. Its static helpers take the
 * window as an argument, so code outside the instance can drive it.
 */
public class PlacesSearchWindow extends BaseLocationFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * The keys below are written in onSaveInstanceState and read back in setupViews, so renaming
     * one on only one side loses that piece of state.
     */
    protected static final String STATE_COMPANIES = "LARGE_DATA_shopsArray";
    protected static final String STATE_PAGE = "pagesCounter";
    protected static final String STATE_CACHE = "isCache";
    protected static final String STATE_LIST = "listView";
    protected static final String STATE_QUERY = "submittedQuery";
    protected static final String STATE_FILTER = "searchFilter";
    protected static final String STATE_INDUSTRIES = "industriesArray";
    protected static final String STATE_LONGITUDE = "longitude";
    protected static final String STATE_LATITUDE = "latitude";
    /**
     * Bundle keys under which a company and a shop are passed as JSON strings to the windows
     * opened from the context menu.
     */
    protected static final String CONTEXT_COMPANY = "jsonCompany";
    protected static final String CONTEXT_SHOP = "jsonShop";
    /**
     * Menu item ids added in onCreateContextMenu and matched in onContextItemSelected, so the two
     * must stay in step.
     */
    protected static final int CONTEXT_HISTORY = 3;
    protected static final int CONTEXT_MAP = 2;
    protected static final int CONTEXT_SHOW = 1;
    protected static final int CONTEXT_GIFT = 4;
    /**
     * Runs the delayed search typed into the search view; cancelPendingSearch removes the posted
     * searchRunnable from this handler.
     */
    public Handler handler = new Handler();
    public Runnable searchRunnable;
    public ArrayList<Place> shops;
    public ArrayList<Category> industriesList;
    /**
     * Tracks the next page to fetch (attempts), the page size (limit) and whether an empty page
     * has ended the results (exhausted).
     */
    public AttemptCounter pagesCounter;
    /**
     * currentRequest is the search in flight; it is set only when nothing else is running and is
     * cleared by resetLoading.
     */
    public ApiRequest currentRequest;
    public ApiRequest pendingRequest;
    public SearchFilter searchFilter;
    /**
     * True while the search text field is empty; updateLeftButton reads it to pick the CANCEL or
     * BACK left button.
     */
    public boolean queryEmpty;
    /**
     * Set in sendRequest and cleared by resetLoading. While it is true, paging, refresh and the
     * context menu are refused.
     */
    public boolean loading;
    public boolean isCache;
    /**
     * The last submitted phrase, which is not always the live text. It is sent as "phrase", with
     * null sent as an empty string.
     */
    public String query;
    /**
     * Search origin; NaN means unknown, and then the coordinate is left out of the request.
     */
    public double longitude;
    public double latitude;
    /**
     * Last fix reported to onLocationChanged. It becomes the search origin only when the user
     * pulls to refresh.
     */
    public double userLongitude;
    public double userLatitude;
    public PlacesListAdapter adapter;
    public ListView listView;
    public View windowProgressBar;
    public SwipeRefreshLayout refreshLayout;
    public View emptyView;
    public CollapsingProgressBar footerProgressBar;
    public MyActionBar actionBar;
    public SearchView searchView;
    @SuppressWarnings({"FieldCanBeLocal", "Convert2Lambda", "Anonymous2MethodRef"})
    public PlacesListAdapter.PlaceSelectionListener selectionListener = new ShopWebListener(this);
    @SuppressWarnings("Convert2Lambda")
    public Callback pagesListener = new Callback() {

        @Override
        public void call() {
            if (loading || pagesCounter.exhausted || getMainActivity() == null) {
                return;
            }
            // A non-silent request, so the footer spinner shows while the next page loads.
            requestShops(false);
        }
    };
    @SuppressWarnings("Convert2Lambda")
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (!loading) {
                // If no fix has arrived, both values are NaN. setLocationIfMoved in updateLocation
                // then accepts any known location, because the stored origin is NaN.
                longitude = userLongitude;
                latitude = userLatitude;
                updateLocation();
                getMainActivity().closeContextMenu();
                restartSearch(true);
            } else {
                // A search is already running, so the swipe spinner is dismissed at once instead
                // of starting a second request.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Builds the action-bar configuration (back button, title, search, menu, logo, subtitle, white
     * bar) that the base class applies as layoutFlags.
     */
    public PlacesSearchWindow() {
        super();
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.style.barBackgroundColor = Color.WHITE;
        builder.style.barBackgroundAlpha = 255;
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.backgroundColor = -13415074;
        builder.style.gravity = Gravity.START;
        layoutFlags = builder.build();
    }

    /**
     * Ends the loading state once a search has finished: clears currentRequest so requestShops
     * sends directly again, and hides both progress indicators.
     */
    public static void resetLoading(PlacesSearchWindow window) {
        window.currentRequest = null;
        window.loading = false;
        window.windowProgressBar.setVisibility(View.GONE);
        window.footerProgressBar.hideProgress();
    }

    /**
     * Hides the swipe spinner only when no request is running, so a request still in flight keeps
     * the spinner visible.
     */
    public static void stopRefresh(PlacesSearchWindow window) {
        if (!window.loading) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Parses one page of results and appends it to the list the adapter shows. Entries that fail
     * to parse are dropped without stopping the loop.
     */
    public static void addShops(PlacesSearchWindow window, JSONArray json) {
        final ArrayList<Place> shops = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    final Place shop = new Place(json.getJSONObject(i));
                    shops.add(shop);
                } catch (Exception e) {
                    // malformed entries are skipped
                }
            }
        }
        // A page with no usable entries ends paging. For example, a page whose 3 entries all fail
        // to parse counts as empty too. A non-empty page advances attempts, so the next request
        // asks for the following currentPage.
        if (shops.isEmpty()) {
            window.pagesCounter.exhausted = true;
            window.footerProgressBar.collapse();
        } else {
            window.pagesCounter.incrementAttempts();
        }
        window.shops.addAll(shops);
        // The visibility check uses the whole list, not just this page. An empty last page after
        // earlier results keeps the list visible, and the empty view appears only when nothing has
        // ever been found.
        if (!window.shops.isEmpty()) {
            window.listView.setVisibility(View.VISIBLE);
            window.adapter.notifyDataSetChanged();
        } else {
            window.listView.setVisibility(View.GONE);
            window.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the known industries with a freshly parsed list and copies it into the filter with
     * every entry unselected.
     */
    public static void setIndustries(PlacesSearchWindow window, JSONArray json) {
        final ArrayList<Category> categories = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    final Category category = new Category(json.getJSONObject(i));
                    categories.add(category);
                } catch (Exception e) {
                    // malformed entries are skipped
                }
            }
        }
        window.industriesList.clear();
        window.industriesList.addAll(categories);
        // Both lists hold the same Category instances, so clearing selected here also clears it
        // for industriesList. Unselected everywhere means requestShops sends no industryId.
        window.searchFilter.industries.clear();
        window.searchFilter.industries.addAll(window.industriesList);
        for (int i = 0; i < window.searchFilter.industries.size(); i++) {
            window.searchFilter.industries.get(i).selected = false;
        }
    }

    /**
     * Creates or restores all list state and wires the adapter, footer, refresh and context menu.
     * It relies on searchView already having been created by bindViews, since it reads and writes
     * its query.
     */
    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        listView = (ListView) rootView.findViewById(R.id.placesSearchListView);
        windowProgressBar = rootView.findViewById(R.id.windowProgressBar);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.placesSearchSwipeRefreshLayout);
        emptyView = rootView.findViewById(R.id.placesEmptyListInfo);
        final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        footerProgressBar = (CollapsingProgressBar) inflater.inflate(R.layout.list_progress_footer_ex, listView, false);
        if (savedInstanceState != null) {
            // The class loader is set so that getSerializable and getParcelable can rebuild this
            // app's classes (Place, AttemptCounter, SearchFilter, Category).
            savedInstanceState.setClassLoader(PlacesSearchWindow.class.getClassLoader());
            longitude = savedInstanceState.getDouble(STATE_LONGITUDE, Double.NaN);
            latitude = savedInstanceState.getDouble(STATE_LATITUDE, Double.NaN);
        } else {
            longitude = Double.NaN;
            latitude = Double.NaN;
        }
        // The user fix is never restored, so only a new onLocationChanged call or a refresh after
        // one supplies a real value.
        userLongitude = Double.NaN;
        userLatitude = Double.NaN;
        if (savedInstanceState != null) {
            shops = (ArrayList<Place>) savedInstanceState.getSerializable(STATE_COMPANIES);
            pagesCounter = savedInstanceState.getParcelable(STATE_PAGE);
            isCache = savedInstanceState.getBoolean(STATE_CACHE);
            query = savedInstanceState.getString(STATE_QUERY);
            searchView.setQuery(query, false);
            searchFilter = (SearchFilter) savedInstanceState.getSerializable(STATE_FILTER);
            industriesList = (ArrayList<Category>) savedInstanceState.getSerializable(STATE_INDUSTRIES);
        }
        // The fallbacks cover a first start and a bundle that lacks any of these entries, so later
        // code can use these fields without null checks.
        if (shops == null) {
            shops = new ArrayList<>();
        }
        if (pagesCounter == null) {
            pagesCounter = new AttemptCounter(0);
        }
        if (industriesList == null) {
            industriesList = new ArrayList<>();
        }
        // The left button is set without animation here because this is the initial layout, not a
        // user change.
        queryEmpty = TextUtils.isEmpty(searchView.getQuery());
        updateLeftButton(true);
        // Focus is cleared after layout, through post, when there is already a query or results,
        // so the keyboard does not cover them.
        if (!queryEmpty || !shops.isEmpty()) {
            searchView.post(new Runnable() {

                @Override
                public void run() {
                    searchView.clearFocus();
                }
            });
        }
        // The adapter wraps the same shops list that addShops and clearResults change, so they
        // only need notifyDataSetChanged.
        adapter = new PlacesListAdapter(getMainActivity(), shops);
        adapter.selectionListener = selectionListener;
        adapter.endListener = pagesListener;
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerProgressBar);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        listView.setOnTouchListener(getMainActivity().touchListener);
        registerForContextMenu(listView);
        // With no saved filter, every known industry starts selected and the distance step starts
        // at 4. On a first start industriesList is still empty, so the filter begins with no
        // industries until setIndustries fills it.
        if (searchFilter == null) {
            final ArrayList<Category> industries = new ArrayList<>();
            industries.addAll(industriesList);
            for (int i = 0; i < industries.size(); i++) {
                industries.get(i).selected = true;
            }
            searchFilter = new SearchFilter(false, industries, 4);
        }
        emptyView.setVisibility(View.GONE);
        // With no results, the search field is expanded so the user can type at once. With
        // results, the list is shown and the search view only takes focus.
        if (shops.isEmpty()) {
            listView.setVisibility(View.GONE);
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(false);
        } else {
            searchView.setIconifiedByDefault(false);
            searchView.requestFocus();
        }
        windowProgressBar.setVisibility(View.GONE);
        footerProgressBar.hideProgress();
        // Restored exhausted paging keeps the footer collapsed, so no spinner appears for pages
        // that will not come.
        if (pagesCounter.exhausted) {
            footerProgressBar.collapse();
        }
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(PlacesSearchWindow.class.getClassLoader());
            // The scroll position is restored last, after the adapter holds the restored shops, so
            // the position maps onto real rows.
            Parcelable state = savedInstanceState.getParcelable(STATE_LIST);
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
        }
    }

    /**
     * Each time the screen becomes visible, the origin is refreshed. The industry list is
     * requested only while it is still empty, so it is fetched until one response fills it.
     */
    @Override
    public void onUserVisible() {
        updateLocation();
        if (industriesList.isEmpty()) {
            final ApiClient client = getMainActivity().requestQueue;
            final HashMap<String, String> params = new HashMap<>();
            params.put("currentPage", String.valueOf(1));
            final ApiRequest query = new ApiRequest("Industries/getAll", params, new Settings(5, -2L, false, false), null);
            client.executeAsync(query, new TransferCallback(this, this));
        }
    }

    /**
     * Marks the window as loading and sends the request on the activity's queue.
     * ShopsSearchCallback receives the response.
     */
    public final void sendRequest(boolean silent, ApiRequest request) {
        loading = true;
        // A silent request shows no progress here. A visible one uses the full-window spinner for
        // an empty list and the footer spinner when rows are already shown.
        if (!silent) {
            if (shops.isEmpty()) {
                windowProgressBar.setVisibility(View.VISIBLE);
            } else {
                footerProgressBar.showProgress();
            }
        }
        getMainActivity().requestQueue.executeAsync(request, new ShopsSearchCallback(this, this));
    }

    /**
     * Picks the search origin. A device fix is used first when permission is granted and the
     * provider is enabled; the profile's stored coordinates are used only if the origin is still
     * unknown after that.
     */
    public void updateLocation() {
        if (permissionGranted && providerEnabled) {
            final Location currentLocation = getLastKnownLocation();
            if (currentLocation != null) {
                setLocationIfMoved(currentLocation.getLongitude(), currentLocation.getLatitude());
            }
        }
        if (hasLocation()) {
            return;
        }
        final UserProfile userProfile = getMainActivity().session.getUserProfile();
        if (userProfile != null) {
            setLocationIfMoved(userProfile.longitude, userProfile.latitude);
        }
        hasLocation();
    }

    /**
     * Turns the current filter, page counter, phrase and origin into one search request and either
     * sends it or parks it behind the request in flight.
     */
    public final void requestShops(boolean silent) {
        // The first setting argument depends on isCache, which clearResults and restartSearch set
        // back to false.
        final int cacheSetting = isCache ? 4 : 5;
        final String currentQuery = query;
        int distanceValue;
        // The filter's step is mapped to a radius: index 0 gives 10000, 1 gives 100000, 2 gives
        // 1000000, and any other index gives 0, which omits "radius" from the request.
        switch (EnumTables.toZeroBased(searchFilter.distanceFilter)) {
            case 0: {
                distanceValue = 10000;
                break;
            }
            case 1: {
                distanceValue = 100000;
                break;
            }
            case 2: {
                distanceValue = 1000000;
                break;
            }
            default: {
                distanceValue = 0;
                break;
            }
        }
        final ArrayList<Category> selectedIndustries = SearchFilter.getSelectedIndustries(searchFilter);
        // Only the first selected industry is sent. For example, with industries 7 and 9 selected,
        // industryId is 7; with none selected it is 0 and the parameter is left out.
        final long industryId = selectedIndustries.isEmpty() ? 0 : selectedIndustries.get(0).id;
        final boolean isFavourite = searchFilter.isFavourite;
        searchFilter.toString();
        // Paging values are read at send time. attempts is the page number and grows by one per
        // non-empty page in addShops. A limit of 0 or less leaves "limit" out.
        final AttemptCounter counter = pagesCounter;
        final int limit = counter.limit;
        final int currentPage = counter.attempts;
        final double currentLongitude = longitude;
        final double currentLatitude = latitude;
        final HashMap<String, String> params = new HashMap<>();
        params.put("phrase", currentQuery == null ? "" : currentQuery);
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(currentPage));
        if (!Double.isNaN(currentLongitude)) {
            params.put("longitude", String.valueOf(currentLongitude));
        }
        if (!Double.isNaN(currentLatitude)) {
            params.put("latitude", String.valueOf(currentLatitude));
        }
        if (distanceValue > 0) {
            params.put("radius", String.valueOf(distanceValue));
        }
        if (industryId != 0) {
            params.put("industryId", String.valueOf(industryId));
        }
        if (isFavourite) {
            params.put("isFavourite", String.valueOf(true));
        }
        final ApiRequest request = new ApiRequest("Shops/search", params, new Settings(cacheSetting, 1209600000L, false, true), null);
        // While a request is running, the new one is stored as pendingRequest and the running one
        // is cancelled. sendRequest is not called on this path.
        if (currentRequest != null) {
            pendingRequest = request;
            getMainActivity().requestQueue.cancelTask(currentRequest);
        } else {
            currentRequest = request;
            sendRequest(silent, request);
        }
    }

    /**
     * Opens the company profile with the company id and its JSON, so the profile has base data
     * before loading more.
     */
    public final void showCompanyProfile(Company company) {
        final CompanyProfileFragment fragment = new CompanyProfileFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("companyId", company.id);
        arguments.putString("baseCompany", company.toJson().toString());
        fragment.setArguments(arguments);
        getMainActivity().showWindow(fragment, true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (loading) {
            return false;
        }
        // The shop is looked up again from the menu info rather than cached, so it matches the row
        // that was long-pressed.
        final Place shop = getSelectedShop(item.getMenuInfo());
        if (shop != null && shop.company != null) {
            switch (item.getItemId()) {
                case CONTEXT_SHOW: {
                    showCompanyProfile(shop.company);
                    return true;
                }
                case CONTEXT_MAP: {
                    final ShopMapFragment fragment = new ShopMapFragment();
                    final Bundle arguments = new Bundle();
                    arguments.putString(CONTEXT_COMPANY, shop.company.toJson().toString());
                    arguments.putString(CONTEXT_SHOP, shop.toJson().toString());
                    fragment.setArguments(arguments);
                    getMainActivity().showWindow(fragment, true);
                    return true;
                }
                case CONTEXT_HISTORY: {
                    showTransactions(shop.company);
                    return true;
                }
                case CONTEXT_GIFT: {
                    showCompanyInfo(shop.company);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (loading) {
            return;
        }
        // A long press on the footer yields no Place, because it was added without data, so no
        // menu is built for it.
        final Place shop = getSelectedShop(menuInfo);
        if (shop != null && shop.company != null) {
            menu.add(Menu.NONE, CONTEXT_SHOW, Menu.NONE, R.string.window_places_search_show_company_profile);
            menu.add(Menu.NONE, CONTEXT_MAP, Menu.NONE, R.string.window_places_search_show_on_map);
            menu.add(Menu.NONE, CONTEXT_HISTORY, Menu.NONE, R.string.window_places_search_show_transactions);
            if (shop.company.isTapOnPaymentEnabled) {
                menu.add(Menu.NONE, CONTEXT_GIFT, Menu.NONE, R.string.window_places_search_show_gift_card);
            }
        }
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
        actionBar = getActionBar();
        final int actionSize = (int) getMainActivity().getDrawerOffset();
        int color = ColorUtils.getColor(getMainActivity(), R.color.cello);
        searchView = new SearchView(getMainActivity(), null, R.style.MySearchViewStyle);
        // Zero width with weight 1 lets the search view fill the space left in the bar. The left
        // margin equal to the drawer offset keeps it clear of the left button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, actionSize, 1.0f);
        params.setMargins(actionSize, 0, 0, 0);
        searchView.setLayoutParams(params);
        searchView.setQueryHint(getString(R.string.window_places_search_hint));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText textView = (EditText) searchView.findViewById(R.id.search_src_text);
        if (textView != null) {
            textView.setTextColor(color);
        }
        // The search view's own icons are collapsed, since the separate search and filter buttons
        // are added beside it.
        hideImages(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Each change cancels the earlier delayed search. A new DeferredShowRunnable is built
            // only when the text differs from the submitted query or clears a non-empty one. For
            // example, with query "cafe", typing "caf" builds one and retyping "cafe" does not. It
            // is posted with a 3000 ms delay, so only the last keystroke's search can fire.
            @Override
            public boolean onQueryTextChange(String text) {
                cancelPendingSearch();
                if ((!TextUtils.isEmpty(text) && !text.equals(query))
                        || (TextUtils.isEmpty(text) && !TextUtils.isEmpty(query))) {
                    searchRunnable = new DeferredShowRunnable(PlacesSearchWindow.this, text, TextUtils.isEmpty(text));
                }
                handler.postDelayed(searchRunnable, 3000);
                // The left button is switched only when the field moves between empty and
                // non-empty, so it animates once rather than on every keystroke.
                final boolean toggle = TextUtils.isEmpty(text) != queryEmpty;
                if (toggle) {
                    queryEmpty = TextUtils.isEmpty(text);
                    updateLeftButton(false);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // A submit saves the phrase and starts a new search at once, without the 3000 ms
                // delay.
                query = text;
                restartSearch(false);
                searchView.clearFocus();
                return false;
            }
        });
        final View searchButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_search_black_24dp, color);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DimensionUtils.hideKeyboard(getMainActivity(), searchView);
                final String text = searchView.getQuery().toString();
                // Re-setting the current text with submit true also fires onQueryTextSubmit, and
                // restartSearch below runs again after it.
                searchView.setQuery(text, true);
                searchView.clearFocus();
                query = text;
                restartSearch(false);
            }
        });
        final View filterButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_filter_list_black_24dp, color);
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog edits a deep copy of the filter, with each Category copied, so
                // cancelling leaves searchFilter and its selections untouched. Only
                // FilterDialogClickListener receives the edited copy.
                searchView.clearFocus();
                DimensionUtils.hideKeyboard(getMainActivity(), searchView);
                final PlacesSearchWindow window = PlacesSearchWindow.this;
                final SearchFilter cachedFilter = searchFilter;
                final SearchFilter dialogFilter = new SearchFilter(cachedFilter);
                final AlertDialog.Builder builder = new AlertDialog.Builder(window.getMainActivity());
                builder.setTitle(R.string.window_places_search_filter_header);
                final LayoutInflater inflater = LayoutInflater.from(window.getMainActivity());
                final View layoutView = inflater.inflate(R.layout.places_search_filter_layout, null);
                final CheckBox checkBoxView = (CheckBox) layoutView.findViewById(R.id.filterFavouriteCheckBox);
                final View checkBoxName = layoutView.findViewById(R.id.filterFavouriteName);
                final TextView distanceNameView = (TextView) layoutView.findViewById(R.id.filterDistanceName);
                final View distanceLayout = layoutView.findViewById(R.id.filterDistanceLayout);
                final TextView industryNameView = (TextView) layoutView.findViewById(R.id.filterIndustriesName);
                final View industriesLayout = layoutView.findViewById(R.id.filterIndustriesLayout);
                checkBoxView.setChecked(dialogFilter.isFavourite);
                checkBoxView.setOnCheckedChangeListener(new FavouriteFilterCheckListener(window, dialogFilter));
                checkBoxName.setOnClickListener(new CheckBoxToggleListener(window, checkBoxView, dialogFilter));
                // Distance steps need an origin. Without one, the row is faded and disabled,
                // though it still shows the current step.
                if (window.hasLocation()) {
                    distanceLayout.setAlpha(1.0f);
                    distanceLayout.setEnabled(true);
                } else {
                    distanceLayout.setAlpha(0.4f);
                    distanceLayout.setEnabled(false);
                }
                int distanceNameResId;
                switch (EnumTables.toZeroBased(dialogFilter.distanceFilter)) {
                    case 0: {
                        distanceNameResId = R.string.window_places_search_filter_distance_ten;
                        distanceNameView.setText(distanceNameResId);
                        break;
                    }
                    case 1: {
                        distanceNameResId = R.string.window_places_search_filter_distance_hundred;
                        distanceNameView.setText(distanceNameResId);
                        break;
                    }
                    case 2: {
                        distanceNameResId = R.string.window_places_search_filter_distance_thousand;
                        distanceNameView.setText(distanceNameResId);
                        break;
                    }
                    case 3: {
                        distanceNameResId = R.string.window_places_search_filter_distance_all;
                        distanceNameView.setText(distanceNameResId);
                        break;
                    }
                }
                distanceLayout.setOnClickListener(new SearchDistanceClickListener(window, dialogFilter, distanceNameView));
                // The industry label names one industry only when exactly one is selected; none or
                // several both read as "all".
                final ArrayList<Category> industries = SearchFilter.getSelectedIndustries(dialogFilter);
                if (industries.isEmpty() || industries.size() != 1) {
                    industryNameView.setText(R.string.window_places_search_filter_industry_all);
                } else {
                    industryNameView.setText(industries.get(0).name);
                }
                industriesLayout.setOnClickListener(new IndustryFilterClickListener(window, dialogFilter, industryNameView));
                builder.setView(layoutView);
                final FilterDialogClickListener okListener = new FilterDialogClickListener(window, dialogFilter);
                builder.setPositiveButton(R.string.window_places_search_filter_confirm, okListener);
                final PlacesFilterCancelClickListener cancelListener = new PlacesFilterCancelClickListener(window);
                builder.setNegativeButton(R.string.window_places_search_filter_cancel, cancelListener);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        getActionBar().addRightView(searchView);
        getActionBar().addRightView(searchButton);
        getActionBar().addRightView(filterButton);
    }

    @Override
    public boolean togglePanel(boolean open) {
        if (open) {
            return super.togglePanel(true);
        }
        if (!queryEmpty && getActionBar() != null) {
            // only the left button action with ordinal 1 clears the query
            if (getActionBar().getLeftButtonAction().ordinal() != 1) {
                return false;
            }
            searchView.setQuery("", true);
            query = "";
            queryEmpty = true;
            clearResults();
            return true;
        }
        return false;
    }

    @Override
    public void releaseViews() {
        cancelPendingSearch();
        DimensionUtils.hideKeyboard(getMainActivity(), searchView);
        pendingRequest = null;
    }

    public final void cancelPendingSearch() {
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
            searchRunnable = null;
        }
    }

    /**
     * Empties the results and resets paging without sending a request. restartSearch does the same
     * and then sends one.
     */
    public final void clearResults() {
        pagesCounter.reset();
        isCache = false;
        listView.setVisibility(View.GONE);
        shops.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Returns the Place under a list context menu, or null when the menu did not come from the
     * list or the row has no item.
     */
    public final Place getSelectedShop(ContextMenu.ContextMenuInfo menuInfo) {
        if (listView != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            return (Place) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        }
        return null;
    }

    /**
     * Walks the view tree depth-first and gives each ImageView zero size and GONE visibility.
     * Nested groups are handled by recursion.
     */
    public final void hideImages(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                hideImages((ViewGroup) viewGroup.getChildAt(i));
            } else if (viewGroup.getChildAt(i) instanceof ImageView) {
                viewGroup.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The delayed typed search is cancelled first, so it cannot fire after this search and restart
     * it again. The origin is refreshed before the page counter resets, so page zero is fetched
     * from the newest location.
     */
    public final void restartSearch(boolean silent) {
        cancelPendingSearch();
        updateLocation();
        pagesCounter.reset();
        isCache = false;
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        shops.clear();
        adapter.notifyDataSetChanged();
        requestShops(silent);
    }

    /**
     * The origin is usable only when both coordinates are known, not NaN.
     */
    public final boolean hasLocation() {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    /**
     * A new position replaces the origin only when it is more than 100 away, as measured by
     * DimensionUtils.distance, or when either stored coordinate is still NaN. The && binds before
     * the ||, so a NaN stored value always accepts the new one.
     */
    public final void setLocationIfMoved(double longitude, double latitude) {
        final double deltaMeters = DimensionUtils.distance(this.longitude, this.latitude, longitude, latitude);
        if (!Double.isNaN(deltaMeters) && deltaMeters > 100 || Double.isNaN(this.longitude) || Double.isNaN(this.latitude)) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    public final void showTransactions(Company company) {
        final CompanyHistoryWindow fragment = new CompanyHistoryWindow();
        final Bundle arguments = new Bundle();
        arguments.putString(CONTEXT_COMPANY, company.toJson().toString());
        fragment.setArguments(arguments);
        getMainActivity().showWindow(fragment, true);
    }

    public final void showCompanyInfo(Company company) {
        final GiftCardHistoryFragment fragment = new GiftCardHistoryFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(CONTEXT_COMPANY, company.toJson().toString());
        fragment.setArguments(arguments);
        getMainActivity().showWindow(fragment, true);
    }

    /**
     * CANCEL is shown while there is text and BACK when the field is empty. Passing immediate
     * skips the animation, as in the initial setup.
     */
    public final void updateLeftButton(boolean immediate) {
        final MyActionBar.LeftButtonAction searchAction;
        final MyActionBar.LeftButtonAction backAction;
        searchAction = MyActionBar.LeftButtonAction.CANCEL;
        backAction = MyActionBar.LeftButtonAction.BACK;
        if (!queryEmpty) {
            if (immediate) {
                actionBar.setBaseLeftButtonAction(searchAction);
            } else {
                actionBar.setBaseLeftButtonActionWithAnim(searchAction);
            }
        } else {
            if (immediate) {
                actionBar.setBaseLeftButtonAction(backAction);
            } else {
                actionBar.setBaseLeftButtonActionWithAnim(backAction);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (listView != null) {
            unregisterForContextMenu(listView);
        }
        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        userLongitude = location.getLongitude();
        userLatitude = location.getLatitude();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_QUERY, query);
        outState.putSerializable(STATE_COMPANIES, shops);
        outState.putParcelable(STATE_PAGE, pagesCounter);
        outState.putBoolean(STATE_CACHE, isCache);
        outState.putParcelable(STATE_LIST, listView.onSaveInstanceState());
        outState.putSerializable(STATE_FILTER, searchFilter);
        outState.putSerializable(STATE_INDUSTRIES, industriesList);
        outState.putDouble(STATE_LONGITUDE, longitude);
        outState.putDouble(STATE_LATITUDE, latitude);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_places_search;
    }

    /**
     * Serializable so it can be saved in the bundle. industries holds Category entries whose
     * selected flag marks the active choices.
     */
    public static class SearchFilter implements Serializable {
        public boolean isFavourite;
        public ArrayList<Category> industries;
        public int distanceFilter;

        /**
         * Makes a deep copy, with a new Category per entry, so changes to the copy do not reach
         * the original filter's selections.
         */
        public SearchFilter(SearchFilter copy) {
            isFavourite = copy.isFavourite;
            industries = new ArrayList<>();
            for (int i = 0; i < copy.industries.size(); i++) {
                industries.add(new Category(copy.industries.get(i)));
            }
            distanceFilter = copy.distanceFilter;
        }

        /**
         * The given list is kept, not copied, so later changes to it show up in this filter.
         */
        public SearchFilter(boolean isFavourite, ArrayList<Category> industries, int distanceFilter) {
            this.isFavourite = isFavourite;
            this.industries = industries;
            this.distanceFilter = distanceFilter;
        }

        /**
         * Returns the selected entries in list order. requestShops relies on that order when it
         * sends only the first one.
         */
        public static ArrayList<Category> getSelectedIndustries(SearchFilter filter) {
            final ArrayList<Category> selectedIndustries = new ArrayList<>();
            for (int i = 0; i < filter.industries.size(); i++) {
                if (filter.industries.get(i).selected) {
                    selectedIndustries.add(filter.industries.get(i));
                }
            }
            return selectedIndustries;
        }

        @Override
        public String toString() {
            String tag = "| F: " + isFavourite + " | D: " + EnumTables.distanceFilterName(distanceFilter) + " | I: [";
            int selectedCount = 0;
            for (int i = 0; i < industries.size(); i++) {
                if (industries.get(i).selected) {
                    if (selectedCount != 0) {
                        tag += ", ";
                    }
                    tag += industries.get(i).id;
                    selectedCount++;
                }
            }
            tag += "] |";
            return tag;
        }
    }

    /**
     * Holds a reference to the window so that selection handling can act on it; the adapter
     * receives it through selectionListener.
     */
    public static class ShopWebListener implements PlacesListAdapter.PlaceSelectionListener {
        public final PlacesSearchWindow outer;

        public ShopWebListener(PlacesSearchWindow outer) {
            this.outer = outer;
        }
    }
}
