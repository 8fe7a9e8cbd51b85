package pl.elnezo.tapon.mobile.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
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
 * The footer of a paged list: open with the spinner while a page loads, open without it while more may come,
 * closed once the list has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollapsingProgressBarTest {

    @Test
    public void theFooterLoadsWaitsAndClosesWhenTheListEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        CollapsingProgressBar footer = new CollapsingProgressBar(activity, null);
        list.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // a state set before the first layout applies at once
        footer.hideProgress();
        assertEquals(View.INVISIBLE, footer.progressView.getVisibility());
        activity.setContentView(list);
        settle();
        int open = footer.getHeight();
        assertTrue(open > 0);

        footer.showProgress();
        settle();
        assertEquals(View.VISIBLE, footer.progressView.getVisibility());
        assertEquals(open, footer.getHeight());

        footer.hideProgress();
        settle();
        assertEquals(View.INVISIBLE, footer.progressView.getVisibility());
        assertEquals(open, footer.getHeight());

        footer.showProgress();
        settle();
        footer.collapse();
        // the spinner keeps running while the footer closes
        assertEquals(View.VISIBLE, footer.progressView.getVisibility());
        settle();
        assertEquals(0, footer.getHeight());
        assertEquals(View.INVISIBLE, footer.progressView.getVisibility());

        // a new search reopens it
        footer.showProgress();
        settle();
        assertEquals(open, footer.getHeight());
        assertEquals(View.VISIBLE, footer.progressView.getVisibility());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
