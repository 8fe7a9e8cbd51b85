package app.screens;

import android.view.View;

import app.image.ImageLoadCallback;

/**
 * Image load result for the loyalty card edit screen: progress is hidden either way, and the
 * confirm button appears only after an error.
 */
public class RetryCallback implements ImageLoadCallback {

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
