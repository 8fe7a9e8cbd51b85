/*
 * Tracks the device's best known location from the network and GPS providers and passes accepted
 * updates on to an optional delegate listener. The constructor calls updateLocation(true), which
 * registers this object for updates from both providers and seeds lastKnownLocation from their
 * last known fixes. getLastLocation repeats that read without registering again. A candidate,
 * whether read in updateLocation or delivered through onLocationChanged, replaces
 * lastKnownLocation only when isBetterLocation accepts it. The provider callbacks keep the enabled
 * flags current before forwarding to the delegate.
 */
package app.camera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class FallbackLocationListener implements LocationListener {
	public boolean gpsEnabled = false;
	public boolean networkEnabled = false;
	
	public Location lastKnownLocation;
    public LocationManager locationManager;
    public Context context;
	public LocationListener delegate = null;
	/**
	 * True after the last updateLocation call was refused with a SecurityException; a later call
	 * that gets through the provider calls resets it.
	 */
	public boolean securityError = false;
	
	public FallbackLocationListener(Context context, LocationListener delegate) {
		this.context = context;
		this.delegate = delegate;
		updateLocation(true);
	}

	/**
	 * Static check that needs no instance: true when either provider is enabled; a missing service
	 * or any exception gives false.
	 */
	public static boolean isLocationEnabled(Context context) {
		try {
		    LocationManager locationManager = (LocationManager)context.getSystemService(context.LOCATION_SERVICE);
		    if (locationManager == null)
		    	return false;
		    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    return (gpsEnabled || networkEnabled);
		} catch (Exception e) {
		}
        return false;
	}
	
	public Location getLastLocation() {
		return updateLocation(false);
	}

	/**
	 * Ranks a candidate by time, then by accuracy, then by provider, and a missing current best
	 * always loses. Example: a fix 3 minutes newer wins outright. A fix 30 s newer but 150 m less
	 * accurate wins only when it comes from the same provider, and at 250 m less accurate it
	 * loses.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        return true;
	    }
	
	    // two minutes
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > 120000L;
	    boolean isSignificantlyOlder = timeDelta < -120000L;
	    boolean isNewer = timeDelta > 0;
	
	    if (isSignificantlyNewer) {
	        return true;
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // The float difference is truncated to int, so a gap under one metre counts as equal
	    // accuracy; for example 0.6 becomes 0, and a newer fix then wins.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    String lp = location.getProvider();
	    String clp = currentBestLocation.getProvider();
	    // Compared null-safely; two fixes with null providers count as the same provider.
	    boolean isFromSameProvider = (lp == null) ? (clp == null) : lp.equals(clp);
	    
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}


	/**
	 * Reads both providers' last known fixes and keeps whichever beats the stored best. When
	 * requestUpdatesOnFallback is true, it first registers this listener with each provider at
	 * 5000 ms and 5 m. The network fix is checked before the GPS fix, so the GPS fix must beat
	 * whatever is stored after that step.
	 */
	public final Location updateLocation(boolean requestUpdatesOnFallback) {
		Location newNetworkLocation = null;
		Location newGpsLocation = null;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (requestUpdatesOnFallback) {
            	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
            }
            newNetworkLocation = networkEnabled ? (locationManager != null ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null) : null;
            if (requestUpdatesOnFallback) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
            }
            newGpsLocation = gpsEnabled ? (locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null) : null;
            securityError = false;
        } catch (SecurityException ex) {
        	securityError = true;
        	ex.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		if (newNetworkLocation != null) {
			if (isBetterLocation(newNetworkLocation, lastKnownLocation)) {
				lastKnownLocation = newNetworkLocation;
				double latitude = newNetworkLocation.getLatitude();
				double longitude = newNetworkLocation.getLongitude();
			}
		}
		if (newGpsLocation != null) {
			if (isBetterLocation(newGpsLocation, lastKnownLocation)) {
				lastKnownLocation = newGpsLocation;
				double latitude = newGpsLocation.getLatitude();
				double longitude = newGpsLocation.getLongitude();
			}
		}
		if (lastKnownLocation != null) {
			double latitude = lastKnownLocation.getLatitude();
			double longitude = lastKnownLocation.getLongitude();
		}
		return lastKnownLocation;
	}

    @Override
    public void onLocationChanged(Location location) {
		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
		}
		// Only accepted locations reach the delegate; worse ones are dropped without notice.
		if (isBetterLocation(location, lastKnownLocation)) {
			lastKnownLocation = location;
			if (delegate != null) {
				delegate.onLocationChanged(location);
			}
		}
    }

    @Override
    public void onProviderDisabled(String provider) {
    	// Provider names are matched as literal strings; other providers are only forwarded.
    	if("gps".equals(provider)) {
    		gpsEnabled = false;
    	} else if("network".equals(provider)) {
    		networkEnabled = false;
    	}
		if (delegate != null) {
			delegate.onProviderDisabled(provider);
		}
    }

    @Override
    public void onProviderEnabled(String provider) {
    	if("gps".equals(provider)) {
    		gpsEnabled = true;
    	} else if("network".equals(provider)) {
    		networkEnabled = true;
    	}
		if (delegate != null) {
			delegate.onProviderEnabled(provider);
		}
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
		if (delegate != null) {
			delegate.onStatusChanged(provider, status, extras);
		}
    }

}
