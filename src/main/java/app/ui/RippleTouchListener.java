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
        // Action 0 is ACTION_DOWN: the ripple starts at the touch point in the owner's tint. 3
        // (ACTION_CANCEL) and 1 (ACTION_UP) end it.
        if (event.getAction() == 0) {
            rippleHolder.itemBox.setRippleColor(owner.tintColor);
            rippleHolder.itemBox.startRipple(event.getX(), event.getY());
        } else if (event.getAction() == 3 || event.getAction() == 1) {
            rippleHolder.itemBox.fadeOutRipple();
        }
        // False leaves the event unconsumed, so the view's own click handling still runs.
        return false;
    }
}
