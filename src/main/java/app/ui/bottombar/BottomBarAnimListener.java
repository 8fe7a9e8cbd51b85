/*
 * Animator listener for one BottomAppBar. Start increments the bar's l0 field; end calls the
 * static z on the bar and then nulls h0, so z runs while h0 is still set.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomBarAnimListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomBarAnimListener(BottomAppBar bottomAppBar) {
        super();
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ++bottomAppBar.l0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.z(bottomAppBar);
        bottomAppBar.h0 = null;
    }
}
