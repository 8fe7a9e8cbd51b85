/*
 * Click listener for a promotion's like button. It disables the button, then sends a request
 * through the main activity's queue with promotionId and a flag opposite to the current
 * isFavourite. The response goes to a PromotionLikeCallback.
 */
package app.screens;

import android.view.View;

import api.request.ApiRequests;

public class ToggleClickListener implements View.OnClickListener
{
    public final PromotionDetailsFragment owner;

    public ToggleClickListener(PromotionDetailsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.likeButton.setEnabled(false);
        if (owner.promotion.isFavourite)
        {
            owner.getMainActivity().requestQueue.executeAsync(
                    ApiRequests.getAccountInformation(owner.promotionId, false),
                    new PromotionLikeCallback(owner, owner));
        }
        else
        {
            owner.getMainActivity().requestQueue.executeAsync(
                    ApiRequests.getAccountInformation(owner.promotionId, true),
                    new PromotionLikeCallback(owner, owner));
        }
    }
}
