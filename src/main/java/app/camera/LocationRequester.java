/*
 * Prepares fused location updates from Google Play services for the given listener, at balanced
 * power with a 20 second interval. The constructor checks Play services availability first. On
 * success it builds the request and the fused client; otherwise it shows a long toast. The toast
 * uses a string resource when an update is required, and the raw status code for any other
 * failure. lastLocation is static, so all instances share it.
 */
package app.camera;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import pl.elnezo.tapon.mobile.R;

/**
 * Builds the update request and client only when Google Play services report SUCCESS. Otherwise
 * locationRequest and client stay null, so users must check them before use.
 */
public class LocationRequester {

	/**
	 * Only stored; the constructor does not request updates for it.
	 */
	public final LocationListener listener;
	public LocationRequest locationRequest = null;
	public FusedLocationProviderClient client;
    public static Location lastLocation;
	public LocationRequester(Context context, LocationListener listener) {
		this.listener = listener;

        int googlePlayServicesAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (googlePlayServicesAvailability == ConnectionResult.SUCCESS) {

			// Balanced accuracy, updates every 20 seconds
			locationRequest = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 20000L).build();

            client = LocationServices.getFusedLocationProviderClient(context);
		} else {
            Toast toast = null;
            // Only the update-required status gets a localized message; every other failure code
            // is shown as a number.
            if (googlePlayServicesAvailability == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                toast = Toast.makeText(context, R.string.google_play_service_update_required_error, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, "Google Play Service Error "+googlePlayServicesAvailability, Toast.LENGTH_LONG);
            }
			toast.show();
		}
	}

}
