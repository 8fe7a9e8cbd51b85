/*
 * Runnable posted by ScrollToPositionListener that moves the list selection to the listener's
 * stored position when the handler runs it.
 */
package app.screens;

import android.widget.AbsListView;

public class SetSelectionTask implements Runnable {
    public final AbsListView view;
    public final ScrollToPositionListener listener;

    public SetSelectionTask(ScrollToPositionListener listener, AbsListView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.setSelection(this.listener.position);
    }
}
