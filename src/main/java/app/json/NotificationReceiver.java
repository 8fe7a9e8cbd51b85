/*
 * Shows an in-app notification from a broadcast while the user is logged in and the activity is
 * not paused. It then refetches account information. Broadcasts that arrive while paused or logged
 * out, or that have an empty message, do nothing.
 */
package app.json;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import pl.elnezo.tapon.mobile.MainActivity;

import app.model.TapOnMessage;

public class NotificationReceiver extends BroadcastReceiver
{
	public final MainActivity activity;

    public NotificationReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
        if (activity.session.isLoggedIn() && !activity.paused)
        {
            final String customText = intent.getStringExtra("notificationMessage");

            // The message text is required. The action JSON and id are read only after this check
            // passes.
            if (!TextUtils.isEmpty(customText))
            {
                final TapOnMessage message = TapOnMessage.fromJsonString(intent.getStringExtra("notificationAction"));
                // A missing id defaults to 0.
                final int userPointId = intent.getIntExtra("notificationId", 0);

                activity.showNotification(customText, 16385, message, userPointId);
                // Account data is refetched after each shown notification, with null passed as the
                // argument.
                activity.fetchAccountInformation(null);
            }
        }
	}
}
