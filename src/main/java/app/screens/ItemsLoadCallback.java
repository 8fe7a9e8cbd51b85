/*
 * Feeds the result of a goals request back into its ShoppingGoalsFragment2. Every callback first
 * calls finishActiveLoad. The parsed goals then either replace the closed list, through
 * resetClosed followed by loadClosedPage, or are added to the active goals. A result served from
 * cache sets activeCompact on the loader, so onFinished reloads everything instead of parsing its
 * own result.
 */
package app.screens;

import java.util.ArrayList;

import org.json.JSONArray;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.SavingsGoal;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles one goals load. `refresh` chooses between replacing the goals and appending to them, and
 * `append` is passed through to loadClosedPage.
 */
public class ItemsLoadCallback extends OwnedResponseHandler {
    public final boolean append;
    public final boolean refresh;
    public final ShoppingGoalsFragment2 loader;

    @Override
    public boolean shouldRetry(Exception ex) {
        // Ends the active load with refresh passed as false, before the retry decision.
        ShoppingGoalsFragment2.finishActiveLoad(this.loader, false);
        int errorType = getErrorCode(ex);
        int errorCase = EnumTables.toZeroBased(errorType);
        // Retry depends only on whether this handler is itself a RetryableError, not on the
        // exception.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult result) {
        ShoppingGoalsFragment2.finishActiveLoad(this.loader, this.refresh);
        if (result != null) {
            // Setting activeCompact here makes a later onFinished call reloadAll instead of
            // reparsing.
            if (result.fromCache) {
                this.loader.activeCompact = true;
            }
            ShoppingGoalsFragment2 loader = this.loader;
            JSONArray array = result.getJsonArray();
            ArrayList<SavingsGoal> goals = loader.parseGoals(array);
            if (this.refresh) {
                // On every refresh path, here and in onFinished, resetClosed runs before
                // loadClosedPage.
                loader.resetClosed();
                loader.loadClosedPage(this.append, goals);
            } else {
                loader.appendActiveGoals(goals);
            }
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingGoalsFragment2.finishActiveLoad(this.loader, this.refresh);
        // When the flag is true, whether set by onResult or earlier on the loader, this result is
        // skipped and the whole list reloads.
        if (this.loader.activeCompact) {
            this.loader.reloadAll(false);
            return;
        }
        ShoppingGoalsFragment2 loader = this.loader;
        JSONArray array = result.getJsonArray();
        ArrayList<SavingsGoal> goals = loader.parseGoals(array);
        if (this.refresh) {
            loader.resetClosed();
            loader.loadClosedPage(this.append, goals);
        } else {
            loader.appendActiveGoals(goals);
        }
    }

    @Override
    public void onProgress(int percent) {
        // Progress reports also end the active load, with refresh false.
        ShoppingGoalsFragment2.finishActiveLoad(this.loader, false);
    }

    public ItemsLoadCallback(ShoppingGoalsFragment2 loader, BaseLocationFragment fragment, boolean refresh, boolean append) {
        super(fragment);
        this.loader = loader;
        this.refresh = refresh;
        this.append = append;
    }
}
