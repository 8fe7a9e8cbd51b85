/*
 * A ListView that, after drawing its children as usual, draws each view in mOverlayViews on top of
 * them at that view's top position. A static helper builds a 300 ms animator that shifts a view's
 * top down by expandHeight and its bottom by tiltHeight. Focus is cleared from a child before the
 * list removes it.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandingListView extends ListView {
    public interface AnimationListener {
    }

    public boolean animating = false;
    public List<View> mOverlayViews = new ArrayList();
    public int[] positions;
    public AnimationListener listener = null;
    public boolean animationEnabled = true;

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }


    /**
     * Both edges start from the view's current bounds. For example, top 100, bottom 200,
     * expandHeight 50 and tiltHeight 20 give top 100→150 and bottom 200→220, with fractional
     * heights cut to whole pixels.
     */
    public static Animator createExpandAnimator(final ExpandingListView listView, final View view, float expandHeight, float tiltHeight) {
        int from = view.getTop();
        int to = from + ((int) expandHeight);
        int bottom = view.getBottom();

        PropertyValuesHolder topValues = PropertyValuesHolder.ofInt("top", new int[]{from, to});
        PropertyValuesHolder bottomValues = PropertyValuesHolder.ofInt("bottom", new int[]{bottom, ((int) (((float) bottom) + tiltHeight))});
        Animator transitionAnimation = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{topValues, bottomValues});
        transitionAnimation.setDuration(300);
        return transitionAnimation;
    }




    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.mOverlayViews.size() != 0) {
            for (View overlayView : this.mOverlayViews) {
                // Only the vertical offset is applied, so each overlay is drawn at the list's left
                // edge. Translating back afterwards makes the next overlay start from the list's
                // own origin.
                canvas.translate(0.0f, (float) overlayView.getTop());
                overlayView.draw(canvas);
                canvas.translate(0.0f, (float) (-overlayView.getTop()));
            }
        }
    }

    @Override
    public void onViewRemoved(View view) {
        // Focus is dropped while the child is still attached, before the base class handles the
        // removal.
        clearChildFocus(view);
        super.onViewRemoved(view);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

}
