/*
 * Runs a deferred like or unlike of the company shown in a CompanyProfileFragment. If the activity
 * is gone or paused, or the fragment's hideRunnable was already cleared, no request is sent: the
 * like flag is reset, the icon animation stops and the icon is set for the `liked` value.
 * Otherwise markCompanyAsFavourite is queued with `liked`, and the reply goes to LikeCallback or
 * UnlikeCallback. Both branches end by clearing hideRunnable.
 */
package app.screens;

import android.widget.ImageView;

import api.request.ApiRequests;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.R;

public class LikeToggleTask implements Runnable {
    public final boolean liked;
    public final ImageView likeIcon;
    public final CompanyProfileFragment owner;

    public LikeToggleTask(CompanyProfileFragment fragment, boolean liked, ImageView icon) {
        this.owner = fragment;
        this.liked = liked;
        likeIcon = icon;
    }

    @Override
    public void run() {
        // A null hideRunnable means the pending task was already consumed or dropped, so this run
        // does nothing on the network.
        if (owner.getMainActivity() == null || owner.getMainActivity().paused || owner.hideRunnable == null) {
            owner.likeInProgress = false;

            CompanyProfileFragment.stopAnimation(owner, likeIcon);
            likeIcon.setImageResource(liked ? R.drawable.ic_like_white_36dp : R.drawable.ic_like_stroke_36dp);
        } else {
            if (liked) {
                ApiRequest request = ApiRequests.markCompanyAsFavourite(owner.company.id, true);
                owner.getMainActivity().requestQueue.executeAsync(request, new LikeCallback(owner, owner, likeIcon));
            } else {
                ApiRequest request = ApiRequests.markCompanyAsFavourite(owner.company.id, false);
                owner.getMainActivity().requestQueue.executeAsync(request, new UnlikeCallback(owner, owner, likeIcon));
            }
        }

        // After this, a second run of the same task takes the first branch and sends nothing.
        owner.hideRunnable = null;
    }
}
