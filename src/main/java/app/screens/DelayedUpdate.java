package app.screens;

/**
 * Applies a pending search query
 */
public class DelayedUpdate implements Runnable {

    public final ReceiptsSearchWindow owner;
    public final String token;
    public final boolean refreshFlag;

    /**
     * Constructor
     * @param owner owner window
     * @param token search token
     * @param refreshFlag should clear results
     */
    public DelayedUpdate(ReceiptsSearchWindow owner, String token, boolean refreshFlag) {
        this.owner = owner;
        this.token = token;
        this.refreshFlag = refreshFlag;
    }

    @Override
    public void run() {
        // pending search
        owner.pendingSearch = null;
        // The pending marker is cleared first so another search can be scheduled. Passing true
        // asks for the query to be submitted.
        owner.searchView.setQuery(token, true);
        if (refreshFlag) {
            // Results are cleared after the query is set, and only when refreshFlag is true.
            owner.clearResults();
        }
    }
}
