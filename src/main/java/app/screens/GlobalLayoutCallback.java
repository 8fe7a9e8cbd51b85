/*
 * One-shot layout listener that moves the map camera of a PlaceChooserFragment once its root view
 * has been laid out. It reuses a stored pendingBounds update if there is one. Otherwise it builds
 * and stores one, with or without padding, and then moves the camera, animated or not, when an
 * update exists.
 */
package app.screens;

import android.view.ViewTreeObserver;

import app.util.ColorUtils;
import com.google.android.gms.maps.CameraUpdate;

public class GlobalLayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final boolean animated;
    public final boolean padded;
    public final PlaceChooserFragment fragment;

    public GlobalLayoutCallback(PlaceChooserFragment fragment, boolean animated, boolean padded) {
        this.fragment = fragment;
        this.animated = animated;
        this.padded = padded;
    }

    @Override
    public void onGlobalLayout() {
        // The listener unregisters itself first, so later layout passes do not move the camera
        // again.
        ColorUtils.removeOnGlobalLayoutListener(this.fragment.rootView.getViewTreeObserver(), this);
        PlaceChooserFragment fragment = this.fragment;
        boolean animate = this.animated;
        boolean addPadding = this.padded;
        if (fragment.pendingBounds == null) {
            fragment.pendingBounds = fragment.buildCameraUpdate(addPadding);
        }
        CameraUpdate update = fragment.pendingBounds;
        if (update != null) {
            fragment.moveCamera(update, animate);
        }
    }
}
