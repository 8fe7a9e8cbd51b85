/*
 * Adds two things to ListView: a footer holding a CollapsingView with a 300 ms collapse, and, for
 * BaseAdapter adapters, a ListSnapshotAnimator that draws over the list. The controller is rebuilt
 * on each setAdapter call and used in dispatchDraw after the children have been drawn.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.widget.ListSnapshotAnimator;

public class ReorderListView extends ListView {

    public ListSnapshotAnimator reorderController;
    public CollapsingView collapsingView;

    public ReorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout footerContainer = new FrameLayout(getContext());
        collapsingView = new CollapsingView(getContext());
        collapsingView.setCollapseDuration(300);
        footerContainer.addView(collapsingView);
        // The footer is added in the constructor, so it exists before any adapter is set.
        addFooterView(footerContainer);

    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);

            if (reorderController != null) {
                // Snapshots are drawn after super.dispatchDraw, so they appear above the list's
                // children.
                reorderController.drawSnapshots(canvas);
            }
        } catch (Throwable e) {
            // Any Throwable during drawing is printed and swallowed, so one failed frame does not
            // propagate out of the draw pass.
            e.printStackTrace();
        }


    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof BaseAdapter) {
            reorderController = new ListSnapshotAnimator((BaseAdapter) adapter, this, collapsingView);
        } else {
            // Any other adapter, or null, drops the controller, so dispatchDraw then draws no
            // snapshots.
            reorderController = null;
        }
    }
}
