package app.elevation;

import android.content.Context;

import g4.b_2;

import pl.elnezo.tapon.mobile.R;

import x2.h0_2;

/**
 * Reads the theme's overlay flag, overlay and surface colours, and display density once; later
 * theme or configuration changes are not picked up.
 */
public class ElevationOverlayProvider {
    public final boolean elevationOverlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this.elevationOverlayEnabled = b_2.b(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = h0_2.d(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = h0_2.d(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
