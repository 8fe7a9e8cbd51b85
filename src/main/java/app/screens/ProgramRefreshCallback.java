/*
 * Delivers expense data to a ReceiptsArchiveFragment. Every callback first ends the load through
 * finishExpensesLoad, and results are then parsed with the silent and showPresenceProgress flags
 * given at construction. The exception is a cached result, which marks the page as large so that
 * the final result triggers a full reload instead of being parsed.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProgramRefreshCallback extends OwnedResponseHandler
{
    public final ReceiptsArchiveFragment fragment;
    public final boolean silent;
    public final boolean showPresenceProgress;

    public ProgramRefreshCallback(ReceiptsArchiveFragment fragment,
                                  BaseLocationFragment uiContainer,
                                  boolean silent, boolean showPresenceProgress)
    {
        super(uiContainer);
        this.fragment = fragment;
        this.silent = silent;
        this.showPresenceProgress = showPresenceProgress;
    }

    @Override
    public boolean shouldRetry(Exception error)
    {
        // Errors and progress end the load with false, while results pass silent.
        ReceiptsArchiveFragment.finishExpensesLoad(fragment, false);

        switch (EnumTables.toZeroBased(getErrorCode(error))) {

        }

        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int unitsCompleted)
    {
        ReceiptsArchiveFragment.finishExpensesLoad(fragment, false);
    }

    @Override
    public void onResult(ApiResult result)
    {
        ReceiptsArchiveFragment.finishExpensesLoad(fragment, silent);
        // A null result only ends the load.
        if (result == null) {
            return;
        }

        // expensesLargePage is set here but never cleared in this class, so it stays true for
        // later callbacks on the same fragment.
        if (result.fromCache) {
            fragment.expensesLargePage = true;
        }

        ReceiptsArchiveFragment.parseExpenses(fragment, result.getJsonArray(), showPresenceProgress, silent);
    }

    @Override
    public void onFinished(ApiResult result)
    {
        ReceiptsArchiveFragment.finishExpensesLoad(fragment, silent);

        // After a cached result the final data is not parsed, and reloadAll(false) runs instead.
        if (fragment.expensesLargePage) {
            fragment.reloadAll(false);
        } else {
            ReceiptsArchiveFragment.parseExpenses(fragment, result.getJsonArray(), showPresenceProgress, silent);
        }

    }
}
