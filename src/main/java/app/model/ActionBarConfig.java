/*
 * Holds the show/hide flags and the visual Style for a custom action bar. The public constructor
 * gives all-false flags and a fresh Style; otherwise the caller sets Builder's public fields
 * directly and calls build. Builder's reset methods restore groups of Style values. The Style
 * object is handed over by reference, so a config and the builder that made it share one Style.
 */
package app.model;

import android.graphics.Color;
import android.view.Gravity;

import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class ActionBarConfig {
    /**
     * Plain mutable settings; any field left alone keeps these defaults, for example a white,
     * left-aligned, vertically centred label on a fully opaque bar.
     */
    public static class Style {
        public MyActionBar.LeftButtonAction type = MyActionBar.LeftButtonAction.NONE;
        public int backgroundColor = Color.WHITE;
        public int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        public String text = "";
        public int titleResId = 0;
        public int textColor = Color.WHITE;
        public int iconColor = 0;
        public boolean bold = false;
        /**
         * setDefaultColors resets the bar background to these same values, so change both together.
         */
        public int barBackgroundColor = 0xFF3EC3C4;
        public int barBackgroundAlpha = 0xFF;
        public boolean showMessagesButton = false;
        public boolean showMenuButton = false;
    }

    public boolean showBackButton;
    public boolean showTitle;
    public boolean showMenu;
    public boolean showSubtitle;
    public boolean showLogo;
    public boolean showSearch;

    public Style style;

    private ActionBarConfig(Builder builder) {
        showBackButton = builder.showBackButton;
        showTitle = builder.showTitle;
        showSearch = builder.showSearch;
        showMenu = builder.showMenu;
        showLogo = builder.showLogo;
        showSubtitle = builder.showSubtitle;
        // The Style is not copied, so later edits to builder.style also change configs already
        // built from this builder.
        style = builder.style;
    }

    public ActionBarConfig() {
        showBackButton = false;
        showTitle = false;
        showSearch = false;
        showMenu = false;
        showSubtitle = false;
        showLogo = false;
        style = new Style();
    }

    public static class Builder {
        public boolean showBackButton = false;
        public boolean showTitle = false;
        public boolean showMenu = false;
        public boolean showSearch = false;
        public boolean showSubtitle = false;
        public boolean showLogo = false;
        public Style style = new Style();

        /**
         * Resets only the bar background fields; backgroundColor and text settings are untouched.
         */
        public Builder setDefaultColors() {
            style.barBackgroundAlpha = 0xFF;
            style.barBackgroundColor = 0xFF3EC3C4;
            return this;
        }

        /**
         * Resets gravity, text colour, icon colour and bold. Text and titleResId keep their current
         * values.
         */
        public Builder setDefaultTextStyle() {
            style.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            style.textColor = Color.WHITE;
            // 0xFF here differs from the 0 that a new Style starts with.
            style.iconColor = 0xFF;
            style.bold = false;
            return this;
        }

        /**
         * May be called repeatedly; each result shares the builder's current Style object.
         */
        public ActionBarConfig build() {
            return new ActionBarConfig(this);
        }
    }
}
