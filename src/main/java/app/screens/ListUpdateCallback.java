/*
 * Response handler for loading closed shopping goals into ShoppingGoalsFragment2. Each of its four
 * callbacks first calls finishClosedLoad. A non-null intermediate result sets closedCompact when
 * it came from cache and passes the JSON array and the item list to onClosedGoalsLoaded. The final
 * result does the same hand-off unless closedCompact is set, in which case it calls
 * reloadAll(false).
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListUpdateCallback extends OwnedResponseHandler {
    public final ArrayList items;
    public final ShoppingGoalsFragment2 fragment;

    public ListUpdateCallback(ShoppingGoalsFragment2 fragment, BaseLocationFragment owner, ArrayList items) {
        super(owner);
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onResult(ApiResult result) {
        ShoppingGoalsFragment2.finishClosedLoad(this.fragment);
        if (result != null) {
            if (result.fromCache) {
                this.fragment.closedCompact = true;
            }
            ShoppingGoalsFragment2.onClosedGoalsLoaded(this.fragment, result.getJsonArray(), this.items);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingGoalsFragment2.finishClosedLoad(this.fragment);
        ShoppingGoalsFragment2 fragment = this.fragment;
        // Once closedCompact is set, for example by an earlier cached result, the final answer
        // triggers a full reload instead of passing its array on.
        if (fragment.closedCompact) {
            fragment.reloadAll(false);
        } else {
            ShoppingGoalsFragment2.onClosedGoalsLoaded(fragment, result.getJsonArray(), this.items);
        }
    }

    @Override
    public void onProgress(int progress) {
        ShoppingGoalsFragment2.finishClosedLoad(this.fragment);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingGoalsFragment2.finishClosedLoad(this.fragment);
        int errorCode = getErrorCode(error);
        int mapped = EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
