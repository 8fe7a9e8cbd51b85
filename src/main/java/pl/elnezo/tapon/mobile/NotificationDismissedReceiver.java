/*
 * Removes a dismissed notification's entry from the stored notification map. The id comes from the
 * intent's int extra, and the map is loaded, edited and saved back.
 */
package pl.elnezo.tapon.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import app.camera.NotificationMapStore;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean deleteKey = false;
        long key = 0;
        if (intent.getExtras() != null) {
            // getInt returns 0 when this extra is absent but other extras exist, so the entry
            // under key 0 is then removed.
            key = intent.getExtras().getInt("pl.elnezo.tapon.mobile.notificationid");
            deleteKey = true;
        }
        if (deleteKey && context != null) {
            HashMap<Long,Long> map = NotificationMapStore.loadNotificationMap(context, false);
            map.remove(key);
            NotificationMapStore.saveNotificationMap(context, map, false);
        }
    }
}
