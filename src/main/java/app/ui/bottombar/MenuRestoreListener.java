/*
 * Animator listener that, when an animation ends without having been cancelled, applies any
 * pending menu held in the bar's m0_3 and then sets the menu view's translation through
 * MenuTranslateRunnable. The cancelled flag is never reset, so after one cancel this instance does
 * nothing on any later end.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuRestoreListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView menuView;
    public final int menuRes;
    public final boolean animateIn;
    public boolean cancelled;

    public MenuRestoreListener(
            BottomAppBar bottomAppBar,
            ActionMenuView menuView,
            int menuRes,
            boolean animateIn
    ) {
        this.bottomAppBar = bottomAppBar;
        this.menuView = menuView;
        this.menuRes = menuRes;
        this.animateIn = animateIn;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            int pendingMenuRes = bottomAppBar.m0_3;
            boolean menuChanged = pendingMenuRes != 0;
            // m0_3 is zeroed before the menu is cleared and o is called with the saved id, so the
            // pending value is consumed only once.
            if (pendingMenuRes != 0) {
                this.bottomAppBar.m0_3 = 0;
                this.bottomAppBar.getMenu().clear();
                bottomAppBar.o(pendingMenuRes);
            }

            // menuRes is passed as the runnable's translationOffset argument.
            Runnable translateRunnable = new MenuTranslateRunnable(bottomAppBar, menuView, menuRes, animateIn);

            // After a menu change, wait for the new menu to be laid out
            if (menuChanged) {
                menuView.post(translateRunnable);
            } else {
                translateRunnable.run();
            }
        }
    }
}
