/*
 * Handles the click that accepts the contacts policy. It clears the policy-required flag in the
 * private preferences file, then reports the permission as granted to the waiting callback.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class ContactsPolicyAcceptListener implements View.OnClickListener {
    public final ContactsPermissionHelper.PermissionCallback callback;
    public final ContactsPermissionHelper helper;

    public ContactsPolicyAcceptListener(ContactsPermissionHelper contactsPermissionHelper, ContactsPermissionHelper.PermissionCallback contactsCallback) {
        this.helper = contactsPermissionHelper;
        this.callback = contactsCallback;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = this.helper.activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();

        // Storing false marks the policy prompt as no longer required. apply writes
        // asynchronously, so onGranted runs without waiting for the disk.
        editor.putBoolean("mintAppContactsPolicyRequired", false);
        editor.apply();
        this.callback.onGranted();
    }
}
