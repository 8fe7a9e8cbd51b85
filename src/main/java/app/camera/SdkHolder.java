package app.camera;

import android.content.Context;

import d6.Dispatcher;
import d6.LruCache;
import d6.Picasso;
import d6.PicassoExecutorService;
import d6.Stats;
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
		PicassoExecutorService memory = new PicassoExecutorService();
		Picasso.RequestTransformer priority = Picasso.RequestTransformer.IDENTITY;
		Stats storage = new Stats(disk);
		Dispatcher fetcher = new Dispatcher(appContext, memory, Picasso.HANDLER, connector, disk, storage);
		Picasso avatarLoader = new Picasso(appContext, fetcher, disk, null, priority, null, storage, null, false, false);
		instance = avatarLoader;
		try
		{
			// Register as the global singleton unless one already exists.
			synchronized (Picasso.class)
			{
				if (Picasso.singleton != null)
				{
					// Caught just below, so an existing singleton stays in place and this call
					// still returns normally.
					throw new IllegalStateException("Singleton instance already exists.");
				}
				Picasso.singleton = avatarLoader;
			}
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
