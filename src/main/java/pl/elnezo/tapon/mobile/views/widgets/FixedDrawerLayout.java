/*
 * A DrawerLayout whose touch interception returns false, so the drawer does not take the event,
 * whenever the base implementation throws.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.drawerlayout.widget.DrawerLayout;

public class FixedDrawerLayout extends DrawerLayout {
    public FixedDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable t) {
            return false;
        }
    }
}
