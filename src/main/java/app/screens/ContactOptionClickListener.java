/*
 * Handles a choice in a dialog that lists a user's contact values. A value shaped like an email
 * opens the email registration-completion screen. Any other value opens the code-entry screen for
 * a phone number. The new screen is shown before the dialog is closed.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;

public class ContactOptionClickListener implements android.content.DialogInterface.OnClickListener {
    public final String contactValue;

    public ContactOptionClickListener(ResetPasswordWindow dialogOwner, String contactValue)
    {
        this.contactValue = contactValue;
        this.dialogOwner = dialogOwner;
    }

    public final ResetPasswordWindow dialogOwner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String contact = contactValue;
        // Android's EMAIL_ADDRESS pattern must match the whole string. A value that does not
        // match, including an empty one, goes down the phone branch.
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(contact).matches();
        BaseLocationFragment fragment;
        Bundle args;
        if (isEmail) {
            fragment = new CompleteRegistrationEmailFragment();
            args = new Bundle();
            args.putString("email", contact);
            args.putBoolean("steps", false);
        } else {
            fragment = new RegistrationCodeFragment();
            args = new Bundle();
            args.putString("phoneNumber", contact);
            // The phone flow is shown as step 1 of 2, while the email flow turns its step display
            // off.
            args.putInt("stepsNumber", 2);
            args.putInt("currentStep", 1);
        }
        fragment.setArguments(args);
        dialogOwner.getMainActivity().showWindow(fragment, true);
        dialog.dismiss();
    }
}
