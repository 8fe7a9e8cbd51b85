/*
 * Waits for a list to stop scrolling, then selects a fixed position. When the scroll state becomes
 * idle, it detaches itself and posts a SetSelectionTask that calls setSelection with the stored
 * position.
 */
package app.screens;

import android.os.Handler;
import android.widget.AbsListView;

public class ScrollToPositionListener implements AbsListView.OnScrollListener {
    public final int position;

    /**
     * The fragment argument is not kept; only the position is stored.
     */
    public ScrollToPositionListener(RegulationsFragment fragment, int position) {
        this.position = position;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Detaching first means later idle states post no further selection.
            absListView.setOnScrollListener((AbsListView.OnScrollListener) null);
            new Handler().post(new SetSelectionTask(this, absListView));
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
