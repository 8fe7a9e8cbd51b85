/*
 * Checks the two switches of ConfigurableScrollView under Robolectric. An 800 px tall scroll view
 * holds a 3000 px spacer and a 100 px focusable field, so there is room to scroll. A drag must
 * leave scrollY at 0 while scrolling is off and move it once scrolling is on. Focusing the field
 * must not scroll while scroll-to-child-after-focus is off, and must scroll with it and the
 * immediate option on. settle() runs the main looper for 500 ms after each step, so layout and
 * posted scroll work are done before each assert.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A screen switches scrolling off while another view takes the gestures (the zoomed receipt image), and
 * switches off scrolling to a focused field where the form keeps its position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurableScrollViewTest {

    @Test
    public void switchedOffItNeitherFollowsTheFingerNorJumpsToTheFocusedField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurableScrollView scroll = new ConfigurableScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The spacer puts the field at y 3000 to 3100, well below the 800 px viewport, so focusing
        // it can only show it by scrolling.
        content.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3000));
        View field = new View(activity);
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        content.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        scroll.addView(content);
        // A fixed 800 px height against about 3100 px of content leaves up to 2300 px to scroll.
        activity.setContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        settle();

        scroll.setScrollingEnabled(false);
        // Moving the finger up from y 600 to y 100 (500 px) would scroll the content down if
        // scrolling were on.
        drag(scroll, 600, 100);
        assertEquals(0, scroll.getScrollY());
        scroll.setScrollingEnabled(true);
        drag(scroll, 600, 100);
        assertTrue(scroll.getScrollY() > 0);

        // Back to the top, so a scrollY above 0 after focusing can only come from the focus
        // handling.
        scroll.scrollTo(0, 0);
        scroll.setScrollToChildAfterFocus(false);
        field.requestFocus();
        settle();
        assertEquals(0, scroll.getScrollY());
        field.clearFocus();
        scroll.setScrollToChildAfterFocus(true);
        scroll.setScrollToChildAfterFocusImmediately(true);
        field.requestFocus();
        settle();
        assertTrue(scroll.getScrollY() > 0);
    }

    /**
     * Sends ACTION_DOWN at fromY, then ten ACTION_MOVE events 10 ms apart in equal steps, then
     * ACTION_UP. For 600 to 100 the moves fall at 550, 500 and so on down to 100, like a finger
     * moving rather than a single jump.
     */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Float arithmetic, so for i = 1 the point is 600 + (-500) * 1 / 10 = 550 with no
            // integer truncation.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        // Lets any fling started by the up event run out before the caller reads scrollY.
        settle();
    }

    private static void settle() {
        // Advances the paused main looper's clock by 500 ms and runs the tasks and frames that
        // come due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
