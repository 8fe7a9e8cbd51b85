/*
 * Turns a press on a contact dialog into the next registration screen. A contact that looks like
 * an email opens email registration completion; anything else is treated as a phone number and
 * opens code entry. The dialog is dismissed either way.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;

public class ContactDialogListener implements DialogInterface.OnClickListener {

   public final LoginFragment owner;
   public final String contact;

   public ContactDialogListener(LoginFragment owner, String contact) {
      this.owner = owner;
      this.contact = contact;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // With no activity (for example after the fragment was detached), no screen is opened, but
      // the dialog is still dismissed below.
      if (this.owner.getMainActivity() != null) {
         BaseLocationFragment fragment;
         Bundle arguments;

         // Android's EMAIL_ADDRESS pattern must match the whole string, so a value like "+48 600
         // 000 000" fails and takes the phone branch.
         if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
            fragment = new CompleteRegistrationEmailFragment();
            arguments = new Bundle();
            arguments.putString("email", contact);
            arguments.putBoolean("steps", false);
         } else {
            fragment = new RegistrationCodeFragment();
            arguments = new Bundle();
            arguments.putString("phoneNumber", contact);
            // Phone registration is shown as step 1 of a 2-step flow.
            arguments.putInt("stepsNumber", 2);
            arguments.putInt("currentStep", 1);
         }
         fragment.setArguments(arguments);
         this.owner.getMainActivity().showWindow(fragment, true);
      }
      // Kept outside the activity check so the dialog always closes.
      dialog.dismiss();
   }
}
