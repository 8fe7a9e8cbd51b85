package app.util;

import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

/**
 * Drives an overlaid action bar from a cover image: while the cover scrolls under the bar over
 * distance px, the bar's background fades in, and the cover, which lies behind the scrolled
 * content, moves up at half the scroll speed.
 */
public class CoverScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final int distance;
    public final MyActionBar actionBar;
    public final ImageView coverView;

    public CoverScrollListener(int distance, MyActionBar actionBar, ImageView coverView) {
        this.distance = distance;
        this.actionBar = actionBar;
        this.coverView = coverView;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bar is fully opaque once the cover has scrolled distance px. For example, with a
        // distance of 372 px, a scroll of 186 px gives alpha 127.
        float progress = Math.min(Math.max(0.0f, (float) scrollY / (float) distance), 1.0f);
        actionBar.setBackgroundAlpha((int) (progress * 255.0f));
        coverView.setTranslationY(-scrollY / 2.0f);
    }
}
