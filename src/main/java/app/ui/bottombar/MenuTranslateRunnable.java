/*
 * Runnable that sets one ActionMenuView's X translation to the value the bar's C returns for that
 * view, the stored offset and animateIn. All values are fixed at construction, so the runnable can
 * be posted and run later.
 */
package app.ui.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuTranslateRunnable implements Runnable {
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView menuView;
    public final int translationOffset;
    public final boolean animateIn;

    public MenuTranslateRunnable(
            final BottomAppBar bottomAppBar,
            final ActionMenuView menuView,
            final int translationOffset,
            final boolean animateIn
    ) {
        this.bottomAppBar = bottomAppBar;
        this.menuView = menuView;
        this.translationOffset = translationOffset;
        this.animateIn = animateIn;
    }

    @Override
    public void run() {
        menuView.setTranslationX(bottomAppBar.C(menuView, translationOffset, animateIn));
    }
}
