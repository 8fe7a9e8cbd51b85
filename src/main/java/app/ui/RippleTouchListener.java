/*
 * Drives the ripple effect on a shopping product row's itemBox from touch events.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class RippleTouchListener implements View.OnTouchListener {
    public final ShoppingProductAdapter.ProductViewHolder rippleHolder;
    public final ShoppingProductAdapter owner;

    public RippleTouchListener(ShoppingProductAdapter owner, ShoppingProductAdapter.ProductViewHolder rippleHolder) {
        this.owner = owner;
        this.rippleHolder = rippleHolder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN starts the ripple at the touch point in the owner's tint. ACTION_CANCEL and
        // ACTION_UP end it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The colour is read from the owner at each press, so a changed tintColor applies from
            // the next touch.
            rippleHolder.itemBox.setRippleColor(owner.tintColor);
            rippleHolder.itemBox.startRipple(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            rippleHolder.itemBox.fadeOutRipple();
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false;
    }
}
