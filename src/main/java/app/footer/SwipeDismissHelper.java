/*
 * Turns a container into a dismissible banner that starts hidden and gets a confetti layer on top
 * of its background when it has one. Its touch listener feeds a GestureDetector. A tap calls the
 * optional clickListener and slides the view out to the left, and a horizontal left fling also
 * slides it out. A mostly vertical fling moves the container down or up while fading it. Each
 * dismissal path calls cancelHide and ends in an animator callback that sets the container to
 * GONE.
 */
package app.footer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.widget.ConfettiDrawable;

public class SwipeDismissHelper {
    public ViewGroup container;
    /**
     * Movement in pixels that a finger may make before a touch counts as a drag rather than a tap.
     */
    public float touchSlop;
    /**
     * Base y for vertical flings, whose targets are startY plus or minus the container width.
     */
    public float startY;
    /**
     * Cleared on each gesture's down event, set when a fling dismisses the view, and returned from
     * onFling.
     */
    public boolean swipedAway = false;
    public Handler handler = new Handler();
    /**
     * Removed from handler on every ACTION_DOWN and in cancelHide, so a pending run is dropped
     * once the banner is touched or dismissed.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            slideOut();
        }
    };
    /**
     * Called at most once per tap; cancelHide sets it to null, so it must be set again after any
     * dismissal.
     */
    public View.OnClickListener clickListener;
    public boolean animating;

    public SwipeDismissHelper(ViewGroup c) {
        this.container = c;
        container.setVisibility(View.GONE);

        container.setOnTouchListener(new SwipeTouchListener(container.getContext()));

        touchSlop = ViewConfiguration.getTouchSlop();
        // A container without a background gets no confetti layer; otherwise the existing
        // background stays underneath as the first layer.
        if (c.getBackground() != null) {
            Drawable d[] = new Drawable[]{
                    c.getBackground(),
                    new ConfettiDrawable(5, 5365249L, 0.0F)
            };
            c.setBackground(new LayerDrawable(d));
        }
    }

    public class SwipeTouchListener implements View.OnTouchListener {
        public GestureDetector gestureDetector;
        /**
         * Becomes true once the finger leaves the slop square around the down point, and is
         * cleared on up and cancel.
         */
        public boolean moved;
        public float downY;
        public float downX;

        public SwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    swipedAway = false;
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A left fling needs an x speed below -100 and more than three times the y
                    // speed. For example, vx -600 and vy 150 passes because 600 > 450.
                    if (velocityX < -100 && Math.abs(velocityX) > Math.abs(velocityY) * 3) {
                        SwipeDismissHelper.this.slideOut();
                        swipedAway = true;
                    } else if (Math.abs(velocityX) * 3 < Math.abs(velocityY)) {
                        if (velocityY > 100) {
                            // x snaps back to 0 while y moves by the container's width, not its
                            // height.
                            container.animate().x(0).y(startY + container.getWidth()).alpha(0).setDuration(300)
                                    .setListener(new FlingDownEndListener(SwipeDismissHelper.this)).start();
                            SwipeDismissHelper.this.cancelHide();
                            swipedAway = true;
                        } else if (velocityY < -100) {
                            container.animate().x(0).y(startY - container.getWidth()).alpha(0).setDuration(300)
                                    .setListener(new FlingUpEndListener(SwipeDismissHelper.this)).start();
                            SwipeDismissHelper.this.cancelHide();
                            swipedAway = true;
                        }
                    }
                    return swipedAway;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event reaches the detector first, so on release a fling is handled before the
            // tap check below.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (!moved) {
                        float dist = event.getX() - downX;
                        float distY = event.getY() - downY;
                        if (Math.abs(dist) > touchSlop || Math.abs(distY) > touchSlop) {
                            moved = true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A release without movement counts as a tap: the click listener gets the
                    // container, then the container slides out.
                    if (!moved) {
                        if (SwipeDismissHelper.this.clickListener != null)
                            SwipeDismissHelper.this.clickListener.onClick(container);
                        SwipeDismissHelper.this.slideOut();
                    }
                    moved = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    moved = false;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // Removing the pending hide on every down stops an automatic slide-out from
                    // starting while the banner is being touched.
                    handler.removeCallbacks(hideRunnable);
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
            }
            // The listener always consumes the event, so the following move and up events keep
            // coming to it.
            return true;
        }
    }

    public void slideOut() {
        // Moves the container one full width to the left while fading it to 0 over 300 ms, then
        // sets it to GONE.
        container.animate().x(-container.getWidth()).alpha(0.0f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        container.setVisibility(View.GONE);
                    }
                }).start();
        // cancelHide runs as soon as the slide starts, not when it ends.
        cancelHide();
    }

    public final void cancelHide() {
        handler.removeCallbacks(hideRunnable);
        // Because the listener is cleared, a later tap before a new one is set only slides the
        // banner out.
        clickListener = null;
    }
}
