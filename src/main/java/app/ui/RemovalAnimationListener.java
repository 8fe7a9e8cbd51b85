/*
 * Completes a row's removal in a list of Company items. Once the slide ends, it resets the row,
 * records where the other visible rows sit, removes the item and registers a pre-draw listener so
 * the rows can move into their new layout.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import app.model.Company;

public class RemovalAnimationListener extends AnimatorListenerAdapter {
    public final CompaniesAdapter adapter;

    public final View view;
    public final ListView listView;

    public RemovalAnimationListener(
            final CompaniesAdapter adapterOuter,
            final View view,
            final ListView listView) {
        super();
        adapter = adapterOuter;
        this.view = view;
        this.listView = listView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        view.animate().setListener(null);
        // Posted so that the reset and removal run after the animator's end callback has returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setX(0);
                // Clearing transient state lets the list recycle this row again.
                ViewCompat.setHasTransientState(view, false);

                // remember where the other rows are so they can be animated into their new places
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (child != view) {
                        // Child i maps to adapter position firstVisiblePosition + i; for example,
                        // with first visible position 5, child 2 is item 7.
                        long itemId = adapter.getItemId(firstVisiblePosition + i);
                        adapter.positionsById.put(itemId, child.getTop());
                    }
                }
                int position = listView.getPositionForView(view);
                if (position >= 0 && position < adapter.getCount()) {
                    adapter.removeItem((Company) adapter.getItem(position));
                    ViewTreeObserver observer = listView.getViewTreeObserver();
                    observer.addOnPreDrawListener(new ListPreDrawListener(adapter, observer, listView));
                } else {
                    adapter.positionsById.clear();
                    listView.setEnabled(true);
                    adapter.processPendingRemovals(listView);
                }
            }
        });
    }
}
