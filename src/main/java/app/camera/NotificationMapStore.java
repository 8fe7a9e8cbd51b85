/*
 * Keeps a persistent map between message ids and notification ids, stored in shared preferences as
 * a JSON array of {messageId, notificationId} objects, and cancels posted notifications through
 * it. loadNotificationMap and saveNotificationMap take a messageAsKey flag that picks which id
 * serves as the map key, so the stored form is the same either way. cancelNotification and
 * cancelAllNotifications load the map keyed by message id, drop entries, save it back, and then
 * cancel on the system notification manager.
 */
package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.TapOnFirebaseMessagingService;

public class NotificationMapStore
{
	public static HashMap<Long, Long> loadNotificationMap(final Context context, boolean messageAsKey)
	{
		HashMap<Long, Long> map = new HashMap<Long, Long>();
		SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);

		if(settings == null)
		{
			return map;
		}

		// A missing entry yields the empty string, which the JSONArray constructor rejects, so the
		// outer catch returns an empty map.
		String data = settings.getString("notificationsMap", "");


		try
		{
			JSONArray jsonArray = new JSONArray(data);

			for(int i = 0; i < jsonArray.length(); ++i)
			{
				// A bad element is skipped on its own and the rest still load; for a duplicate
				// key, the later element wins.
				try
				{
					JSONObject json = jsonArray.getJSONObject(i);
					if(messageAsKey)
					{
						map.put(json.getLong("messageId"), json.getLong("notificationId"));
					}
					else
					{
						map.put(json.getLong("notificationId"), json.getLong("messageId"));
					}
				}
				catch(final Exception ex)
				{

				}
			}
		}
		catch(final Exception ex)
		{

		}

		return map;
	}

	public static boolean saveNotificationMap(final Context context, HashMap<Long, Long> map, boolean messageAsKey)
	{
		SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);

		if(settings == null)
		{
			return false;
		}

		JSONArray jsonArray = new JSONArray();

		for(Map.Entry<Long, Long> entry : map.entrySet())
		{
			try
			{
				JSONObject json = new JSONObject();
				if(messageAsKey)
				{
					json.put("messageId", entry.getKey());
					json.put("notificationId", entry.getValue());
				}
				else
				{
					json.put("messageId", entry.getValue());
					json.put("notificationId", entry.getKey());
				}
				jsonArray.put(json);
			}
			catch(final Exception ignored)
			{

			}
		}

		map.size();
		String data = jsonArray.toString();

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("notificationsMap", data);
		return editor.commit();
	}

	public static boolean cancelNotification(final Context context, long messageId)
	{
		if(context == null)
		{
			return false;
		}

		Long notificationId = 0l;
		boolean result = false;

		HashMap<Long, Long> map = loadNotificationMap(context, true);

		// messageId is boxed to a Long, so the lookup matches the stored Long keys; an unknown id
		// gives null and nothing is cancelled.
		notificationId = map.get(messageId);
		map.remove(messageId);
		// The entry is removed and saved before cancelling, and the return value reflects only
		// that save.
		result = saveNotificationMap(context, map, true);


		if(notificationId != null && notificationId != 0l)
		{
			// intValue keeps the low 32 bits, because NotificationManager.cancel takes an int id.
			int notificationId2 = notificationId.intValue();
			int requestCode = TapOnFirebaseMessagingService.defaultFlags;

			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != notificationManager)
			{
				notificationManager.cancel(notificationId2);
			}

		}


		return result;
	}

	public static boolean cancelAllNotifications(final Context context)
	{
		if(context == null)
		{
			return false;
		}
		boolean result = false;
		HashMap<Long, Long> map = loadNotificationMap(context, true);

		map.clear();
		result = saveNotificationMap(context, map, true);

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns false when no manager is available, even if the cleared map was saved.
		if (null != notificationManager)
		{
			notificationManager.cancelAll();
		}
		else
		{
			return false;
		}

		return result;
	}
}
