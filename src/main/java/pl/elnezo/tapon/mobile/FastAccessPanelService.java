/*
 * Foreground service that keeps a minimum-priority custom notification with shortcuts for close,
 * settings, receipts, QR card and the app. When the user's localizer state is 1 and Play services
 * are available, it also tracks location on its own handler thread. Each fix feeds an adaptive
 * scheme: accumulated distance and the gap since the previous fix move priorityLevel between 0 and
 * 2. A level change re-registers the request built by restartLocationRequest. Locations accepted
 * by LastLocationStore are posted to the server, and the notification is refreshed while the
 * service is in the foreground. A failed registration is retried with a doubling delay, and the
 * notification's close button stops the service.
 */
package pl.elnezo.tapon.mobile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.camera.LastLocationStore;
import app.camera.UserSession;

import app.model.TapOnUri;
import app.model.UserProfile;

import app.net.ApiClient;

import api.request.ApiRequests;

import com.google.android.gms.location.LocationServices;

public class FastAccessPanelService extends Service {

    /**
     * Shared by startForeground and the later notify calls, so a refresh replaces the panel
     * already shown instead of adding a second one.
     */
    private final static int NOTIFICATION_ID = 15728641;

    public LocationCallback locationCallback;
    /**
     * Delay before the next registration retry. updateRetryDelay resets it to 5000 ms on success
     * and doubles it on each failure, up to 900000 ms.
     */
    public int retryDelayMs = 5000;
    /**
     * Created in onCreate with a null second argument and used only to post location updates to
     * the server.
     */
    public ApiClient locationClient;
    public LocationRequest locationRequest = null;
    /**
     * Previous fix, used to measure the distance travelled and the time gap to the next fix.
     */
    public Location lastLocation;
    /**
     * Metres summed over successive fixes. It resets only once it exceeds 50, so small moves add
     * up across callbacks.
     */
    public double accumulatedDistance;
    /**
     * Selects one of the three request profiles in restartLocationRequest. The callback keeps it
     * between 0 and 2, and it starts at 2, the most frequent profile.
     */
    public int priorityLevel = 2;

    public String threadName = "FastAccessPanelService";
    public Handler handler;
    public Binder binder;
    /**
     * True after the last requestLocationUpdates call returned without throwing; updateRetryDelay
     * reads it.
     */
    public boolean locationActive;

    public NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        locationClient = new ApiClient(this, null);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult.getLastLocation() != null) {
                    Location location = locationResult.getLastLocation();
                    boolean priorityChange = false;
                    // A fix is outdated when more than 30000 ms passed since the previous one. On
                    // the first fix nothing is outdated and no distance is added.
                    boolean outdatedLocation = lastLocation != null &&
                            (location.getTime() - lastLocation.getTime()) > 30000L;
                    if (lastLocation != null) {
                        accumulatedDistance += lastLocation.distanceTo(location);
                    }
                    // Over 50 m the sum always resets, but the level moves only for outdated
                    // fixes. Example: at level 1, fixes 40 s apart totalling 60 m raise it to 2
                    // (30 s interval). At level 2, 20 m over 40 s lowers it to 1 (60 s interval).
                    if (accumulatedDistance > 50.0) {
                        accumulatedDistance = 0;
                        if (outdatedLocation && priorityLevel < 2) {
                            priorityLevel = Math.max(priorityLevel + 1, 0);
                            priorityChange = true;
                        }
                    } else {
                        if (outdatedLocation && priorityLevel > 0) {
                            priorityLevel = Math.max(priorityLevel - 1, 0);
                            priorityChange = true;
                        }
                    }
                    if (priorityChange) {
                        // The current registration is removed before restartLocationRequest
                        // registers the request for the new level; a failure to remove is ignored.
                        try {
                            LocationServices.getFusedLocationProviderClient(FastAccessPanelService.this)
                                    .removeLocationUpdates(locationCallback);
                        } catch (Exception e) {
                            // ignore
                        }
                        restartLocationRequest();
                    }
                    // Stored after the priority check, so the next callback measures distance and
                    // time from this fix.
                    lastLocation = location;
                    // Only a location that LastLocationStore accepts (it returns true) is sent to
                    // the server, and any exception from the upload call is swallowed.
                    if (LastLocationStore.updateLastLocation(FastAccessPanelService.this, location)) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        try {
                            if (locationClient != null) {
                                locationClient.executeAsync(ApiRequests.updateLocalization(longitude, latitude), null);
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                    // The notification is re-posted only while the system lists this service class
                    // as running in the foreground, so a fix does not post the panel when the
                    // service is not in the foreground.
                    ActivityManager activityManager =
                            (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    boolean foregroundService = false;
                    try {
                        if (activityManager != null) {
                            for (ActivityManager.RunningServiceInfo serviceInfo :
                                    activityManager.getRunningServices(Integer.MAX_VALUE)) {
                                if (FastAccessPanelService.this.getClass().getName().equals(serviceInfo.service.getClassName())
                                        && serviceInfo.foreground) {
                                    foregroundService = true;
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                    if (foregroundService) {
                        try {
                            notificationManager.notify(NOTIFICATION_ID, buildNotification());
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
            }
        };

        // Location callbacks and retry runnables run on this thread's looper. It must exist before
        // restartLocationRequest below uses the handler.
        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Assigned before location updates can start, because the callback uses it to refresh the
        // notification.
        notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        binder = new Binder();
        locationActive = false;

        UserProfile user = UserSession.getInstance(this).getUserProfile();
        // Tracking starts only for a profile whose localizerState is 1, and only when Play
        // services report SUCCESS. Otherwise the service shows the panel without tracking.
        if (user != null && user.localizerState != 3 &&
                user.localizerState == 1) {
            int resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            if (resultCode == ConnectionResult.SUCCESS) {
                restartLocationRequest();
            }
        }

        // From API 26 a notification needs a channel, so it is created here before startForeground
        // posts the first notification with this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.fast_access_panel_channel_name);
            String id = getString(R.string.fast_access_panel_channel_id);
            NotificationChannel channel =
                    new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Puts the service in the foreground with the panel, under the id that later notify calls
        // replace.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    /**
     * Registers locationRequest with the fused provider, delivering results on the handler
     * thread's looper. On success the retry delay returns to 5000 ms. On an exception the delay is
     * doubled first and then a retry is posted, so from the initial 5000 ms retries come after 10,
     * 20, 40 s and so on, capped at 15 minutes. Only an exception thrown by the call itself
     * reaches the catch.
     */
    public void startLocationUpdates() {
        try {
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(locationRequest, locationCallback, handler.getLooper());
            locationActive = true;
            updateRetryDelay();
        } catch (Exception e) {
            locationActive = false;
            updateRetryDelay();
            handler.postDelayed(retryRunnable, retryDelayMs);
        }
    }

    /**
     * Draws the drawable's bitmap into a new ARGB_8888 bitmap through an SRC_IN colour filter,
     * which keeps the icon's alpha shape and fills it with tintColor. That bitmap is then set on
     * the remote view. A drawable that is not a BitmapDrawable leaves the view untouched.
     */
    public final void tintImageView(RemoteViews views, int imageViewId, int drawableId, int tintColor) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

            Bitmap tintedBitmap =
                    Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tintedBitmap);
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(),
                            bitmap.getHeight()), paint);
            views.setImageViewBitmap(imageViewId, tintedBitmap);
        }
    }

    public final int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists from API 23; below that no extra flag is added.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public final Notification buildNotification() {
        // onStartCommand treats a start carrying the started_from_notification extra as the close
        // button. FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
        Intent actionIntent = new Intent(this, FastAccessPanelService.class);
        actionIntent.putExtra("started_from_notification", true);
        PendingIntent closeAction = PendingIntent.getService(this, 0, actionIntent,
                getPendingIntentFlags() |
                        PendingIntent.FLAG_UPDATE_CURRENT);
        actionIntent = new Intent(this, MainActivity.class);
        actionIntent.setAction(Intent.ACTION_VIEW);
        actionIntent.setData(TapOnUri.buildUri("SETTINGS_WINDOW"));
        // The activity PendingIntents all use request code 0 but differ in their data URI, or in
        // having no action and data. Each therefore resolves to its own PendingIntent.
        PendingIntent settingsAction = PendingIntent.getActivity(this, 0, actionIntent,
                getPendingIntentFlags());
        actionIntent = new Intent(this, MainActivity.class);
        actionIntent.setAction(Intent.ACTION_VIEW);
        actionIntent.setData(TapOnUri.buildUri("SCAN_BUDGET_RECEIPT_WINDOW"));
        PendingIntent receiptsAction = PendingIntent.getActivity(this, 0, actionIntent,
                getPendingIntentFlags());
        actionIntent = new Intent(this, MainActivity.class);
        actionIntent.setAction(Intent.ACTION_VIEW);
        actionIntent.setData(TapOnUri.buildUri("USER_QRCODE_WINDOW"));
        PendingIntent qrCodeAction = PendingIntent.getActivity(this, 0, actionIntent,
                getPendingIntentFlags());
        actionIntent = new Intent(this, MainActivity.class);
        // Opens MainActivity with no action or data.
        PendingIntent mintcloudAction = PendingIntent.getActivity(this, 0, actionIntent,
                getPendingIntentFlags());
        RemoteViews remoteSmallView =
                new RemoteViews(getPackageName(), R.layout.notification_mintcloud);
        remoteSmallView.setOnClickPendingIntent(R.id.closeView, closeAction);
        remoteSmallView.setOnClickPendingIntent(R.id.settingsView, settingsAction);
        remoteSmallView.setOnClickPendingIntent(R.id.receiptsView, receiptsAction);
        remoteSmallView.setOnClickPendingIntent(R.id.qrCodeView, qrCodeAction);
        remoteSmallView.setOnClickPendingIntent(R.id.mintcloudView, mintcloudAction);
        remoteSmallView.setViewVisibility(R.id.appNameView, View.GONE);
        // One ARGB tint shared by all five icons.
        int drawableColor = 0xcc424242;
        tintImageView(remoteSmallView, R.id.closeView, R.drawable.ic_clear_black_24dp, drawableColor);
        tintImageView(remoteSmallView, R.id.settingsView, R.drawable.ic_settings_black_36dp, drawableColor);
        tintImageView(remoteSmallView, R.id.receiptsView, R.drawable.ic_receipts_black_24dp, drawableColor);
        tintImageView(remoteSmallView, R.id.qrCodeView, R.drawable.ic_my_card_black_24dp, drawableColor);
        tintImageView(remoteSmallView, R.id.mintcloudView, R.drawable.ic_notification_white_24dp, drawableColor);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(
                this, getString(R.string.fast_access_panel_channel_id));
        // The same RemoteViews serves as the legacy, collapsed and expanded content, so the panel
        // looks the same in every state.
        noBuilder.setContent(remoteSmallView);
        noBuilder.setCustomContentView(remoteSmallView);
        noBuilder.setCustomBigContentView(remoteSmallView);
        // Minimum priority matches the IMPORTANCE_MIN channel used from API 26.
        noBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        noBuilder.setSmallIcon(R.drawable.ic_notification_white_24dp);
        return noBuilder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The close button passes the callback to removeLocationUpdates, stops the service and asks not to be
        // recreated. Any other start is sticky.
        if (intent != null && intent.getBooleanExtra("started_from_notification", false)) {
            try {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            } catch (Exception e) {
                // ignore
            }
            stopSelf();
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a plain Binder with no methods of its own.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending retries are cleared first so that no retryRunnable re-registers updates after
        // the callback is removed. Quitting the looper last ends the handler thread.
        handler.removeCallbacksAndMessages(null);
        try {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            // ignore
        }
        handler.getLooper().quit();
    }

    // Lower priority levels request coarser and less frequent updates
    public void restartLocationRequest() {
        LocationRequest.Builder builder;
        // Level 0 is low power every 150 s, level 1 is balanced every 60 s, and 2 or any other
        // value is balanced every 30 s.
        switch (priorityLevel) {
            case 0:
                builder = new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, 150000L);
                break;
            case 1:
                builder = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 60000L);
                break;
            default:
                builder = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 30000L);
                break;
        }
        // Every profile also requires at least 50 m of movement between updates.
        builder.setMinUpdateDistanceMeters(50.0F);
        locationRequest = builder.build();
        // Registers at once; on failure startLocationUpdates schedules the retries.
        startLocationUpdates();
    }

    public final void updateRetryDelay() {
        // Example: starting from 5000 ms, two failures give 20000 ms; growth stops at 900000 ms.
        retryDelayMs = locationActive ? 5000 : Math.min(retryDelayMs * 2, 15 * 60000);
    }

    /**
     * Posted by startLocationUpdates after a failure. It calls that method again, so retries chain
     * until one succeeds or onDestroy clears the handler.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startLocationUpdates();
        }
    };
}
