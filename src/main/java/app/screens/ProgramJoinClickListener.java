/*
 * Dialog button listener for joining a program from AddReceiptWindow. It closes the dialog, then
 * opens EnterPeselWindow if the user's telephone is confirmed, or PhoneConfirmFragment otherwise.
 * Nothing opens when the host has no main activity.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;

import app.model.UserProfile;

public class ProgramJoinClickListener implements DialogInterface.OnClickListener {
  public final AddReceiptWindow host;

  public ProgramJoinClickListener(AddReceiptWindow host) {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    BaseLocationFragment fragment = host;
    if (fragment.getMainActivity() != null) {
      UserProfile profile = fragment.getMainActivity().session.getUserProfile();
      // Without a profile, an empty phone string is passed on, and the user is sent to phone
      // confirmation.
      String phone = profile != null ? profile.telephone : "";
      BaseLocationFragment next;
      if (profile != null && profile.hasConfirmedTelephone) {
        next = new EnterPeselWindow();
        next.setArguments(new Bundle());
      } else {
        next = new PhoneConfirmFragment();
        Bundle args = new Bundle();
        // The action string and current phone let the confirmation screen know it is part of
        // joining the program.
        args.putString("action", "actionJoinProgram");
        args.putString("currentUserPhone", phone);
        next.setArguments(args);
      }
      fragment.getMainActivity().showWindow(next, true);
    }
  }
}
