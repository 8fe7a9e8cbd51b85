package app.screens;

/**
 * Deferred search. pendingSearch is cleared first so it no longer points at this run; the query is
 * then submitted, and results are optionally reset.
 */
public class DelayedPanelRunnable implements Runnable {
    public final String query;
    public final boolean clearResults;
    public final SpotlightSearchFragment fragment;

    public DelayedPanelRunnable(SpotlightSearchFragment fragment, String query, boolean clearResults) {
        this.fragment = fragment;
        this.query = query;
        this.clearResults = clearResults;
    }

    @Override
    public void run() {
        SpotlightSearchFragment fragment = this.fragment;
        fragment.pendingSearch = null;
        fragment.searchView.setQuery(this.query, true);
        if (this.clearResults) {
            this.fragment.resetResults(null);
        }
    }
}
