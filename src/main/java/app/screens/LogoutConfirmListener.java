/*
 * Logs the user out once the confirmation dialog is clicked. It first deletes local receipts,
 * cancels notifications, clears the request cache and the window back stack, and shows a progress
 * dialog. The session is cleared only in the completion callback of refreshNotifications, so it is
 * still present while that refresh runs. At that point, a paused activity is finished; otherwise
 * the session change is reported and the login chooser is shown.
 */
package app.screens;

import android.content.DialogInterface;

import app.camera.NotificationMapStore;
import app.camera.ReceiptFiles;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.TapOnFirebaseMessagingService;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsWindow settingsWindow;
    public final MainActivity mainActivity;

    public LogoutConfirmListener(SettingsWindow settingsWindow, MainActivity mainActivity) {
        this.settingsWindow = settingsWindow;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Any button of the dialog leads to logout; the button argument is not checked.
        dialog.dismiss();
        ReceiptFiles.deleteAllReceipts(mainActivity);
        NotificationMapStore.cancelAllNotifications(mainActivity);
        mainActivity.requestQueue.clearCache();
        mainActivity.backStack.clear();

        settingsWindow.showProgressDialog(settingsWindow.getString(R.string.window_settings_logout_in_progress));

        mainActivity.refreshNotifications(new TapOnFirebaseMessagingService.CompletionCallback() {
            @Override
            public void onDone() {
                SettingsWindow.dismissProgressDialog(settingsWindow);
                mainActivity.session.clear();
                // A paused activity is finished instead of having a window shown on it.
                if (mainActivity.paused) {
                    mainActivity.finish();
                } else {
                    mainActivity.onSessionChanged(false);
                    mainActivity.showWindow(new LoginChooserWindow(), true);
                }
            }
        });
    }
}
