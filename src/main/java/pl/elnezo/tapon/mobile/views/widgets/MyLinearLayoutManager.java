/*
 * Horizontal, non-reversed LinearLayoutManager with its own measurement. With no adapter items, it
 * measures to the exact spec sizes or to zero. Otherwise it measures the item at position 0 with
 * unconstrained specs.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    protected MyLinearLayoutManager() {
        super(null, HORIZONTAL, false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // Counts adapter items, not attached child views.
        int childCount = getItemCount();
        if (childCount <= 0) {
            int height = 0;
            // With getItemCount() at zero or less, each side takes the spec size only when exact and 0
            // otherwise.
            int width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : 0;
            if (heightMode == View.MeasureSpec.EXACTLY) {
                height = heightSize;
            }
            setMeasuredDimension(width, height);
            return;
        }
        // With mode UNSPECIFIED the first item is measured unconstrained apart from padding.
        int unspecifiedWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int unspecifiedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Gets a view for adapter position 0 from the recycler, reused or newly created.
        View child = recycler.getViewForPosition(0);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // getChildMeasureSpec subtracts the padding and combines the result with the item's
        // LayoutParams. A fixed size becomes EXACTLY at that size, while MATCH_PARENT or
        // WRAP_CONTENT under an UNSPECIFIED parent stays UNSPECIFIED.
        child.measure(ViewGroup.getChildMeasureSpec(unspecifiedWidthSpec, getPaddingRight() + getPaddingLeft(), layoutParams.width), ViewGroup.getChildMeasureSpec(unspecifiedHeightSpec, getPaddingBottom() + getPaddingTop(), layoutParams.height));
        int measuredWidth = child.getMeasuredWidth();
        throw null;
    }
}
