/*
 * Turns location-change broadcasts into a nearby-shops API request for a logged-in user. The
 * result goes to NearbyPlacesCallback, which updates the activity's nearby list and badge.
 * Broadcasts that arrive while logged out, or that carry no location, do nothing.
 */
package app.json;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import pl.elnezo.tapon.mobile.MainActivity;

import app.net.ApiClient;
import api.request.ApiRequests;

public class LocationReceiver extends BroadcastReceiver
{
    public final MainActivity activity;

    public LocationReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (activity.session.isLoggedIn() == false)
        {
            return;
        }

        // The location comes from the LocationManager changed-location extra. Intents without it
        // give null and are skipped.
        final Location location = intent.getParcelableExtra(android.location.LocationManager.KEY_LOCATION_CHANGED);

        if (location != null)
        {
            // Zapytanie o miejsca w pobliżu położenia użytkownika
            final Location copy = new Location(location);
            final double longitude = copy.getLongitude();
            final double latitude = copy.getLatitude();

            // The request runs asynchronously, so its result reaches the activity later through
            // the callback and not through this receiver.
            new ApiClient(activity, null).executeAsync(ApiRequests.getNearbyShopsWithOptions(longitude, latitude, 0, 10, 1, null), new NearbyPlacesCallback(activity, null));
        }
    }
}
