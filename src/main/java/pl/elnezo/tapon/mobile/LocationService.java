/*
 * Background service that requests balanced-accuracy location updates every 30 s, and at most
 * every 15 s, on its own handler thread. It sends each location the store accepts to the server
 * and rebroadcasts it inside the process. onCreate builds the callback and starts the thread, then
 * registers the request only if Play services are available; otherwise the service stops itself.
 * onDestroy unregisters the callback before quitting the thread's looper.
 */
package pl.elnezo.tapon.mobile;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.WorkSource;

import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.camera.LastLocationStore;

import app.net.ApiClient;

import api.request.ApiRequests;

import com.google.android.gms.location.LocationServices;

public class LocationService extends Service {

    public LocationCallback locationCallback;
    public LocationRequest locationRequest = null;

    public String threadName = "LocationService";
    public Handler handler;
    public Binder binder;

    /**
     * Controls the local broadcast. It is true by default, and nothing in this class changes it.
     */
    public boolean broadcastLocations = true;

    @Override
    public void onCreate() {
        super.onCreate();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult.getLastLocation() != null) {
                    Location location = locationResult.getLastLocation();
                    // Only when updateLastLocation returns true is the location posted and
                    // broadcast; otherwise the fix is dropped.
                    if (LastLocationStore.updateLastLocation(LocationService.this, location)) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        // A new ApiClient is created for each accepted location.
                        new ApiClient(LocationService.this, null).executeAsync(ApiRequests.updateLocalization(longitude, latitude), null);

                        if (broadcastLocations) {
                            // Receivers listen for this action through LocalBroadcastManager and
                            // read the Location from the "location" extra. The broadcast does not
                            // leave the process.
                            Intent intent = new Intent("pl.elnezo.tapon.mobile.userlocationchange");
                            intent.putExtra("location", location);
                            LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
                        }
                    }
                }
            }
        };

        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();

        // Location callbacks are delivered on this thread's looper, not on the main thread.
        handler = new Handler(handlerThread.getLooper());

        binder = new Binder();

        int resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (resultCode == ConnectionResult.SUCCESS) {
            LocationRequest request = LocationRequest.create();
            request.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);
            // Defaults derived from the old interval follow the new one
            request.setInterval(30000L);
            request.setFastestInterval(15000L);
            locationRequest = request;
            // A failed registration is ignored, leaving the service running without updates.
            try {
                LocationServices.getFusedLocationProviderClient(this)
                        .requestLocationUpdates(locationRequest, locationCallback, handler.getLooper());
            } catch (Exception e) {
                // ignore
            }
        } else {
            // Without Play services nothing is registered, and the service stops right away.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        try {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            // ignore
        }
        // The looper is quit only after the callback is removed, which ends the handler thread.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
