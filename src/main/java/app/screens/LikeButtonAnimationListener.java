/*
 * Runs when the like-button animation ends, and only while the companies window still has a main
 * activity. The floating LikeButton is removed from the window's root layout, and the footer's
 * my-cards button gets a scale bounce. If that button has been laid out, a RippleRemoveTask with
 * its bounds expanded by 0.75 is also posted for one second later.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import app.footer.FooterNavigation;
import app.footer.RippleRemoveTask;
import app.footer.ScaleRestoreListener;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import androidx.core.view.ViewCompat;

public class LikeButtonAnimationListener extends AnimatorListenerAdapter {
    public final LikeButton button;
    public final CompaniesWindow window;

    public LikeButtonAnimationListener(CompaniesWindow window, LikeButton button) {
        this.window = window;
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.window.getMainActivity() != null) {
            this.window.rootLayout.removeView(this.button);
            FooterNavigation footer = this.window.getMainActivity().footerController;
            View targetView = footer.myCardsButton;
            if (ViewCompat.isLaidOut(targetView)) {
                Rect bounds = footer.expandRect(targetView, 0.75f);
                targetView.postDelayed(new RippleRemoveTask(footer, bounds), 1000);
            }
            // Any running animation on the target is cancelled so the 300 ms overshoot to 1.05
            // starts from its current scale. A ScaleRestoreListener holding the footer and view is
            // attached to it.
            targetView.animate().cancel();
            targetView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(300).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setListener(new ScaleRestoreListener(footer, targetView)).start();
        }
    }
}
