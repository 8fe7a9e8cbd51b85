/*
 * Handles the outcome of a LoginFragment request. A failure or a progress callback resets the
 * login flag, signs out of Facebook, re-enables the controls and hides progress, and completion
 * moves on to the next step.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListRefreshCallback extends OwnedResponseHandler
{
    public final LoginFragment fragment;

    public ListRefreshCallback(LoginFragment fragment, BaseLocationFragment uiContainer)
    {
        super(uiContainer);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldRetry(Exception error)
    {
        fragment.loginInProgress = false;

        LoginFragment.logOutFacebook(fragment);

        // A session-expired error leaves the session in place and any other error clears it, while
        // onProgress clears it unconditionally.
        if (!isSessionExpired(error)) {
            fragment.getMainActivity().session.clear();
        }

        fragment.setControlsEnabled(true);
        LoginFragment.hideProgress(fragment);

        // No retry unless this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int unitsCompleted)
    {
        fragment.loginInProgress = false;

        LoginFragment.logOutFacebook(fragment);

        fragment.getMainActivity().session.clear();
        fragment.setControlsEnabled(true);
        LoginFragment.hideProgress(fragment);
    }

    @Override
    public void onFinished(ApiResult result)
    {
        LoginFragment.hideProgress(fragment);
        fragment.loginInProgress = false;

        SuccessFragment.openNextStep(fragment.getMainActivity());
    }

}
