package pl.elnezo.tapon.mobile.views.widgets.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import pl.elnezo.tapon.mobile.R;

import java.util.ArrayList;

/**
 * Horizontal list: lays out one row per adapter item from left to right in a horizontal scroll
 * view, and rebuilds the rows whenever the adapter's data changes. Rows of the same view type are
 * handed back to the adapter for reuse.
 */
public class HListView extends HorizontalScrollView {

    public ListAdapter adapter;
    public LinearLayout rowsLayout;
    public DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(rowsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public final void populate() {
        ArrayList<View> previous = new ArrayList<>();
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            previous.add(rowsLayout.getChildAt(i));
        }
        rowsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView = null;
            // The row shown at this position before is reused when its view type still matches.
            if (i < previous.size() && previous.get(i).getTag(R.id.hListViewRowType) != null
                    && (Integer) previous.get(i).getTag(R.id.hListViewRowType) == adapter.getItemViewType(i)) {
                convertView = previous.get(i);
            }
            View row = adapter.getView(i, convertView, rowsLayout);
            row.setTag(R.id.hListViewRowType, adapter.getItemViewType(i));
            rowsLayout.addView(row);
        }
    }
}
