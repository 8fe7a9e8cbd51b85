/*
 * Deferred search step for PlacesSearchWindow. When run, it clears the window's pending
 * searchRunnable, puts the stored text into the search view with the flag true, and clears the
 * results when refresh was asked for.
 */
package app.screens;

public class DeferredShowRunnable implements Runnable {
    public final PlacesSearchWindow window;
    public final String message;
    public final boolean refresh;

    @Override
    public void run() {
        window.searchRunnable = null;
        window.searchView.setQuery(message, true);
        if (refresh)
            window.clearResults();
    }

    public DeferredShowRunnable(PlacesSearchWindow window, String message, boolean refresh) {
        this.window = window;
        this.message = message;
        this.refresh = refresh;
    }
}
