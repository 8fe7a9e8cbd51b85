/*
 * Handles the server response for loading a user profile's activities list. Each callback first
 * ends the pending activities load on the owning UserProfileFragment2, and all but the retry check
 * then refresh its activities fragment. A result served from cache sets the owner's
 * activitiesFirstPage flag, so a later onFinished reloads the list instead of appending.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ServerRequestCallback extends OwnedResponseHandler {

    public ServerRequestCallback(UserProfileFragment2 outer, BaseLocationFragment activity) {
        super(activity);
        this.owner = outer;
    }

    public final UserProfileFragment2 owner;

    @Override
    public boolean shouldRetry(Exception e) {
        UserProfileFragment2.finishActivitiesLoad(owner);
        OverlayCallbacks activitiesFragment = owner.getActivitiesFragment();
        if (activitiesFragment != null) {
            ((UserHistoryFragment) activitiesFragment).onHide();
        }
        int code = getErrorCode(e);
        int error = EnumTables.toZeroBased(code);
        if ((Object) this instanceof RetryableError) {
            return true;
        }
        return false;
    }

    @Override
    public void onProgress(int percent) {
        UserProfileFragment2.finishActivitiesLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getActivitiesFragment());
    }

    @Override
    public void onResult(ApiResult response) {
        UserProfileFragment2.finishActivitiesLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getActivitiesFragment());
        // A null response still ends the load and refreshes, but appends nothing.
        if (response != null) {
            if (response.fromCache) {
                owner.activitiesFirstPage = true;
            }
            UserProfileFragment2.appendActivities(owner, response.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        UserProfileFragment2.finishActivitiesLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getActivitiesFragment());
        // A set activitiesFirstPage flag, such as one raised by a cached onResult, triggers a full
        // reload instead of appending this page.
        if (owner.activitiesFirstPage) {
            owner.reloadActivities(false);
        } else {
            UserProfileFragment2.appendActivities(owner, response.getJsonArray());
        }
    }
}
