/*
 * Lets the user drag the second child left to uncover the first child behind it.
 * onInterceptTouchEvent takes a gesture from the children once the finger moves horizontally past
 * twice the system touch slop. onTouchEvent then moves the front child and, on release, settles it
 * fully open or closed with a 200 ms animation. onLayout recomputes how far it may go from the
 * back child's width and restores the front child's position from mIsExpanded.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import app.ui.SwipeActionListener;

public class SwipeLayout extends RelativeLayout {

    public float touchStartX;
    /**
     * Width of child 0 and so the farthest child 1 may slide left; refreshed on every layout.
     */
    public int maxOffset;
    public boolean swiping;
    public boolean mIsExpanded;
    public SwipeActionsListener mActionsListener;

    public int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop() * 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!this.isEnabled() || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once swiping, the offset is taken from the resting place: closed rests at 0, open at
            // -maxOffset. With maxOffset 200, an open row dragged right by 50 gives -150, and a
            // closed row dragged left by 300 is clamped to -200.
            float dx = event.getX() - touchStartX;
            if (!swiping) {
                if (Math.abs(dx) > touchSlop) {
                    swiping = true;
                }
            } else {
                float x = mIsExpanded ? dx - maxOffset : dx;

                x = Math.max(-maxOffset, Math.min(x, 0));

                getChildAt(1).setTranslationX(x);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // Halfway rule: with maxOffset 200 the threshold is -100, so a release at -80 closes
            // the row and one at -120 opens it.
            if (getChildAt(1).getTranslationX() > -maxOffset / 2) {
                getChildAt(1).animate().x(0).setDuration(200).start();
                mIsExpanded = false;
                if (mActionsListener != null) {
                    // The listener must be a SwipeActionListener or this cast throws; the delete
                    // icon is clickable only while the row is open.
                    SwipeActionListener swipeActionListener = (SwipeActionListener) mActionsListener;
                    swipeActionListener.item.isSynced = false;
                    swipeActionListener.listener.deleteIcon.setClickable(false);
                }
            } else {
                getChildAt(1).animate().x(-maxOffset).setDuration(200).start();
                mIsExpanded = true;
                if (mActionsListener != null) {
                    SwipeActionListener swipeActionListener = (SwipeActionListener) mActionsListener;
                    swipeActionListener.item.isSynced = true;
                    swipeActionListener.listener.deleteIcon.setClickable(true);
                }
            }
        }
        // The down is always taken so the moves that follow arrive here; later events report
        // whether a swipe is in progress.
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!this.isEnabled() || getChildCount() < 2) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The sign does not matter here: a drag either way past the slop steals the gesture,
            // and setting swiping lets the first move reaching onTouchEvent already shift the
            // child.
            float dx = touchStartX - event.getX();
            if (Math.abs(dx) > touchSlop) {
                swiping = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(getChildCount() > 0) {
            maxOffset = getChildAt(0).getWidth();
        }
        if(getChildCount() >= 2) {
            if (mIsExpanded) {
                getChildAt(1).setX(-maxOffset);
            } else {
                getChildAt(1).setX(0);
            }
        }
    }

    /**
     * Applies without animation: requestLayout leads to onLayout, which places child 1 for the new
     * state.
     */
    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
        requestLayout();
    }

    public void setOnActionsListener(SwipeActionsListener listener) {
        mActionsListener = listener;
    }

    public interface SwipeActionsListener {

    }
}
