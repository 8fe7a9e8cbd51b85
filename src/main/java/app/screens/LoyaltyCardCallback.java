/*
 * Handles the response to adding a loyalty card. Every callback hides the window's small progress
 * indicator. An IOException returns false; other failures show their message on the value field
 * and return true. Success opens a SuccessFragment that describes the added card.
 */
package app.screens;

import android.os.Bundle;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class LoyaltyCardCallback extends OwnedResponseHandler {

   public final AddLoyaltyCardWindow window;

   public LoyaltyCardCallback(AddLoyaltyCardWindow window, BaseLocationFragment source) {
      super(source);
      this.window = window;
   }

   @Override
   public boolean shouldRetry(Exception ex) {
      AddLoyaltyCardWindow.hideSmallProgress(window);

      int errorCode = getErrorCode(ex);

      // This is checked before the message is shown, so network I/O errors leave the value field
      // unchanged.
      if (ex instanceof IOException) {
         return false;
      }

      EnumTables.toZeroBased(errorCode);
      window.setValueError(ex.getMessage());

      return true;
   }

   @Override
   public void onProgress(int messageResId) {
      AddLoyaltyCardWindow.hideSmallProgress(window);
   }

   @Override
   public void onFinished(ApiResult result) {
      AddLoyaltyCardWindow.hideSmallProgress(window);

      SuccessFragment fragment = new SuccessFragment();
      Bundle arguments = new Bundle();
      // The "action" key tells SuccessFragment which operation succeeded; "desc" and "extraDesc"
      // carry its texts.
      arguments.putString("action", "addLoyaltyCard");
      arguments.putString("desc", window.getString(R.string.window_add_loyalty_card_success));
      arguments.putString("extraDesc", window.getString(R.string.window_add_loyalty_card_extra_success));
      fragment.setArguments(arguments);

      // The window stack is popped to level 1 only when showWindow reports that the success screen
      // was shown.
      if (window.getMainActivity().showWindow(fragment, true)) {
         window.getMainActivity().popWindowsTo(1, true, true);
      }
   }
}
