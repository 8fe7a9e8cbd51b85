/*
 * Works out pixel sizes for the screen layout from the default display metrics and dimension
 * resources. Every field is filled once in the constructor. A separate static helper gives a width
 * capped at 800 px.
 */
package app.camera;

import android.content.Context;
import android.util.DisplayMetrics;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

import app.util.DimensionUtils;

public class LayoutSizes {
    public int contentHeight;
    public int height;
    public int width;
    public int maxWidth;
    public int contentWidth;
    public int cardWidth;
    public int bottomBarHeight;
    public int topOffset;

    public LayoutSizes(MainActivity mainActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.width = displayMetrics.widthPixels;
        this.height = displayMetrics.heightPixels;
        this.topOffset = mainActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - MyActionBar.getShadowHeight();
        this.bottomBarHeight = mainActivity.getResources().getDimensionPixelSize(R.dimen.footer_height);
        DimensionUtils.dpToPx(4);
        // Cards take 78% of the screen width, truncated: a 1080 px screen gives 842 px.
        this.cardWidth = (int)((float)this.width * 0.78F);
        int limit = DimensionUtils.dpToPx(400);
        int width = this.width;
        // maxWidth is the screen width capped at 400 dp.
        if (width <= limit) {
            limit = width;
        }
        this.maxWidth = limit;
        // contentWidth leaves 10 dp on each side. contentHeight keeps a width-to-height ratio of
        // about 1.59, so 700 px wide gives 440 px high.
        this.contentWidth = limit - DimensionUtils.dpToPx(10) * 2;
        this.contentHeight = (int)((float)this.contentWidth / 1.5909091F);
    }

    public static int clampedScreenWidth(Context context) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Caps the raw pixel width at 800 with no density scaling: 1080 becomes 800, while 720
        // stays 720.
        return widthPixels >= 800 ? 800 : widthPixels;
    }
}
