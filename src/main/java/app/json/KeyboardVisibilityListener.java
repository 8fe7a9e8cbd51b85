/*
 * Global-layout listener that tracks the main activity's root layout. It records layout height
 * changes in contentOffset and tells the current window that the location was lost. It also
 * guesses keyboard visibility from how much of the root view the visible frame leaves uncovered.
 * When the keyboard appears, it stores that height, disables the drawer and calls onKeyboardShown.
 * When the keyboard goes away, it may re-enable the drawer and calls onKeyboardHidden.
 * lastVisibleHeight makes the keyboard logic run only when the visible height actually changes.
 */
package app.json;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

import app.screens.BaseLocationFragment;

import app.util.DimensionUtils;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener, NumericKeyboard.OnKeyboardVisibilityChangeListener
{
	public final MainActivity activity;
    /**
     * Minimum covered height, in pixels, that is taken to mean a keyboard is open.
     */
    public final int keyboardThreshold;
	/**
	 * Starts at 0, so the first layout with any visible height runs the keyboard branch.
	 */
	public int lastVisibleHeight;

    public KeyboardVisibilityListener(MainActivity activity)
    {
        this.activity = activity;
        this.keyboardThreshold = DimensionUtils.dpToPx(100);
        this.lastVisibleHeight = 0;
    }

	@Override
	public void onGlobalLayout()
	{
		// Pobranie zbioru współrzędnych, gdzie obecnie znajdują się krawędzie okna aplikacji
		final Rect frameRect = new Rect();
		final View mapsFragView = activity.rootLayout;
		mapsFragView.getWindowVisibleDisplayFrame(frameRect);
		
		final View rootView = mapsFragView.getRootView();
		final int rootHeight = rootView.getHeight();
		
		// Wysokość widoczna
		final int visibleHeight = frameRect.height();
		
		// Pobranie wysokości layoutu
		final int layoutHeight = mapsFragView.getHeight();
		// Root height minus visible frame height. For example, a root of 1920 with a frame from 0
		// to 1100 gives 820, which exceeds a 100 dp threshold of 300 px at density 3, so the
		// keyboard counts as shown.
		final int scrim = rootHeight - (frameRect.bottom - frameRect.top);
		
		// Reakcja na zmianę wysokości layoutu
        if (layoutHeight != activity.contentOffset)
        {
            // Zapisanie wysokości layoutu
            activity.contentOffset = layoutHeight;

            final BaseLocationFragment topmost = activity.currentWindow;

            // Windows whose view is not yet created or that are detached from the activity are
            // skipped.
            if (topmost != null && topmost.viewCreated && topmost.getMainActivity() != null)
            {
                activity.currentWindow.onLocationLost();
            }
        }

        // Repeated layout passes with an unchanged visible height fire no shown or hidden
        // callbacks.
        if (visibleHeight != lastVisibleHeight)
		{
            if (scrim > keyboardThreshold)
            {
                // Klawiatura prawdopodobnie jest widoczna
                activity.keyboardForced = true;

                // Wymuszenie wysokości zasłonięcia
                activity.drawerOffset = scrim;

                activity.setDrawerEnabled(false);
                final BaseLocationFragment topmost = activity.currentWindow;

                if (topmost != null && topmost.viewCreated && topmost.getMainActivity() != null)
                {
                    activity.currentWindow.onKeyboardShown(false);
                }
            }
            else
            {
                // Klawiatura prawdopodobnie jest niewidoczna
                activity.keyboardForced = false;
                final BaseLocationFragment topmost = activity.currentWindow;

                // The drawer comes back only for windows whose layout flags show the logo. Others
                // keep it disabled after the keyboard closes.
                if (topmost != null)
                {
                    if (topmost.layoutFlags.showLogo)
                    {
                        activity.setDrawerEnabled(true);
                    }

                    final BaseLocationFragment topW = activity.currentWindow;

                    if (topW.viewCreated && topW.getMainActivity() != null)
                    {
                        activity.currentWindow.onKeyboardHidden(false);
                    }
                }
            }

            final int flag = MainActivity.NO_FLAG;
            frameRect.toShortString();

            // Updated for both outcomes, so the next call compares against this pass.
            lastVisibleHeight = visibleHeight;
		}
	}
}
