/*
 * When run, loads the target fragment's folder history, but only if its host is a MainActivity
 * that is not paused; otherwise the run does nothing.
 */
package app.screens;

public class DeferredRunnable implements Runnable {
    public final ReceiptsFolderDetailsFragment target;

    @Override
    public void run() {
        if (target.getMainActivity() != null && !target.getMainActivity().paused) {
            ReceiptsFolderDetailsFragment.loadFolderHistory(target);
        }
    }

    public DeferredRunnable(final ReceiptsFolderDetailsFragment target) {
        this.target = target;
    }
}
