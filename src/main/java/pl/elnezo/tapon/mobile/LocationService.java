package pl.elnezo.tapon.mobile;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.WorkSource;

import b3.c_2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import f2.e_2;

import app.camera.LastLocationStore;

import app.net.ApiClient;

import api.request.ApiRequests;

import x2.k_2;

/**
 * Location service with a fixed request. Each accepted fix is uploaded and, while
 * broadcastLocations is set, broadcast with the location in extra "location".
 */
public class LocationService extends Service {

    public c_2 locationCallback;
    public LocationRequest locationRequest = null;

    public String threadName = "LocationService";
    public Handler handler;
    public Binder binder;

    public boolean broadcastLocations = true;

    @Override
    public void onCreate() {
        super.onCreate();

        locationCallback = new c_2() {
            @Override
            public void a(LocationResult locationResult) {
                if (locationResult.G() != null) {
                    Location location = locationResult.G();
                    // Upload and broadcast happen only when LastLocationStore accepts the fix. A
                    // new ApiClient is created for each upload.
                    if (LastLocationStore.updateLastLocation(LocationService.this, location)) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        ApiClient client = new ApiClient(LocationService.this, null);
                        client.executeAsync(ApiRequests.updateUserLocation(longitude, latitude), null);
                        if (broadcastLocations) {
                            Intent intent = new Intent("pl.elnezo.tapon.mobile.userlocationchange");
                            intent.putExtra("location", location);
                            b1.a_2.a(LocationService.this).c(intent);
                        }
                    }
                }
            }
        };

        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());

        binder = new Binder();

        // When the availability check returns anything but 0, the service stops itself without
        // requesting updates.
        int resultCode = com.google.android.gms.common.a_2.d.c(this, e_2.a);
        if (resultCode == 0) {
            LocationRequest request = new LocationRequest(102, 3600000L, 600000L, 0L, Long.MAX_VALUE, Long.MAX_VALUE,
                    Integer.MAX_VALUE, 0.0F, true, 3600000L, 0, 0, null, false, new WorkSource(), null);
            com.google.android.gms.common.internal.e_2.c(true, "priority %d must be a Priority.PRIORITY_* constant",
                    102);
            request.l = 102;
            com.google.android.gms.common.internal.e_2.b(true, "intervalMillis must be greater than or equal to 0");
            // Defaults derived from the old interval follow the new one
            long fastestInterval = request.n;
            long interval = request.m;
            // A value equal to one sixth of the old interval counts as derived; for example
            // 3600000 / 6 = 600000.
            if (fastestInterval == interval / 6L) {
                request.n = 5000L;
            }
            if (request.t == interval) {
                request.t = 30000L;
            }
            request.m = 30000L;
            com.google.android.gms.common.internal.e_2.c(true, "illegal fastest interval: %d", 15000L);
            request.n = 15000L;
            locationRequest = request;
            // Failures are ignored, which leaves the service running without updates.
            try {
                new k_2(this)
                        .f(locationRequest, locationCallback, handler.getLooper());
            } catch (Exception e) {
                // ignore
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy, and errors are ignored so destruction always completes.
        try {
            new k_2(this).e(locationCallback);
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
