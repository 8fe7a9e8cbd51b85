package app.camera;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import app.util.SessionHttpConnector;

/**
 * Holds the Picasso instance built on the session-aware connector.
 */
public class SdkHolder
{
	public static Picasso instance;

	/**
	 * Every call builds a new instance and overwrites instance. Picasso.singleton is set only when
	 * none exists yet.
	 */
	public static void init(final Context context)
	{
		if (null == context)
		{
			throw new IllegalArgumentException("Context must not be null.");
		}

		Context appContext = context.getApplicationContext();
		SessionHttpConnector connector = new SessionHttpConnector(context);
		LruCache disk = new LruCache(appContext);
		Picasso.RequestTransformer priority = Picasso.RequestTransformer.IDENTITY;
		Picasso avatarLoader = new Picasso.Builder(appContext).downloader(connector).memoryCache(disk).requestTransformer(priority).build();
		instance = avatarLoader;
		try
		{
			// Register as the global singleton unless one already exists.
			// Throws when one exists; caught just below, so an existing singleton stays in place
			// and this call still returns normally.
			Picasso.setSingletonInstance(avatarLoader);
		}
		catch (IllegalStateException ex)
		{
		}
	}

	/**
	 * Builds the instance on first use, so context must not be null then.
	 */
	public static Picasso getInstance(final Context context)
	{
		if (null == instance)
		{
			init(context.getApplicationContext());
		}
		return instance;
	}

}
