/*
 * Picasso image callback for the loyalty card editor: both outcomes hide the window progress, and
 * only a failed load shows the confirm button.
 */
package app.screens;

import android.view.View;

import com.squareup.picasso.Callback;

public class RetryCallback implements Callback {

   public final EditLoyaltyCardFragment owner;

   public RetryCallback(EditLoyaltyCardFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onSuccess() {
      owner.windowProgress.setVisibility(View.GONE);
   }

   @Override
   public void onError() {
      owner.windowProgress.setVisibility(View.GONE);
      owner.confirmButton.setVisibility(View.VISIBLE);
   }
}
