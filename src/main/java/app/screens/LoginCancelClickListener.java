/*
 * Dismisses the dialog for whichever button is pressed; the login fragment handed to the
 * constructor is not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class LoginCancelClickListener implements DialogInterface.OnClickListener {
    public LoginCancelClickListener(LoginFragment loginFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
