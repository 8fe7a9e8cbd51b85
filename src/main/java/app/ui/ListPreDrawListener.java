/*
 * Runs once, just before the next draw after a list change, and slides each visible row from its
 * old spot to its new one. For rows with no recorded spot it slides them in by one row height.
 * When the first animation ends it processes the adapter's pending removals and enables the list
 * again.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

public class ListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  public final CompaniesAdapter adapter;
  public final ViewTreeObserver observer;
  public final ListView listView;

  public ListPreDrawListener(CompaniesAdapter adapter, ViewTreeObserver observer, ListView listView) {
    this.adapter = adapter;
    this.observer = observer;
    this.listView = listView;
  }

  @Override public boolean onPreDraw() {
    // Removes itself at once, so the animation setup runs for one frame only.
    observer.removeOnPreDrawListener(this);

    int firstVisiblePosition = listView.getFirstVisiblePosition();
    // only the first animated child gets the end listener
    boolean first = true;
    for (int i = 0; i < listView.getChildCount(); ++i) {
      final View child = listView.getChildAt(i);
      // adapter.positionsById maps an item id to the row's top offset before the change. A missing
      // entry means the row was not on screen before.
      long itemId = adapter.getItemId(firstVisiblePosition + i);
      Integer position = adapter.positionsById.get(itemId);
      final int top = child.getTop();
      if (position != null) {
        if (position != top) {
          // For example, a row that was at top 300 and is now at 200 gets delta 100: it starts
          // 100px lower and slides up to its new place.
          int delta = position - top;

          child.setTranslationY(delta);
          child.animate().setDuration(600).translationY(0);
          // Clears any listener left on this view's animator by an earlier run, so only the row
          // chosen below triggers the end callback.
          child.animate().setListener(null);
          if (first) {
            child.animate().setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // Posts the cleanup, so the removals and re-enabling happen after the animation
                // frame has finished.
                child.post(new Runnable() {
                  @Override public void run() {
                    adapter.processPendingRemovals(listView);
                    listView.setEnabled(true);
                  }
                });
              }
            });
            first = false;
          }
        }
      } else {
        // A new row starts one row height plus one divider away: above its place when it is the
        // first child, below when it is a later one. For example, with height 50 and divider 2 it
        // starts 52px away.
        int delta = child.getHeight() + listView.getDividerHeight();
        int startPosition = top + (i > 0 ? delta : -delta);
        delta = Integer.valueOf(startPosition) - top;

        child.setTranslationY(delta);
        child.animate().setDuration(600).translationY(0);
        child.animate().setListener(null);
        if (first) {
          child.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              child.post(new Runnable() {
                @Override public void run() {
                  adapter.processPendingRemovals(listView);
                  listView.setEnabled(true);
                }
              });
            }
          });
          first = false;
        }
      }
    }
    // Clears the recorded offsets, so the next change starts from a fresh snapshot.
    adapter.positionsById.clear();
    return true;
  }

}
