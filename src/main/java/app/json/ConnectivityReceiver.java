/*
 * Reacts to connectivity broadcasts for the main activity. It sorts the active network into none,
 * Wi-Fi or mobile. When a network is present, it schedules the activity's resume-refresh task,
 * cancels its pause-refresh task, may hide the notify bar and calls onUserHidden on the current
 * window. When there is no usable network, it cancels periodic refresh. The handler works through
 * shared activity state: its handler, notify bar, current window and the paused and transition
 * flags.
 */
package app.json;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.views.actionbar.NotifyBarHelper;

import app.net.NetworkReceiver;
import app.screens.BaseLocationFragment;

public class ConnectivityReceiver extends NetworkReceiver
{
    public final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Broadcasts without extras are dropped before any network lookup.
        if (intent == null || intent.getExtras() == null)
        {
            return;
        }

        // A null manager leaves type at 0, so it is treated like having no connection.
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 0 - brak połączenia, 1 - Wi-Fi, 2 - sieć komórkowa
        int type = 0;
        final NetworkInfo networkInfo;

        if (manager != null)
        {
            networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null)
            {
                // Any network type other than Wi-Fi or mobile, such as ethernet, also maps to 0
                // and so counts as disconnected.
                type = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ?
                        1 : (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ?
                        2 : 0;
            }
        }

        final boolean wifi = (type == 1);
        final boolean mobile = (type == 2);
        final String action = intent.getAction();

        // While the activity is paused, connectivity changes are ignored entirely, so refresh is
        // neither resumed nor cancelled until a later broadcast.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !activity.paused)
        {
            // Resume is posted 1000 ms later, while the pending pause task is removed right away,
            // so a pause queued just before reconnection cannot stop the refresh.
            if (wifi || mobile)
            {
                // Wznowienie odświeżania po przywróceniu połączenia
                activity.handler.postDelayed(activity.resumeRefresh, 1000L);

                // Usunięcie zadania wstrzymania odświeżania
                activity.handler.removeCallbacks(activity.pauseRefresh);

                // Ukrycie paska powiadomień, jeśli ma ustawioną flagę 0x1000
                final NotifyBarHelper notifyBar = activity.notifyBar;

                // Only a message whose id has bit 0x1000 set is hidden. For example, 0x1001 is
                // hidden, while 0x0001 stays on screen.
                if ((notifyBar.messageId & 0x1000) > 0)
                {
                    notifyBar.hide();
                }

                final BaseLocationFragment topmost = activity.currentWindow;

                // The window is notified only when no transition is pending, it was not just
                // restored, its view exists and it reports no action bar support.
                if (topmost != null && !activity.transitionPending && !activity.windowRestored && topmost.viewCreated && !topmost.supportsActionBar())
                {
                    activity.currentWindow.onUserHidden();
                }
            }
            else if (type == 0)
            {
                // Reached when there is no active network or its type is neither Wi-Fi nor mobile.
                activity.cancelPeriodicRefresh();
            }
        }
    }
}
