/*
 * Picasso callback that hides a card's progress bar when its image load ends; on failure it also
 * makes the company name view visible on the card.
 */
package app.ui;

import android.view.View;
import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {

    public final LoyaltyCardsAdapter.CardViewHolder holder;

    /**
     * The outer adapter argument is not stored; only the view holder is kept.
     */
    public ImageLoadCallback(LoyaltyCardsAdapter outer, LoyaltyCardsAdapter.CardViewHolder holder) {
        this.holder = holder;
    }

    // image loaded successfully
    @Override
    public void onSuccess() {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        holder.progressBar.setVisibility(View.GONE);
        holder.companyNameView.setVisibility(View.VISIBLE);
    }
}
