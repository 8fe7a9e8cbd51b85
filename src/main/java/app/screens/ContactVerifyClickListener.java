/*
 * Routes a registration contact chosen in a dialog to its verification screen and then closes the
 * dialog. An e-mail address opens the e-mail completion fragment, and any other string opens the
 * code entry fragment as a phone number.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;

public class ContactVerifyClickListener implements DialogInterface.OnClickListener {
    private final RegistrationWindow owner;
    private final String contact;

    public ContactVerifyClickListener(RegistrationWindow owner, String contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        BaseLocationFragment fragment;
        Bundle arguments;
        // an e-mail address gets the e-mail verification, anything else is treated as a phone number
        if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
            fragment = new CompleteRegistrationEmailFragment();
            arguments = new Bundle();
            arguments.putString("email", contact);
            // The e-mail screen gets steps set to false, while the phone path below sets
            // stepsNumber 2 and currentStep 1.
            arguments.putBoolean("steps", false);
        } else {
            fragment = new RegistrationCodeFragment();
            arguments = new Bundle();
            arguments.putString("phoneNumber", contact);
            arguments.putInt("stepsNumber", 2);
            arguments.putInt("currentStep", 1);
        }
        // Both branches fill a fresh Bundle, so the arguments are attached before the window is
        // shown.
        fragment.setArguments(arguments);
        owner.getMainActivity().showWindow(fragment, true);
        dialogInterface.dismiss();
    }

}
