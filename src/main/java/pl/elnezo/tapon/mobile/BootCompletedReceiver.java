/*
 * Starts the fast access panel service after the device boots, but only when a user is logged in
 * and that user's profile has the panel enabled.
 */
package pl.elnezo.tapon.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.camera.UserSession;
import app.model.UserProfile;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The PendingResult from goAsync is finished at the end of this branch, whether or not
            // the service was started.
            final PendingResult pendingResult = goAsync();
            if (UserSession.getInstance(context).isLoggedIn()) {
                UserProfile user = UserSession.getInstance(context).getUserProfile();
                if (user != null && user.isFastAccessPanelEnabled()) {
                    MainActivity.startService(context, FastAccessPanelService.class, true);
                }
            }
            pendingResult.finish();
        }
    }
}
