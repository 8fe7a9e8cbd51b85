/*
 * Base for screen fragments hosted by MainActivity. It inflates the subclass layout, pads it for
 * the title area and bottom bar, and, when layoutFlags.showSubtitle is set, asks for fine-location
 * permission and runs two location sources: a platform LocationManager listener and a fused
 * provider client. onStart registers updates, and onStop unregisters both helpers and discards
 * them, so restartLocationUpdates must run again after each start. The custom slide animators and
 * onStart both lead to runPendingAction, which runs a queued Runnable once the view is laid out.
 * It also grows the shared action bar with animated extra rows and keeps the content's top padding
 * matched to the bar.
 */
package app.screens;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;

import java.util.Iterator;

import app.camera.FallbackLocationListener;
import app.camera.LastLocationListener;
import app.camera.LocationRequester;
import app.socket.SocketPackage;
import app.footer.ActionBarAnimListener;
import app.model.ActionBarConfig;
import app.model.ParcelState;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ResizeAnimation;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import androidx.core.view.ViewCompat;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * Implements both the platform and the fused LocationListener, so one onLocationChanged can
 * receive fixes from either helper built with this.
 */
public abstract class BaseLocationFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener {

    /**
     * Passed to requestPermissions with request code 99, which is the code
     * onRequestPermissionsResult matches.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Holds a request code in position and a data Bundle in extras. It is created on the first
     * setPendingResult call and reused after that.
     */
    public ParcelState pendingResult;
    /**
     * Read by getRestoredRequestCode and getRestoredData, which fall back to 0 and to an empty
     * Bundle when it is null.
     */
    public ParcelState restoredResult;
    /**
     * showTitle and showSearch drive the padding, showSubtitle turns on all location work, and
     * showBackButton together with showTitle subtracts the bar height in getContentTopPadding.
     */
    public ActionBarConfig layoutFlags = new ActionBarConfig();
    /**
     * Receives an unfiltered copy of each saved state, including the LARGE_DATA_ entries that are
     * stripped from the Bundle handed to the framework.
     */
    public Bundle persistedState = new Bundle();
    public View rootView;
    /**
     * Passed to bindViews and setupViews in place of the Bundle that onCreateView receives from
     * the framework.
     */
    public Bundle savedState;
    /**
     * Null until restartLocationUpdates runs, and set back to null by onStop.
     */
    public FallbackLocationListener locationListener;
    /**
     * Same lifecycle as locationListener: created by restartLocationUpdates and dropped in onStop.
     */
    public LocationRequester fusedLocationHelper;
    /**
     * Run at most once by runPendingAction, which then clears it.
     */
    public Runnable pendingAction;
    public boolean permissionGranted;
    /**
     * Last availability reported to onLocationAvailabilityChanged. The provider callbacks and
     * onStart compare against it, so only changes are reported.
     */
    public boolean providerEnabled;
    /**
     * While true, onStart skips runPendingAction. runPendingAction resets it to false.
     */
    public boolean actionPending;
    /**
     * Set only after bindViews and setupViews both finish without throwing.
     */
    public boolean viewCreated;

    public BaseLocationFragment() {
        actionPending = false;
        viewCreated = false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    /**
     * Starts from the full screen height. It subtracts the action bar height when both the back
     * button and the title show, and the bottom bar height when search shows. Example: height
     * 1920, bar 168 and bottom bar 144 with all flags set gives 1608. Returns 0 when not hosted by
     * MainActivity.
     */
    public int getContentTopPadding() {
        int padding = 0;
        if (getMainActivity() != null) {
            padding = getMainActivity().screenInfo.height;
            if (layoutFlags.showBackButton && layoutFlags.showTitle) {
                padding -= getActionBar().getCurrentHeight();
            }
            if(layoutFlags.showSearch){
                padding -= getMainActivity().screenInfo.bottomBarHeight;
            }
        }
        return padding;
    }

    /**
     * Screen width in pixels, or 0 when not hosted by MainActivity.
     */
    public int getSlideDistance() {
        if (getMainActivity() != null) {
            return getMainActivity().screenInfo.width;
        }
        return 0;
    }

    // Check for location permission on Marshmallow
    public final boolean hasLocationPermission() {
        // Before API 23, permissions are granted at install time, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = getMainActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            return (hasLocationPermission == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Creates the platform listener if it is missing, and replaces one that recorded a security
     * error after removing its updates. The fused helper is only created if it is missing, so
     * repeated calls reuse existing helpers.
     */
    public void restartLocationUpdates() {
        if (locationListener == null) {
            locationListener = new FallbackLocationListener(getMainActivity(), this);
        } else if (locationListener.securityError) {
            // Create a new listener if we had a permission error
            if (locationListener.locationManager != null) {
                // removeUpdates can throw SecurityException once permission is gone. The exception
                // is swallowed so the replacement listener still gets created.
                try {
                    locationListener.locationManager.removeUpdates(locationListener);
                } catch (SecurityException se) {
                }
            }
            locationListener = new FallbackLocationListener(getMainActivity(), this);
        }
        if (fusedLocationHelper == null) {
            fusedLocationHelper = new LocationRequester(getMainActivity(), this);
        }
    }

    public abstract int getLayoutResId();

    public abstract void bindViews(View v, Bundle saved);

    /**
     * Sets the bottom padding to the bottom bar height, or to 0 without search, replacing the
     * keyboard padding from onKeyboardShown. Does nothing when shouldApply is false.
     */
    public void onKeyboardHidden(boolean shouldApply) {
        if (getMainActivity() == null) {
            return;
        }
        if (shouldApply) {
            int bottomPadding = 0;
            if(layoutFlags.showSearch) bottomPadding = getMainActivity().screenInfo.bottomBarHeight;
            if (rootView != null) {
                ColorUtils.setBottomPadding(rootView, bottomPadding);
            }
        }
    }
    // Called when the availability of location providers changes; meant to be overridden.
    public void onLocationAvailabilityChanged(boolean locationAvailable) {
    }

    /**
     * Pads the root view's bottom by the host's keyboard height so the content stays above the
     * keyboard.
     */
    public void onKeyboardShown(boolean keyboard) {
        if (getMainActivity() == null) {
            return;
        }
        if (keyboard) {
            int currentHeight = getMainActivity().keyboard.getHeight();
            if (rootView != null) {
                ColorUtils.setBottomPadding(rootView, currentHeight);
            }
        }
    }

    /**
     * Overwrites any earlier pending result: the code goes into position and the Bundle into
     * extras.
     */
    public void setPendingResult(int requestCode, Bundle data) {
        if (pendingResult == null) {
            pendingResult = new ParcelState();
        }
        pendingResult.position = requestCode;
        pendingResult.extras = data;
    }

    public void setHeaderText(String headerText) {
        // Note there is nothing preventing this from being called before views are created
        if (headerText != null) {
            // Non-null text clears titleResId so the text takes precedence. Null text leaves the
            // resource id in place.
            layoutFlags.style.titleResId = 0;
        }
        layoutFlags.style.text = headerText;
    }

    @Override
    public Animator onCreateAnimator(final int transit, boolean enter, int nextAnim) {
        // Each known slide resource becomes a horizontal translation one screen width long. The
        // offset-in variants start fully off-screen on the named side. Example with width 1080:
        // slide_out_left moves from 0 to -1080.
        float dx = getMainActivity().screenInfo.width;

        Animator anim;
        switch (nextAnim) {
            case R.animator.slide_in_right_offset:
                anim = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, -dx, 0f);
                break;
            case R.animator.slide_out_right:
                anim = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0f, dx);
                break;
            case R.animator.slide_in_left_offset:
                anim = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, dx, 0f);
                break;
            case R.animator.slide_out_left:
                anim = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0f, -dx);
                break;
            default:
                // Other resources fall back to the framework. When that returns null, no duration
                // or end listener is attached.
                anim = super.onCreateAnimator(transit, enter, nextAnim);
        }

        if (anim != null) {
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            // Each finished slide triggers runPendingAction, so queued work runs after the
            // transition.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runPendingAction();
                }
            });
        }
        return anim;
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A missing listener counts as available here, so availability only drops to false once
        // the listener reports both GPS and network off.
        boolean available = locationListener == null || locationListener.gpsEnabled || locationListener.networkEnabled;
        if (!available && providerEnabled) {
            providerEnabled = false;
            onLocationAvailabilityChanged(providerEnabled);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Here a missing listener counts as unavailable, so availability only becomes true when a
        // listener sees GPS or network on.
        boolean available = locationListener != null && (locationListener.gpsEnabled || locationListener.networkEnabled);
        if (available && !providerEnabled) {
            providerEnabled = true;
            onLocationAvailabilityChanged(providerEnabled);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        boolean granted = false;
        switch (requestCode) {
            // 99 is the code used by onCreateView's requestPermissions call. The grant is
            // rechecked from the activity rather than read from grantResults, and a denial still
            // reports false through setPermissionGranted.
            case 99: {
                if (getMainActivity().checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Update the Location
                    restartLocationUpdates();
                    granted = true;
                }
                setPermissionGranted(granted);
            }
        }
    }

    public void onViewPrepared(View rootView) {
    }

    public void onUserVisible() {
    }

    public void onUserHidden() {
    }

    // Called by MainActivity on the outgoing window before it is replaced or popped.
    public void releaseViews() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // Final, so every subclass goes through the same order: inflate, request permission when
        // location is used, apply top and bottom padding, then bindViews followed by setupViews.
        Bundle saved = savedState;
        rootView = inflater.inflate(getLayoutResId(), parent, false);

        // Any exception during this setup is printed and swallowed. The inflated view is still
        // returned, and viewCreated stays false.
        try {
            if (layoutFlags.showSubtitle) {
                if (!hasLocationPermission()) {
                    requestPermissions(LOCATION_PERMISSIONS, 99);
                }
            }
            int topOffset = 0;
            if (layoutFlags.showTitle) {
                topOffset = (int) getMainActivity().getDrawerOffset();
            }
            int bottomOffset = 0;
            if (layoutFlags.showSearch) {
                bottomOffset = getMainActivity().screenInfo.bottomBarHeight;
            }
            // Padding is only set when an offset is non-zero. Otherwise the layout's own padding
            // is left alone.
            if (topOffset != 0 || bottomOffset != 0) {
                rootView.setPadding(0, topOffset, 0, bottomOffset);
            }
            bindViews(rootView, saved);
            setupViews(rootView, saved);

            viewCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public boolean supportsActionBar() {
        // BudgetUserChooserWindow is the one screen type that opts out here.
        return !(this instanceof BudgetUserChooserWindow);
    }

    public abstract void setupViews(View view, Bundle bundle);

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onStart() {
        // Invoke the superclass
        super.onStart();

        if (layoutFlags.showSubtitle) {
            // Check for location services status
            boolean enabled = FallbackLocationListener.isLocationEnabled(getMainActivity());
            // Only a change from the stored flag is reported.
            if (providerEnabled != enabled) {
                providerEnabled = enabled;
                onLocationAvailabilityChanged(enabled);
            }
            // Check for runtime permission
            boolean granted = hasLocationPermission();
            if (permissionGranted != granted) {
                setPermissionGranted(granted);
            }
            // If we get permission then request a location immediately
            if (granted) {
                // Helpers are only created with permission granted. After onStop cleared them, a
                // start without permission leaves both null and skips the registration below.
                restartLocationUpdates();
            }
            if (locationListener != null) {
                locationListener.getLastLocation();
            }
            if (fusedLocationHelper != null) {
                FusedLocationProviderClient client = fusedLocationHelper.client;
                if (client != null) {
                    LocationRequest request = fusedLocationHelper.locationRequest;
                    if (request != null) {
                        // Any failure while registering fused updates is ignored, so the screen
                        // still starts.
                        try {
                            com.google.android.gms.location.LocationListener listener = fusedLocationHelper.listener;
                            Looper mainLooper = Looper.getMainLooper();
                            // Updates go through the main looper, so the helper's listener is
                            // called on the UI thread.
                            client.requestLocationUpdates(request, listener, mainLooper);
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }

        // Skipped while actionPending is set. Otherwise any queued action runs as the screen
        // starts.
        if (!actionPending) {
            runPendingAction();
        }
    }

    @Override
    public void onStop() {
        // Unregisters both sources and drops the helpers, so the next onStart can rebuild them
        // through restartLocationUpdates.
        if (locationListener != null) {
            if (locationListener.locationManager != null) {
                try {
                    locationListener.locationManager.removeUpdates(locationListener);
                } catch (SecurityException se) {
                }
            }
            locationListener = null;
        }
        if (fusedLocationHelper != null) {
            FusedLocationProviderClient client = fusedLocationHelper.client;
            if (client != null) {
                // Unregister the fused location listener from the client
                com.google.android.gms.location.LocationListener listener = fusedLocationHelper.listener;
                client.removeLocationUpdates(listener);
            }
            fusedLocationHelper = null;
        }

        // Invoke the superclass
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep a full copy, then drop large entries from the saved state
        persistedState.clear();
        persistedState.putAll(outState);

        // Removing through the keySet iterator deletes entries from outState itself, so keys
        // prefixed LARGE_DATA_ remain only in persistedState. Example: keys a and LARGE_DATA_list
        // leave just a in outState.
        Iterator<String> keys = outState.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            if (key != null && key.startsWith("LARGE_DATA_")) {
                keys.remove();
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing rootView makes the padding and action bar helpers skip their work once the
        // fragment is destroyed.
        rootView = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        double slat = location.getLatitude();
        double slng = location.getLongitude();
        String provider = location.getProvider();
    }

    public void onLocationLost() {
    }

    public void focusInput() {
    }

    public int getRestoredRequestCode() {
        if (restoredResult != null) {
            return restoredResult.position;
        }
        return 0;
    }

    public Bundle getRestoredData() {
        if (restoredResult != null && restoredResult.extras != null) {
            return restoredResult.extras;
        }
        // Returns a fresh empty Bundle, so callers can read it without null checks.
        return new Bundle();
    }

    /**
     * The shown window's place in the host's back stack (0 for the first window), which a window
     * it opens can return to.
     */
    public int getWindowId() {
        return getMainActivity().backStack.size() - 1;
    }

    public void onResultReceived(SocketPackage resultData) {
    }

    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public Location getLastKnownLocation() {
        Location lastLocation = null;
        // Returns the static location cached by LocationRequester. When the fused client exists,
        // it also asks the client for a newer fix, whose completion goes to LastLocationListener;
        // the value returned is still the cached one. The platform listener is used only when the
        // cache is null.
        if (fusedLocationHelper != null && fusedLocationHelper.client != null) {
            // Return the cached location and request a fresh one asynchronously
            lastLocation = LocationRequester.lastLocation;
            // SecurityException is ignored, so the cached or fallback value is still returned.
            try {
                fusedLocationHelper.client.getLastLocation().addOnCompleteListener(new LastLocationListener(fusedLocationHelper));
            } catch (SecurityException se) {
            }
        }
        if (lastLocation != null) {
            double glat = lastLocation.getLatitude();
            double glng = lastLocation.getLongitude();
        }
        if (lastLocation == null && locationListener != null) {
            lastLocation = locationListener.getLastLocation();
        }

        return lastLocation;
    }

    public void adjustPaddingForView(View v, boolean shift)
    {
        int newHeight = 0;
        // Nothing happens unless v, the action bar and rootView all exist.
        if (v != null && getActionBar() != null && rootView != null) {
            // Measure the action bar height without this view
            int oldV = v.getVisibility();
            // getCurrentHeight is read while v is hidden, so the top padding excludes v's row. The
            // extra rows are removed only after that measurement.
            v.setVisibility(View.GONE);
            newHeight += getActionBar().getCurrentHeight();
            v.setVisibility(oldV);
            getActionBar().removeExtraRows();
            rootView.setPadding(0, newHeight, 0, rootView.getPaddingBottom());
        }
    }

    // Adds a row to the action bar, animating its growth, and shifts the content below it
    public void addViewToActionBar(View v, boolean scale) {
        if (v != null && getActionBar() != null && rootView != null) {
            MyActionBar bar = getActionBar();
            // Only acts while the container holds at most two children and no row transition is
            // pending. Otherwise only the padding update at the end runs.
            if (bar.actionBarContainer.getChildCount() <= 2 && !bar.transitionPending) {
                if (bar.transitioning) {
                    bar.resetRows();
                }
                // A running row animation is cancelled and its flags are cleared, so the new
                // resize starts from a settled bar.
                if (bar.hasRowAnimation) {
                    Animation running = bar.rowAnimation;
                    if (running != null) {
                        running.cancel();
                        bar.rowAnimation = null;
                        bar.hasRowAnimation = false;
                        bar.transitioning = false;
                        bar.transitionPending = false;
                    }
                }
                int oldHeight = bar.getLayoutParams().height;
                // Removing v first means a view already in the container is re-added at the end,
                // instead of addView failing because v has a parent.
                bar.actionBarContainer.removeView(v);
                boolean hadLayoutParams;
                // Records whether the caller supplied layout params. The flag is handed to
                // ActionBarAnimListener along with the row height.
                if (v.getLayoutParams() == null) {
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    hadLayoutParams = false;
                } else {
                    hadLayoutParams = true;
                }
                bar.actionBarContainer.addView(v);
                // A width of 0 EXACTLY with an unspecified height yields the natural height. A
                // positive height in the layout params wins. Example: bar 168 with row 120 gives
                // 288, and heightOffset grows by 120.
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int rowHeight = v.getLayoutParams().height > 0 ? v.getLayoutParams().height : v.getMeasuredHeight();
                int newHeight = bar.getLayoutParams().height + rowHeight;
                bar.heightOffset += rowHeight;
                // The row fades in over 100 ms after a 200 ms delay, so it appears during the 300
                // ms resize.
                v.setAlpha(0.0f);
                v.animate().alpha(1.0f).setDuration(100).setStartDelay(200).start();
                if (oldHeight != newHeight) {
                    float width = bar.getMeasuredWidth();
                    ResizeAnimation resize = new ResizeAnimation(bar, width, oldHeight, width, newHeight);
                    bar.rowAnimation = resize;
                    resize.listener = new ActionBarAnimListener(bar, hadLayoutParams, rowHeight);
                    resize.setDuration(300);
                    bar.hasRowAnimation = true;
                    bar.transitionPending = true;
                    // During the resize the row gets zero height with weight 1, so it fills
                    // whatever space the growing bar adds.
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                    bar.startAnimation(bar.rowAnimation);
                } else {
                    // With no height change there is nothing to animate, so the bar is told its
                    // new height directly.
                    bar.notifyScroll(newHeight);
                }
            }
            // The padding follows the bar's current height right away, before any resize has
            // finished.
            rootView.setPadding(0, getActionBar().getCurrentHeight(), 0, rootView.getPaddingBottom());
        }
    }

    public MyActionBar getActionBar() {
        return getMainActivity() == null ? null : getMainActivity().actionBar;
    }

    /**
     * Null when detached or hosted by a different activity. Many methods here return early or fall
     * back to a default on null.
     */
    public MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    /**
     * Runs pendingAction at most once. It is posted to the view's queue if the view is laid out or
     * its tree observer is dead, deferred to the next global layout otherwise, and run immediately
     * when there is no view.
     */
    public final void runPendingAction() {
        if (pendingAction != null) {
            if (getView() != null) {
                final View v = getView();
                // Copied to a local because pendingAction is cleared below, before the posted or
                // deferred run happens.
                final Runnable action = pendingAction;

                if (ViewCompat.isLaidOut(v) || !v.getViewTreeObserver().isAlive()) {
                    v.post(action);
                } else {
                    // Wait for the next layout pass before running the action
                    v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the action runs only on this
                            // layout pass.
                            ColorUtils.removeOnGlobalLayoutListener(v.getViewTreeObserver(), this);
                            action.run();
                        }
                    });
                }
            } else {
                pendingAction.run();
            }
            pendingAction = null;
            actionPending = false;
        }
    }

    public Drawable loadDrawable(int rid) {
        if (getMainActivity() != null) {
            // Returns null when not hosted by MainActivity.
            return ResourcesCompat.getDrawable(getResources(), rid, null);
        }
        return null;
    }

    public Rect getVisibleDisplayRect() {
        // Shrinks the window's visible frame: the top moves down by the action bar height plus
        // 20dp, and the bottom moves up by 60dp. Example at density 2 with a 168 px bar and a
        // frame top of 0: top becomes 208 and bottom drops by 120. The Rect stays empty when there
        // is no view.
        Rect r = new Rect();
        if (getView() != null) {
            getView().getWindowVisibleDisplayFrame(r);
            int smallMargin = DimensionUtils.dpToPx(20);
            int largerMargin = DimensionUtils.dpToPx(60);
            r.top += (getActionBar() != null ? getActionBar().getCurrentHeight() : 0) + smallMargin;
            r.bottom -= largerMargin;
        }
        return r;
    }

    // Returns false for unhandled cases
    public boolean togglePanel(boolean on) {
        // Dismisses the keyboard if it is shown, otherwise pops the window, and reports true
        // whenever hosted by MainActivity.
        if (getMainActivity() != null) {
            if (getMainActivity().isKeyboardShown()) {
                getMainActivity().dismissKeyboardOrContent();
            } else {
                getMainActivity().popWindow();
            }
            return true;
        }
        return false;
    }

}
