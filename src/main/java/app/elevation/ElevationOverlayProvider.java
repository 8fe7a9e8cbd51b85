/*
 * Reads the theme's elevation-overlay settings once, in the constructor, into final public fields:
 * whether the overlay is enabled, the overlay and surface colors, and the screen density. When an
 * attribute cannot be resolved, the enabled flag falls back to false and the colors fall back to
 * 0.
 */
package app.elevation;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

import pl.elnezo.tapon.mobile.R;

import com.google.android.material.color.MaterialColors;

public class ElevationOverlayProvider {
    public final boolean elevationOverlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this.elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
