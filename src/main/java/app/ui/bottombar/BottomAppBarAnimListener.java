/*
 * Animator listener for one BottomAppBar. Start increments the bar's l0 field; end calls the
 * static z on the bar before nulling g0_3, so z still sees g0_3 set.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarAnimListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    @Override
    public void onAnimationStart(Animator animation) {
        ++bottomAppBar.l0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.z(bottomAppBar);
        bottomAppBar.g0_3 = null;
    }

    public BottomAppBarAnimListener(BottomAppBar bottomAppBar) {
        super();
        this.bottomAppBar = bottomAppBar;
    }
}
