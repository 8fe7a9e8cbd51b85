/*
 * Passes each step of a resize animation on to the action bar, then fixes the final layout when
 * the animation ends. Each step forwards the new height to the bar's notifyScroll. At the end, the
 * container's last child gets its final height and three of the bar's row-animation fields are
 * cleared.
 */
package app.footer;

import android.view.View;
import android.widget.LinearLayout;

import app.widget.ResizeAnimation;

import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class ActionBarAnimListener implements ResizeAnimation.ResizeListener {
    public final MyActionBar actionBar;
    /**
     * Chooses the final height of the last child when the resize ends: false gives wrap-content,
     * true gives the fixed height below.
     */
    public final boolean expanded;
    /**
     * Pixel height given to the last child when expanded is true; it is ignored otherwise.
     */
    public final int height;

    public ActionBarAnimListener(MyActionBar myActionBar, boolean expanded, int height) {
        this.actionBar = myActionBar;
        this.expanded = expanded;
        this.height = height;
    }

    @Override
    public void onResizeUpdate(View v, float oldHeight, float newHeight) {
        actionBar.notifyScroll(newHeight);
    }

    @Override
    public void onResizeEnd(View v) {
        // Both branches take the child at getChildCount() - 1, so actionBarContainer must hold at
        // least one child here or extra is null.
        if (!expanded) {
            View extra = actionBar.actionBarContainer.getChildAt(actionBar.actionBarContainer.getChildCount() - 1);
            extra.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            View extra = actionBar.actionBarContainer.getChildAt(actionBar.actionBarContainer.getChildCount() - 1);
            extra.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height));
        }
        // These are reset only after the final layout params are applied, so the bar's
        // row-animation state stays set for the whole resize.
        actionBar.hasRowAnimation = false;
        actionBar.transitionPending = false;
        actionBar.rowAnimation = null;
    }
}
