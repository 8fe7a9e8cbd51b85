/*
 * Handles the result of a remove request made from a ShoppingGoalsFragment2. Each of the three
 * callbacks first reports the end of the removal through ShoppingGoalsFragment2.onRemoveFinished.
 * A finished result, or an error whose converted code matches one particular status, then triggers
 * owner.reloadAll(false).
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class OwnerCallback extends OwnedResponseHandler {

    public final ShoppingGoalsFragment2 owner;

    public OwnerCallback(ShoppingGoalsFragment2 owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingGoalsFragment2.onRemoveFinished(owner);
        // The raw error code goes through EnumTables.toZeroBased before the comparison, so 322 is
        // checked against the converted value, not the code the server sent.
        int status = EnumTables.toZeroBased(getErrorCode(exception));
        if (status == 322) {
            owner.reloadAll(false);
            return true;
        }
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingGoalsFragment2.onRemoveFinished(owner);
        owner.reloadAll(false);
    }

    @Override
    public void onProgress(int times) {
        ShoppingGoalsFragment2.onRemoveFinished(owner);
    }

}
