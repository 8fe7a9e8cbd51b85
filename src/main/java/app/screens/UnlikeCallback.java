/*
 * Response handler for the request that removes a company from the user's places, updating the
 * like button it was given. Failure and progress put back the filled like icon. Completion shows
 * the stroke icon, schedules a CallbackClearTask 600 ms later on the owner's handler, and shows a
 * removal toast.
 */
package app.screens;

import android.widget.ImageView;
import android.widget.Toast;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

/**
 * Handles removing a company from the places list. Every path resets likeInProgress and stops the
 * button animation before changing its icon.
 */
public class UnlikeCallback extends OwnedResponseHandler {

    public final CompanyProfileFragment owner;
    public final ImageView likeButton;

    public UnlikeCallback(CompanyProfileFragment owner, BaseLocationFragment fragment, ImageView likeButton) {
        super(fragment);
        this.owner = owner;
        this.likeButton = likeButton;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        owner.likeInProgress = false;
        CompanyProfileFragment.stopAnimation(owner, likeButton);
        // Failure restores the filled icon, the same one onProgress sets.
        likeButton.setImageResource(R.drawable.ic_like_white_36dp);

        int errorCode = getErrorCode(exception);

        switch (EnumTables.toZeroBased(errorCode)) {

        }

        // Returns true only when this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int progress) {
        owner.likeInProgress = false;
        CompanyProfileFragment.stopAnimation(owner, likeButton);
        likeButton.setImageResource(R.drawable.ic_like_white_36dp);
    }

    @Override
    public void onFinished(ApiResult result) {
        owner.likeInProgress = false;
        CompanyProfileFragment.stopAnimation(owner, likeButton);
        likeButton.setImageResource(R.drawable.ic_like_stroke_36dp);

        // The task is stored in the owner's retryRunnable field as well as being posted, so the
        // pending task can be reached through the owner.
        Runnable runnable = owner.retryRunnable = new CallbackClearTask(owner);
        owner.handler.postDelayed(runnable, 600);
        
        Toast.makeText(owner.getMainActivity(), owner.getString(R.string.window_company_profile_removed_from_places), Toast.LENGTH_SHORT).show();
    }
}
