package app.screens;

import api.request.ApiRequests;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handler for likeButton request response
 */
public class PromotionLikeCallback extends OwnedResponseHandler {
    public final PromotionDetailsFragment fragment;

    public PromotionLikeCallback(PromotionDetailsFragment f, BaseLocationFragment owner) {
        super(owner);
        this.fragment = f;
    }

    @Override
    public void onFinished(ApiResult res) {
        // Re-enables the like button, then refetches the promotion so its state reflects the like;
        // PromotionLoadCallback receives that response.
        fragment.likeButton.setEnabled(true);

        fragment.getMainActivity().requestQueue.executeAsync(
                ApiRequests.getPromotion(fragment.promotionId, 5),
                new PromotionLoadCallback(fragment, fragment));
    }

    @Override
    public void onProgress(int progress) {
        fragment.likeButton.setEnabled(true);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        // Declines a retry; the button is re-enabled on every path so it cannot stay disabled.
        fragment.likeButton.setEnabled(true);
        return false;
    }
}
