/*
 * Lets the user pick a shopping place on a map, either by searching an address (typed or spoken)
 * or by confirming the map's centre point. setupViews wires the search field and icons;
 * searchAddress sends the term with a search centre to the API, and the static showSearchResults
 * and onSearchFinished helpers take the fragment and put the reply back on screen. The places list
 * is shared state: the list adapter is built over it, each entry owns its map marker, and
 * buildCameraUpdate frames the whole set. The map is configured once, on the first onMapReady
 * call. Until then, search and confirm clicks are ignored. The searching flag keeps the inputs
 * disabled between a request and onSearchFinished.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.ShoppingPlace;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.json.JsonUtils;
import app.ui.ShoppingPlaceAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ArcSpinnerDrawable;
import app.widget.PressCircleDrawable;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.TfTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.Objects;

/**
 * Relies on BaseLocationFragment for permissionGranted, providerEnabled, getLastKnownLocation and
 * the onLocationChanged feed that keeps longitude and latitude current.
 */
public class PlaceChooserFragment extends BaseLocationFragment {
    public ImageView searchIcon, switchIcon, clearIcon;
    public EditText searchInput;
    public View underlineView, confirmButton;
    public ListView placeList;

    /**
     * Last known device position, with NaN meaning unknown; set from saved state in setupViews and
     * later by onLocationChanged and refreshLastLocation.
     */
    public double longitude, latitude;
    /**
     * The adapter is built over this same list, so showSearchResults and the clear button change
     * it in place with clear and addAll and then call notifyDataSetChanged.
     */
    public ArrayList<ShoppingPlace> places;
    public ShoppingPlaceAdapter placeAdapter;

    /**
     * mapReady turns true once, in the first onMapReady call; showSearchResults reads boundsReady
     * to choose between animating now and waiting for a layout pass, and sets boundsPending when
     * it waits.
     */
    public boolean mapReady, boundsReady, boundsPending;
    public GoogleMap map;

    /**
     * The last framing built from the search results, kept so it can still be applied after the
     * deferred layout pass.
     */
    public CameraUpdate pendingBounds;
    /**
     * searching is true from searchAddress until onSearchFinished; while it is set, the search
     * icon and confirm button return without acting.
     */
    public boolean searching, voiceSearchAvailable;

    public ArcSpinnerDrawable progressDrawable;

    /**
     * Parsed from the "startPlace" argument; when present it wins over the device position for the
     * first camera move, and onUserVisible then never recentres.
     */
    public ShoppingPlace startPlace;
    /**
     * Read only by the info window adapter; while it is null both text views stay empty.
     */
    public ShoppingPlace selectedPlace;

    public int colorFocused, colorUnfocused, colorError;
    public float primaryTextSize, secondaryTextSize;

    /**
     * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
     * the body; that body shows selectedPlace, not the tapped marker's own tagged place.
     */
    public GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoContents(Marker mapMarker) {
            LinearLayout ll = new LinearLayout(getMainActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            TfTextView tf = new TfTextView(getMainActivity());
            tf.setTextColor(Color.BLACK);
            // The size is given in PX because primaryTextSize already came from
            // getDimensionPixelSize.
            tf.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
            if (selectedPlace != null) {
                tf.setText(selectedPlace.name);
            }

            ll.addView(tf);

            tf = new TfTextView(getMainActivity());
            tf.setTextColor(0xFF616161);
            tf.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
            if (selectedPlace != null) {
                tf.setText(selectedPlace.address);
            }

            ll.addView(tf);

            return ll;
        }

        @Override
        public View getInfoWindow(Marker mapMarker) {
            return null;
        }
    };

    /**
     * Runs before any view exists, so it only fills layoutFlags for the action bar; the style
     * fields are set before build() so they end up in the built config.
     */
    public PlaceChooserFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showSubtitle = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style actionBar = builder.style;
        actionBar.type = buttonType;
        actionBar.titleResId = R.string.window_shopping_list_place_chooser_title;
        actionBar.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Each edit refreshes the clear/mic icon and repaints the underline, which also wipes the red
     * error colour left by an empty submit.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearIcon();

            underlineView.setBackgroundColor(searchInput.hasFocus() ? colorFocused : colorUnfocused);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_list_place_chooser;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    /**
     * A field initializer, so it exists at construction time, before setupViews hands it to the
     * adapter.
     */
    public ShoppingPlaceAdapter.ShoppingPlaceListener adapterListener = new MarkerClickCallback(this);

    /**
     * Order matters here: colours, sizes and voice support are read first, then places and the
     * adapter are created, and only then are listeners attached that can start a search.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        placeList = (ListView) view.findViewById(R.id.shoppingListView);
        searchInput = (EditText) view.findViewById(R.id.searchShoppingPlaceInputView);
        searchIcon = (ImageView) view.findViewById(R.id.searchShoppingPlaceIconView);
        switchIcon = (ImageView) view.findViewById(R.id.searchShoppingPlaceSwitchIconView);
        clearIcon = (ImageView) view.findViewById(R.id.searchShoppingPlaceClearIconView);
        underlineView = view.findViewById(R.id.editTextUnderlineView);
        confirmButton = view.findViewById(R.id.searchShoppingPlaceConfirmButton);

        colorUnfocused = ColorUtils.getColor(getMainActivity(), R.color.gray_200);

        int progressColor = ColorUtils.getColor(getMainActivity(), R.color.gray_400);

        colorFocused = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);

        colorError = ColorUtils.getColor(getMainActivity(), R.color.red_light);

        primaryTextSize = getMainActivity().getResources().getDimensionPixelSize(R.dimen.font_small);

        secondaryTextSize = getMainActivity().getResources().getDimensionPixelSize(R.dimen.font_tiny);

        voiceSearchAvailable = DimensionUtils.isVoiceSearchAvailable(getMainActivity());

        // The argument is a JSON string; a blank string, an empty object or malformed JSON all
        // leave startPlace null.
        if (getArguments() != null) {
            String placeDescription = getArguments().getString("startPlace");
            ShoppingPlace place = null;

            if (!JsonUtils.isBlank(placeDescription)) {
                try {
                    JSONObject jPlaceDescription = new JSONObject(placeDescription);
                    if (!JsonUtils.isEmptyObject(jPlaceDescription)) {
                        place = new ShoppingPlace(jPlaceDescription);
                    }
                } catch (JSONException e) {

                }
            }

            startPlace = place;
        }

        // Coordinates missing from the saved state default to NaN, which hasLastLocation reads as
        // unknown.
        if (savedInstanceState != null) {
            longitude = savedInstanceState.getDouble("longitude", Double.NaN);
            latitude = savedInstanceState.getDouble("latitude", Double.NaN);
        }
        else {
            longitude = Double.NaN;
            latitude = Double.NaN;
        }

        places = new ArrayList<>();

        // Shown in the clearIcon slot while a search runs; onSearchFinished calls updateClearIcon
        // to put the normal icon back.
        progressDrawable = new ArcSpinnerDrawable(progressColor, DimensionUtils.dpToPx(2));

        clearIcon.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        searchIcon.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        switchIcon.setBackground(new PressCircleDrawable(0x33CCCCCC, true));

        placeAdapter = new ShoppingPlaceAdapter(getMainActivity(), places);
        placeAdapter.listener = adapterListener;
        placeList.setAdapter(placeAdapter);

        searchInput.addTextChangedListener(searchTextWatcher);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                underlineView.setBackgroundColor(searchInput.hasFocus() ? colorFocused : colorUnfocused);
            }
        });

        // Fires on an Enter key event or the IME Done action. Unlike the search icon, it does not
        // check searching or mapReady; with no map, searchAddress catches the failed camera read
        // and falls back to the stored coordinates. Returning false lets default handling go on.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    DimensionUtils.hideKeyboard(getMainActivity(), v);
                    v.clearFocus();

                    String term = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(term)) {
                        searchAddress(term);
                    }
                    else {
                        // An empty term turns the underline red; the next text change or focus
                        // change repaints it.
                        underlineView.setBackgroundColor(colorError);
                    }
                }
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching || !mapReady) {
                    return;
                }

                String term = searchInput.getText().toString();
                if (!TextUtils.isEmpty(term)) {
                    searchAddress(term);
                }
                else {
                    underlineView.setBackgroundColor(colorError);
                }
            }
        });

        // Toggles between the result list and the map with its confirm button; updateToggleIcon
        // then shows the icon for the mode the next tap leads to.
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showList = placeList.getVisibility() != View.VISIBLE;

                if (showList) {
                    placeList.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    updateToggleIcon();
                }
                else {
                    showEmptyState();
                }
            }
        });

        // The same icon has two roles: with empty text it is the mic and starts speech recognition
        // with request code 100, which onActivityResult matches; with text it clears the search.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchInput.getText())) {
                    if (voiceSearchAvailable) {
                        Context context = getMainActivity();

                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));

                        try {
                            startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getMainActivity(), R.string.search_voice_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // Setting empty text fires the watcher, which swaps this icon back to the mic.
                    // clearMarkers has to run before places.clear, because markers are reached
                    // only through the places.
                    searchInput.setText("");
                    clearMarkers();
                    places.clear();
                    placeAdapter.notifyDataSetChanged();
                    showEmptyState();
                }
            }
        });

        // Returns the camera centre, not a tapped marker, as a ShoppingPlace under "selectedPlace"
        // with result code 1, then closes the window. The constructor takes longitude before
        // latitude, and any failure is swallowed, leaving the screen as it was.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching || !mapReady) {
                    return;
                }

                try {
                    LatLng latLng = map.getCameraPosition().target;
                    ShoppingPlace location = new ShoppingPlace(latLng.longitude, latLng.latitude);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedPlace", location);
                    setPendingResult(1, bundle);
                    getMainActivity().popWindow();
                } catch (Exception ex) {

                }
            }
        });

        // Starts in map mode with the confirm button visible, and the icon set by the text and
        // voice support.
        updateClearIcon();
        showEmptyState();
        updateClearIcon();
    }

    /**
     * Refreshes the fix first so the recentre uses the newest position; it recentres at zoom 13
     * only when there is no startPlace and the map is ready.
     */
    @Override
    public void onUserVisible() {
        refreshLastLocation();
        if (startPlace == null && mapReady && hasLastLocation()) {
            LatLng latLng = new LatLng(latitude, longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
        }
    }

    /**
     * Undoes what searchAddress set: clears the flag, restores the clear/mic icon in place of the
     * spinner and re-enables the five inputs.
     */
    public static void onSearchFinished(PlaceChooserFragment fragment) {
        fragment.searching = false;
        fragment.updateClearIcon();
        fragment.setInputsEnabled(true);
    }

    /**
     * Entries that fail to parse are skipped without notice; for example, a reply of three entries
     * with one malformed gives two places. Old markers are removed while the old list still holds
     * them, and only then is the list replaced.
     */
    public static void showSearchResults(PlaceChooserFragment fragment, JSONArray addresses) {
        ArrayList<ShoppingPlace> locations = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            try {
                JSONObject jLocation = addresses.getJSONObject(i);
                locations.add(new ShoppingPlace(jLocation));
            }
            catch (Exception e) {

            }
        }

        fragment.clearMarkers();

        fragment.places.clear();
        fragment.places.addAll(locations);

        if (fragment.map != null) {
            for (ShoppingPlace place : locations) {
                LatLng latLng = new LatLng(place.latitude, place.longitude);
                // position is set only in this loop, so buildCameraUpdate, which requires a
                // non-null position, can frame only places that went through here with a map
                // present.
                place.position = new LatLng(latLng.latitude, latLng.longitude);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.draggable(false);
                markerOptions.title(place.name);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_38dp));
                markerOptions.anchor(0.5f, 0.83f);
                markerOptions.position(place.position);

                Marker marker = fragment.map.addMarker(markerOptions);

                place.marker = marker;
                // attaches the place to its marker
                marker.setTag(place);
            }

            // Passing false gives the wider padding: a third of the screen width.
            fragment.pendingBounds = fragment.buildCameraUpdate(false);

            // If layout is done, the camera animates now; otherwise a GlobalLayoutCallback is
            // registered on the root view and boundsPending records the wait.
            if (fragment.boundsReady) {
                if (fragment.pendingBounds != null) {
                    fragment.moveCamera(fragment.pendingBounds, true);
                }
            }
            else {
                fragment.boundsPending = true;
                fragment.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutCallback(fragment, true, false));
            }
        }

        fragment.placeAdapter.notifyDataSetChanged();

        // No results sends the screen back to map mode; any result switches to the list and hides
        // confirm.
        if (fragment.places.isEmpty()) {
            fragment.showEmptyState();
        }
        else {
            fragment.placeList.setVisibility(View.VISIBLE);
            fragment.confirmButton.setVisibility(View.GONE);
            fragment.updateToggleIcon();
        }
    }

    /**
     * The map comes from the child fragment with id map. The map field is updated on every
     * callback, but type, controls, camera and listeners are set up only on the first one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;

                        if (!mapReady) {
                            mapReady = true;

                            try {
                                // A SecurityException from the location layer is ignored, so setup
                                // goes on.
                                googleMap.setMyLocationEnabled(false);
                            } catch (SecurityException e) {

                            }
                            googleMap.setMapType(1);
                            UiSettings uiSettings = googleMap.getUiSettings();
                            uiSettings.setZoomControlsEnabled(true);

                            // The first camera target is chosen in order: startPlace, then the
                            // device position, then the profile's saved location, each at zoom 13.
                            // With none of them, the map keeps its default camera.
                            if (startPlace != null) {
                                LatLng latLng = new LatLng(startPlace.latitude, startPlace.longitude);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
                            }
                            else if (hasLastLocation()) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
                            }
                            else if (getSavedLocation() != null) {
                                LatLng latLng = getSavedLocation();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
                            }

                            // Registered inside the mapReady guard, so each listener is installed
                            // once.
                            googleMap.setOnMapLoadedCallback(new ProcessingFinishListener(PlaceChooserFragment.this));
                            googleMap.setInfoWindowAdapter(infoWindowAdapter);
                            googleMap.setOnMarkerClickListener(new ClientSetupListener(PlaceChooserFragment.this));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first recognition result is used; it is put in the field and searched. A
        // missing or empty result list throws, and that is swallowed.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchInput.setText(result.get(0));
                String term = searchInput.getText().toString();
                if (!TextUtils.isEmpty(term)) {
                    searchAddress(term);
                }
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Overwrites the coordinates on every update, with no distance threshold, unlike
     * refreshLastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Picks the search centre one coordinate at a time: the camera target when it is readable and
     * non-zero, otherwise the stored device value. For example, a camera target of (0, 21.0) with
     * a device latitude of 52.2 sends latitude 52.2 and longitude 21.0. Coordinates go with the
     * request only when neither is NaN.
     */
    public final void searchAddress(String addressName) {
        refreshLastLocation();

        double useLatitude = Double.NaN, useLongitude = Double.NaN;
        LatLng latLng = null;

        try {
            latLng = map.getCameraPosition().target;
        } catch (Exception ex) {

        }

        if (latLng != null && latLng.latitude != 0) {
            useLatitude = latLng.latitude;
        }
        else {
            useLatitude = latitude;
        }

        if (latLng != null && latLng.longitude != 0) {
            useLongitude = latLng.longitude;
        }
        else {
            useLongitude = longitude;
        }

        // The flag, spinner and disabled inputs stay until onSearchFinished runs; nothing in this
        // method clears them.
        searching = true;

        clearIcon.setImageDrawable(progressDrawable);
        progressDrawable.start();

        setInputsEnabled(false);

        ApiClient apiClient = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        params.put("address", String.valueOf(addressName));
        if (!Double.isNaN(useLongitude) && !Double.isNaN(useLatitude)) {
            MapUtils.putDoubles(useLongitude, params, "longitude", useLatitude, "latitude");
        }
        Settings settings = new Settings(5, -1L, true, false);
        // The reply goes to PlaceSearchCallback for the "Address/getMatchedPlaces" endpoint, with
        // the term in the "address" parameter.
        apiClient.executeAsync(new ApiRequest("Address/getMatchedPlaces", params, settings, null), new PlaceSearchCallback(this, this));
    }

    /**
     * Both coordinates must be known; a single NaN means no location.
     */
    public final boolean hasLastLocation() {
        return !Double.isNaN(longitude) && !Double.isNaN(latitude);
    }

    /**
     * Takes a new fix only when location permission is granted and the provider is on.
     */
    public final void refreshLastLocation() {
        if (permissionGranted && providerEnabled) {
            Location location = getLastKnownLocation();
            if (location != null) {
                double lon = location.getLongitude();
                double lat = location.getLatitude();
                double diff = DimensionUtils.distance(longitude, latitude, lon, lat);
                // A new fix replaces the stored one when its distance from it is above 100, or
                // when a stored coordinate is NaN, whatever the distance turns out to be.
                if ((!Double.isNaN(diff) && diff > 100d) || Double.isNaN(longitude) || Double.isNaN(latitude)) {
                    longitude = lon;
                    latitude = lat;
                }
            }
        }
    }

    /**
     * Returns null when there is no profile or either of its coordinates is NaN.
     */
    public final LatLng getSavedLocation() {
        UserProfile profile = getMainActivity().session.getUserProfile();
        if (profile != null && !Double.isNaN(profile.longitude) && !Double.isNaN(profile.latitude)) {
            return new LatLng(profile.latitude, profile.longitude);
        }

        return null;
    }

    /**
     * A null update is ignored. An IllegalStateException, such as from a bounds update applied
     * before the map view is laid out, is printed rather than thrown.
     */
    public final void moveCamera(CameraUpdate cameraUpdate, boolean animated) {
        if (cameraUpdate != null) {
            try {
                if (animated) {
                    map.animateCamera(cameraUpdate);
                }
                else {
                    map.moveCamera(cameraUpdate);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only takes markers off the map; the places and their marker fields stay, so callers clear
     * the list afterwards.
     */
    public final void clearMarkers() {
        for (ShoppingPlace place : places) {
            if (place.marker != null) {
                place.marker.remove();
            }
        }
    }

    /**
     * Shows the icon for the other mode: the place icon while the list is visible, the list icon
     * while the map is shown.
     */
    public final void updateToggleIcon() {
        boolean showList = placeList.getVisibility() == View.VISIBLE;

        if (showList) {
            switchIcon.setImageResource(R.drawable.ic_place_black_24dp);
        }
        else {
            switchIcon.setImageResource(R.drawable.ic_list_black_24dp);
        }
    }

    /**
     * Latitude is a plain min/max, but longitude grows the range one point at a time toward the
     * nearer side. For example, with points at 170 then -170, the range starts at 170..170; the
     * west gap (170+170+360)%360 is 340, the east gap (-170-170+360)%360 is 20, so max becomes
     * -170 and the range is 20 degrees across the antimeridian. Returns null when places is empty.
     */
    public CameraUpdate buildCameraUpdate(boolean limitZoomLevel) {
        LatLngBounds bounds = null;
        boolean moveCamera = false;

        if (!places.isEmpty()) {
            double minLatitude = Double.POSITIVE_INFINITY;
            double maxLatitude = Double.NEGATIVE_INFINITY;
            double minLongitude = Double.NaN;
            double maxLongitude = Double.NaN;

            for (ShoppingPlace place : places) {
                LatLng latLng = place.position;
                // A place without a position throws here, and nothing in this method catches it.
                Objects.requireNonNull(latLng, "point must not be null");

                minLatitude = Math.min(minLatitude, latLng.latitude);
                maxLatitude = Math.max(maxLatitude, latLng.latitude);
                double longitude = latLng.longitude;
                if (Double.isNaN(minLongitude)) {
                    minLongitude = longitude;
                    maxLongitude = longitude;
                } else {
                    // widens the longitude range on the side that needs the smaller step, across the antimeridian if shorter
                    if (minLongitude <= maxLongitude ?
                            minLongitude <= longitude && longitude <= maxLongitude :
                            minLongitude <= longitude || longitude <= maxLongitude) {
                    } else {
                        if (((minLongitude - longitude) + 360) % 360 < ((longitude - maxLongitude) + 360) % 360) {
                            minLongitude = longitude;
                        } else {
                            maxLongitude = longitude;
                        }
                    }
                }
            }

            if (Double.isNaN(minLongitude)) throw new IllegalStateException("no included points");
            bounds = new LatLngBounds(
                    new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
            moveCamera = true;
        }

        if (moveCamera) {
            DisplayMetrics metrics = new DisplayMetrics();
            getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // For example, a screen 1080 px wide gives 135 px of padding with limitZoomLevel and
            // 360 px without.
            int padding = metrics.widthPixels / (limitZoomLevel ? 8 : 3);
            try {
                // The bounds are widened by padBounds first. If the factory throws
                // IllegalStateException, the method returns null, which moveCamera ignores.
                return CameraUpdateFactory.newLatLngBounds(padBounds(bounds), padding);
            }
            catch (IllegalStateException e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * All five controls switch together, so nothing can start a second search or confirm while one
     * is running.
     */
    public final void setInputsEnabled(boolean enabled) {
        searchInput.setEnabled(enabled);
        searchIcon.setEnabled(enabled);
        clearIcon.setEnabled(enabled);
        switchIcon.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    /**
     * Empty text with no voice support makes the icon INVISIBLE, so it keeps its space; empty text
     * with voice support shows the mic; any text shows clear. This matches the two branches of the
     * icon's click handler.
     */
    public final void updateClearIcon() {
        boolean searchInputEmpty = TextUtils.isEmpty(searchInput.getText());

        if (searchInputEmpty) {
            if (!voiceSearchAvailable) {
                clearIcon.setVisibility(View.INVISIBLE);
            }
            else {
                clearIcon.setVisibility(View.VISIBLE);
                clearIcon.setImageResource(R.drawable.ic_mic_black_24dp);
            }
        }
        else {
            clearIcon.setVisibility(View.VISIBLE);
            clearIcon.setImageResource(R.drawable.ic_clear_black_24dp);
        }
    }

    /**
     * Map mode: list hidden (GONE), confirm button shown, toggle icon updated to match.
     */
    public final void showEmptyState() {
        placeList.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        updateToggleIcon();
    }

    /**
     * NaN coordinates are saved too, and setupViews restores them as unknown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);

        super.onSaveInstanceState(outState);
    }

    /**
     * Widens a span narrower than 0.005 degrees to exactly 0.01: each side grows by 0.005 minus
     * half the span. A single point, for example, becomes ±0.005. Only one axis is widened,
     * latitude first; longitude is widened only when the latitude span is already at least 0.005.
     */
    public final LatLngBounds padBounds(LatLngBounds bounds) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double limit = 0.005;
        double latDiff = Math.abs(sw.latitude - ne.latitude);
        double lngDiff = Math.abs(sw.longitude - ne.longitude);
        LatLng newSw = sw, newNe = ne;
        if (latDiff < limit) {
            double toLimit = limit - latDiff / 2;
            newSw = new LatLng(sw.latitude - toLimit, sw.longitude);
            newNe = new LatLng(ne.latitude + toLimit, ne.longitude);
            bounds = new LatLngBounds(newSw, newNe);
        }
        else if (lngDiff < limit) {
            double toLimit = limit - lngDiff / 2;
            newSw = new LatLng(sw.latitude, sw.longitude - toLimit);
            newNe = new LatLng(ne.latitude, ne.longitude + toLimit);
            bounds = new LatLngBounds(newSw, newNe);
        }

        return bounds;
    }

    /**
     * Holds only the owning fragment; setupViews installs it as the adapter's listener.
     */
    public static class MarkerClickCallback implements ShoppingPlaceAdapter.ShoppingPlaceListener {
        public final PlaceChooserFragment owner;

        public MarkerClickCallback(PlaceChooserFragment owner) {
            this.owner = owner;
        }
    }
}
