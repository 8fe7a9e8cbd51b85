/*
 * Ends the owner's panel animation. The owner is marked expanded and no longer closing, its
 * content scroll is hidden, its bottom gradient is made fully opaque and its image is made
 * interactive.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class PanelAnimatorListener extends AnimatorListenerAdapter {

    public final ReceiptDetailsFragment owner;

    public PanelAnimatorListener(ReceiptDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        owner.isClosing = false;
        owner.isExpanded = true;

        owner.contentScroll.setVisibility(View.GONE);
        owner.bottomGradient.setAlpha(1f);
        owner.setImageInteractive(true);
    }
}
