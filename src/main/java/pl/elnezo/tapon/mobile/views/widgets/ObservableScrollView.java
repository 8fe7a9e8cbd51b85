/*
 * Extends ScrollView so registered callbacks can follow a gesture and so a drag that pulls past
 * the top can pass to an outer view group. A touch-down seen in onInterceptTouchEvent sets
 * touchDown and dragging. onScrollChanged then hands the new offset and both flags to every
 * callback, clears dragging and records the direction. ACTION_UP or ACTION_CANCEL in onTouchEvent
 * clears touchDown and reports that direction. The two scroll offsets survive view recreation
 * through SavedState.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.widget.PickerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that reports touch-down, scroll position and release direction to one PickerCallback
 * plus any added through addScrollListener. With none set it behaves as a plain ScrollView, and scrollY
 * and lastScrollY stop updating.
 */
public class ObservableScrollView extends ScrollView {

    public List<PickerCallback> callbackList;
    public PickerCallback scrollCallbacks;
    public MotionEvent lastMotionEvent;
    public ViewGroup touchInterceptionViewGroup;
    /**
     * Set once a parent view group has taken over the gesture, so later moves at the top return
     * false at once instead of offering the event again; cleared on ACTION_UP or ACTION_CANCEL.
     */
    public boolean interceptingTouch;

    public int scrollY;
    public int lastScrollY;
    public boolean dragging;
    public boolean touchDown;
    /**
     * Stays null until the first scroll change that alters the offset, so onTouchReleased can
     * receive null.
     */
    public ScrollDirection scrollState;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (hasNoCallbacks()) {
            return super.onInterceptTouchEvent(ev);
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown = true;
            // Cleared by the next onScrollChanged, so only the first scroll change after a
            // touch-down reports dragging as true.
            dragging = true;
            if (scrollCallbacks != null) {
                scrollCallbacks.onTouchDown();
            }

            if (callbackList != null) {
                for (int i = 0; i < callbackList.size(); i++) {
                    PickerCallback callbacks = callbackList.get(i);
                    callbacks.onTouchDown();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Adds new {@link PickerCallback} callback to scroll view event
     * hosting callback objects
     *
     * @param callbacks PickerCallbacks
     */
    public void addScrollListener(PickerCallback callbacks) {
        if (callbackList == null) {
            callbackList = new ArrayList<PickerCallback>();
        }

        callbackList.add(callbacks);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (hasNoCallbacks()) {
            return;
        }

        scrollY = t;
        // Captured before dragging is cleared below, so the single callback and each listed
        // callback all see the same flag values.
        boolean dragging = this.dragging;
        boolean touchDown = this.touchDown;

        if (scrollCallbacks != null) {
            scrollCallbacks.onScrollChanged(t, dragging, touchDown);
        }

        if (callbackList != null) {
            for (int i = 0; i < callbackList.size(); i++) {
                PickerCallback next = callbackList.get(i);
                next.onScrollChanged(t, dragging, touchDown);
            }
        }

        if (this.dragging) {
            this.dragging = false;
        }

        // A growing offset counts as UP and a shrinking one as DOWN, while an unchanged offset
        // keeps the previous direction; for example, with lastScrollY 40, t = 55 gives UP and t =
        // 30 gives DOWN.
        if (lastScrollY < t) scrollState = ScrollDirection.UP;
        else if (t < lastScrollY) scrollState = ScrollDirection.DOWN;

        lastScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hasNoCallbacks()) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // On the first move the event is compared with itself, so diffY is 0 and only the
                // current offset decides the test below.
                if (lastMotionEvent == null) {
                    lastMotionEvent = ev;
                }
                float diffY = ev.getY() - lastMotionEvent.getY();
                lastMotionEvent = MotionEvent.obtainNoHistory(ev);
                // True when the move would scroll above the top: with scrollY 0 and the finger 12
                // px lower than before, 0 - 12 = -12; with scrollY 5 and diffY 8 it is -3, which
                // also passes.
                if (getCurrentScrollY() - diffY <= 0) {
                    // Can't scroll anymore.

                    if (interceptingTouch) return false;

                    ViewGroup parent = touchInterceptionViewGroup;
                    if (parent == null) {
                        // Falls back to the direct parent, which the cast requires to be a
                        // ViewGroup.
                        parent = (ViewGroup) getParent();
                    }

                    float offsetX = 0;
                    float offsetY = 0;
                    // Sums each view's position minus its own scroll, up to the target parent, so
                    // the copied event is in the parent's coordinates; a view at top 100 with no
                    // scroll adds 100 to y.
                    for (View v = this; v != null && v != parent; v = (View) v.getParent()) {
                        offsetX += v.getLeft() - v.getScrollX();
                        offsetY += v.getTop() - v.getScrollY();
                    }
                    final MotionEvent copy = MotionEvent.obtainNoHistory(ev);
                    copy.offsetLocation(offsetX, offsetY);
                    // The parent's interception test is called directly. If it claims the move,
                    // the copy is turned into ACTION_DOWN and dispatched on a later message-loop
                    // pass, so the parent starts a fresh gesture at the current point.
                    if (parent.onInterceptTouchEvent(copy)) {
                        interceptingTouch = true;
                        copy.setAction(MotionEvent.ACTION_DOWN);
                        final ViewGroup interceptionGroup = parent;
                        // Hand the gesture over to the intercepting parent
                        post(new Runnable() {
                            @Override
                            public void run() {
                                interceptionGroup.dispatchTouchEvent(copy);
                            }
                        });
                        return false;
                    }
                }
                return super.onTouchEvent(ev);
            }
            // Has no break, so after the callbacks run the event still reaches ScrollView's own
            // handling below.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptingTouch = false;
                touchDown = false;
                ScrollDirection scrollState = this.scrollState;

                if (scrollCallbacks != null) {
                    scrollCallbacks.onTouchReleased(scrollState);
                }

                if (callbackList != null) {
                    for (int i = 0; i < callbackList.size(); i++) {
                        PickerCallback next = callbackList.get(i);
                        next.onTouchReleased(scrollState);
                    }
                }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Once addScrollListener has run, the list is never reset to null, so this stays false from
     * then on.
     */
    public final boolean hasNoCallbacks() {
        return (scrollCallbacks == null && callbackList == null);
    }

    public int getCurrentScrollY() {
        return scrollY;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState below; any other Parcelable throws
        // ClassCastException.
        SavedState ss = (SavedState) state;
        this.lastScrollY = ss.lastScrollY;
        this.scrollY = ss.scrollY;

        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.lastScrollY = this.lastScrollY;
        ss.scrollY = this.scrollY;
        return ss;
    }

    public void setScrollViewCallbacks(PickerCallback scrollViewCallbacks) {
        scrollCallbacks = scrollViewCallbacks;
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }

    public static class SavedState extends BaseSavedState {

        public int lastScrollY;
        public int scrollY;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.lastScrollY = in.readInt();
            this.scrollY = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The two ints follow the parent's data in the same order the Parcel constructor reads
            // them; changing one order without the other swaps or corrupts the restored values.
            super.writeToParcel(out, flags);
            out.writeInt(this.lastScrollY);
            out.writeInt(this.scrollY);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
