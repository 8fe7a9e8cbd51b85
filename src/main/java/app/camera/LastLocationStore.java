/*
 * Keeps the user's last known location as a JSON string in shared preferences and reads it back.
 * updateLastLocation saves a new fix only for a logged-in session, and only when no fix is stored
 * yet or the new one lies more than 10 metres from the stored one.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.json.JSONObject;

public class LastLocationStore
{
	public static void saveLastLocation(final Context context, Location location)
	{
		JSONObject json = new JSONObject();
		// If a put throws, the fields written before it are kept, and that partial JSON is still
		// saved below.
		try
		{
			json.put("provider", location.getProvider());
			json.put("time", location.getTime());
			json.put("longitude", location.getLongitude());
			json.put("latitude", location.getLatitude());
		}
		catch(final Exception ignored)
		{

		}
		SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastUserLocation", json.toString());
		editor.commit();
	}

	public static boolean updateLastLocation(final Context context, Location location)
	{
		boolean result = false;
		boolean loggedIn = UserSession.getInstance(context).isLoggedIn();
		Location lastLocation = getLastLocation(context);

		if(location != null)
		{
			if(lastLocation == null)
			{
				if(loggedIn)
				{
					saveLastLocation(context, location);
					result = true;
				}


			}
			else if(location != lastLocation)
			{
				// Example: a fix 8 m from the stored one is not saved and the method returns
				// false; one 12 m away is saved and it returns true.
				if(location.distanceTo(lastLocation) > 10f && loggedIn)
				{
					saveLastLocation(context, location);
					result = true;
				}
			}
		}
		return result;
	}

	public static Location getLastLocation(final Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		String temp = settings.getString("lastUserLocation", null);

		if(temp!=null)
		{
			try
			{
				// A missing key or bad value jumps to the catch, so a corrupt entry reads as no
				// stored location.
				JSONObject json = new JSONObject(temp);
				Location location = new Location(json.getString("provider"));
				location.setTime(json.getLong("time"));
				location.setLongitude(json.getDouble("longitude"));
				location.setLatitude(json.getDouble("latitude"));

				return location;

			}
			catch(final Exception ex)
			{

			}
		}

		return null;
	}

}
