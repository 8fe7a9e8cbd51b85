/*
 * Receives Firebase Cloud Messaging data messages and turns each one that has text into a system
 * notification and an in-app local broadcast. It also keeps the server updated with the device's
 * registration token. The text and an optional "custom" JSON payload become a notification.
 * Tapping it opens MainActivity, and dismissing it goes to NotificationDismissedReceiver; both use
 * a notification id counter kept in shared preferences. Messages with a nonzero tapon id are also
 * recorded in a small persisted map from that id to the notification id. Token work flows from
 * onNewToken or fetchRegistrationToken through TokenResultListener to SetRegistrationTask, and
 * ClearRegistrationTask makes the same server call with no token to unregister.
 */
package pl.elnezo.tapon.mobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.camera.LongComparator;
import app.camera.NotificationMapStore;
import app.camera.UserSession;
import app.json.MapUtils;
import app.model.TapOnMessage;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.ApiResult;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapOnFirebaseMessagingService extends FirebaseMessagingService {

    public static final int defaultFlags = 0;

    public TapOnFirebaseMessagingService() {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        // Only messages carrying a non-empty data map are handled; anything else shows nothing.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            if(data != null) {
                String dataJson = data.toString();
            }

            String message = null;

            // The "message" key wins; the notification body is used only when it is absent.
            message = remoteMessage.getData().get("message");

            if(message == null && remoteMessage.getNotification() != null)
                message = remoteMessage.getNotification().getBody();

            String custom = remoteMessage.getData().get("custom");

            // Starts from an empty TapOnMessage, so a missing or unparsable "custom" value still
            // gives a message whose toJson can be attached to the intents below.
            TapOnMessage tapOnMessage = new TapOnMessage(null);
            if(custom != null)
            {
                try {
                    tapOnMessage = new TapOnMessage(new JSONObject(custom));
                } catch (JSONException e) {
                }
            }

            // Nothing is shown for null or empty text, even if a custom payload was parsed.
            if (!TextUtils.isEmpty(message)) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if(notificationManager != null) {

                    // Channels exist only from API 26 on. The default channel is created the first
                    // time it is found missing, and later messages reuse it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        NotificationChannel notificationChannel = null;
                        try {
                            notificationChannel = notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id));
                        } catch (Exception e) {
                        }

                        if (notificationChannel == null) {
                            try {

                                NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                                        getString(R.string.app_name),
                                        NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(channel);

                            } catch (Exception e) {
                            }
                        }
                    }

                    // The id is a counter persisted in PrefsFile that starts from a default of 1
                    // and is incremented before use, so the first notification gets id 2, the next
                    // 3, and so on.
                    int notificationId = 1;
                    SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
                    if(prefs != null)
                        notificationId = prefs.getInt("notificationId", 1);

                    notificationId++;

                    prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
                    if(prefs != null)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("notificationId", notificationId);
                        // commit writes synchronously, so the next message reads the incremented
                        // value rather than a stale one.
                        editor.commit();
                    }

                    Uri pageUri = new Uri.Builder()
                            .scheme("tapon")
                            .authority("show")
                            .appendQueryParameter("notification",String.valueOf(notificationId))
                            .build();

                    Intent pageIntent = new Intent(this, MainActivity.class);
                    pageIntent.setData(pageUri);
                    pageIntent.putExtra("notificationAction", tapOnMessage.toJson().toString());
                    pageIntent.setAction(Intent.ACTION_MAIN);
                    pageIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,pageIntent,PendingIntent.FLAG_UPDATE_CURRENT);


                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_white_24dp);
                    notificationBuilder.setColor(ResourcesCompat.getColor(this.getResources(), R.color.medium_aquamarine, null));
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(message);
                    notificationBuilder.setStyle(style);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentText(message);
                    Intent dismissedIntent = new Intent(this, NotificationDismissedReceiver.class);
                    dismissedIntent.putExtra("pl.elnezo.tapon.mobile.notificationid", notificationId);

                    // Using the notification id as the request code gives each notification its
                    // own delete PendingIntent, carrying its own id extra.
                    PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId,dismissedIntent, 0);
                    notificationBuilder.setDeleteIntent(deleteIntent);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    // A taponMessageId of 0 means the payload carried no server message id, so
                    // nothing is recorded in the map.
                    if(tapOnMessage.taponMessageId != 0)
                    {

                        long notId = notificationId;
                        long messageId = tapOnMessage.taponMessageId;
                        HashMap<Long, Long> notifications = NotificationMapStore.loadNotificationMap(this, true);
                        // Before the new entry is added, only the two entries whose notification
                        // ids come last in LongComparator order are kept. For example, with three
                        // stored entries removeCount is 1, so one is dropped, and after the put
                        // the map holds three again.
                        if(notifications.size() >= 2)
                        {
                            ArrayList<Long> sorted = new ArrayList<>();
                            sorted.addAll(notifications.values());

                            Collections.sort(sorted, new LongComparator());

                            int keepCount = 2;
                            int removeCount = Math.max(0, notifications.size() - keepCount);

                            for(int i=0; i<removeCount; i++)
                            {
                                // Breaking right after remove leaves the loop before the entry-set
                                // iterator is used again, which avoids a
                                // ConcurrentModificationException.
                                for(Map.Entry<Long, Long> entry: notifications.entrySet())
                                {
                                    if(entry.getValue().equals(sorted.get(i)))
                                    {
                                        notifications.remove(entry.getKey());
                                        break;
                                    }
                                }
                            }
                        }

                        // Keyed by server message id, so a repeated id replaces its earlier
                        // notification id rather than adding a second entry.
                        notifications.put(messageId, notId);
                        NotificationMapStore.saveNotificationMap(this, notifications, true);
                    }

                    // This broadcast lets a running screen show the same text in-app, with the
                    // action JSON and the notification id it needs to match the system
                    // notification.
                    LocalBroadcastManager localBroadcasts = LocalBroadcastManager.getInstance(this);
                    Intent intent = new Intent("pl.elnezo.tapon.mobile.notificationpopup").putExtra("notificationMessage", message);
                    intent.putExtra("notificationAction", tapOnMessage.toJson().toString());
                    intent.putExtra("notificationId", notificationId);

                    localBroadcasts.sendBroadcast(intent);
                }
            }
        }

        if(remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
        }

    }

    /**
     * Called on the main thread once ClearRegistrationTask finishes, unless the task was
     * cancelled.
     */
    public interface CompletionCallback
    {
        void onDone();
    }

    /**
     * Unregisters the device by calling updateRegistrationId with a null token, which selects the
     * unset endpoint. The call is made only while the user is logged in.
     */
    public static class ClearRegistrationTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * The context is held weakly so a pending task does not keep an Activity alive; if it has
         * been collected, the work is skipped.
         */
        public WeakReference<Context> contextReference;
        public CompletionCallback callback;

        public ClearRegistrationTask(Context context, CompletionCallback callback)
        {
            this.contextReference = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... voids) {

            Context context = contextReference.get();
            if(context != null)
            {
                String registrationId = null;

                if(UserSession.getInstance(context).isLoggedIn())
                    updateRegistrationId(context, registrationId);

            }

            return null;
        }

        @Override
        public void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);

            // Dropping the callback on cancel means onDone never fires for a cancelled task.
            this.callback = null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if(this.callback != null)
                this.callback.onDone();
            // Clearing the callback after the call makes onDone fire at most once.
            this.callback = null;
        }
    }

    /**
     * Sends the token passed to execute, read as the first vararg, to the server while the user is
     * logged in.
     */
    public static class SetRegistrationTask extends AsyncTask<String, Void, Void>
    {
        public WeakReference<Context> contextReference;

        public SetRegistrationTask(Context context)
        {
            this.contextReference = new WeakReference<>(context);
        }

        @Override
        public Void doInBackground(String... registrationIds) {

            Context context = contextReference.get();
            if(context != null)
            {
                String registrationId = registrationIds[0];

                if(UserSession.getInstance(context).isLoggedIn())
                    updateRegistrationId(context, registrationId);

            }

            return null;
        }
    }

    /**
     * Makes a blocking request through ApiClient, so its callers here run it from doInBackground.
     * A non-empty token goes to setAndroidRegistrationId; a null or empty one calls
     * unsetAndroidRegistrationId instead.
     */
    public static void updateRegistrationId(Context context, String registrationId)
    {

        ApiResult apiResult = null;
        if(TextUtils.isEmpty(registrationId) == false) {
            ApiClient apiClient = new ApiClient(context, null);
            HashMap<String, String> parameters = MapUtils.singletonMap("androidRegistrationId", registrationId);
            apiResult = apiClient.request(new ApiRequest("Account/Social/Google/setAndroidRegistrationId", parameters, null, null));
        }
        else {
            ApiClient apiClient = new ApiClient(context, null);
            apiResult = apiClient.request(new ApiRequest("Account/Social/Google/unsetAndroidRegistrationId", null, null, null));
        }

        if(apiResult.success == false || apiResult.error != null)
        {
            if(apiResult.error != null)
            {
                String s = apiResult.error.getMessage();
            }

            return;
        }

    }

    /**
     * A marker type with no methods; TokenResultListener casts it to ContextTokenCallback to reach
     * the context.
     */
    public interface TokenCallback
    {
    }

    // Carries the context the fetched token is registered for
    static class ContextTokenCallback implements TokenCallback
    {
        final Context context;

        ContextTokenCallback(Context context)
        {
            this.context = context;
        }
    }

    /**
     * Asks Firebase for the current token asynchronously and hands the result to
     * TokenResultListener. Nothing happens for a logged-out user, and the listener checks login
     * again because the session can change before the task completes.
     */
    public static void fetchRegistrationToken(final Context context)
    {
        if(UserSession.getInstance(context).isLoggedIn() == false)
            return;

        TokenCallback tokenCallback = new ContextTokenCallback(context);
        Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();

        tokenTask.addOnCompleteListener(new TokenResultListener(tokenCallback));


    }

    /**
     * The token argument is not used directly: fetchRegistrationToken reads the current token from
     * FirebaseMessaging, and only when a user is logged in.
     */
    @Override
    public void onNewToken(String token) {
        fetchRegistrationToken(this);


    }
}
