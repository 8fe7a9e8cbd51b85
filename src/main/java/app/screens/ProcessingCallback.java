/*
 * Handles one page of the profits list for UserProfileFragment2. Each callback first ends the
 * loading state through finishProfitsLoad. onResult, onFinished and onProgress then refresh the
 * profits fragment, while shouldRetry hides it. onResult appends any delivered array, and a cached
 * result also sets profitsFirstPage. onFinished appends only while that flag is false; otherwise
 * it calls reloadProfits(false). For example, once a cached page has set the flag, a later
 * onFinished reloads the profits instead of appending the same data again.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProcessingCallback extends OwnedResponseHandler {
    public final UserProfileFragment2 owner;

    public ProcessingCallback(UserProfileFragment2 fragment, BaseLocationFragment parentFragment) {
        super(parentFragment);
        this.owner = fragment;
    }

    @Override
    public void onResult(final ApiResult result) {
        UserProfileFragment2.finishProfitsLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getProfitsFragment());

        if (result != null) {
            if (result.fromCache) {
                // The flag is only ever set here, never cleared; it decides the branch taken in
                // onFinished.
                owner.profitsFirstPage = true;
            }
            UserProfileFragment2.appendProfits(owner, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(final ApiResult result) {
        UserProfileFragment2.finishProfitsLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getProfitsFragment());

        if (owner.profitsFirstPage) {
            owner.reloadProfits(false);
        } else {
            UserProfileFragment2.appendProfits(owner, result.getJsonArray());
        }
    }

    @Override
    public void onProgress(int progressItem) {
        UserProfileFragment2.finishProfitsLoad(owner);
        UserProfileFragment2.refreshFragment(owner, owner.getProfitsFragment());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        UserProfileFragment2.finishProfitsLoad(owner);
        final StatusesFragment fragment = owner.getProfitsFragment();
        if (fragment != null) {
            // onHide is called here instead of the refresh used by the other callbacks; a null
            // fragment is skipped.
            fragment.onHide();
        }

        final int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode)) {
            case 1:
                break;
        }
        if ((Object) this instanceof NearbyPlacesCallback) {
            return true;
        }
        return false;
    }
}
