/*
 * Disk cache of API responses, kept as serialized CachedResponse files in the app's files
 * directory. Each file name encodes its metadata as key__expiry__[page__].cache. The key is a hash
 * of the request URL plus its encoded parameters, with currentPage left out for silent tasks, and
 * the expiry is an absolute time in milliseconds or NOTEXPIRE. put derives these fields and passes
 * them to store, which first deletes older files for the key. loadResponse recomputes the key,
 * finds a file, discards it when expired and otherwise deserializes it.
 */
package app.camera;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.CachedResponse;
import app.util.DimensionUtils;

public class ResponseCache
{
	public Context context;

	public ResponseCache(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Returns the raw currentPage parameter for a silent task that carries one, otherwise null;
	 * the string is not parsed here.
	 */
	public final String getCurrentPage(final ApiRequest request)
	{
		String index = null;
		if (request.params != null && request.task.silent && request.params.containsKey("currentPage"))
		{
			try
			{
				index = request.params.get("currentPage");
			}
			catch (NumberFormatException ignored)
			{

			}
		}
		return index;
	}

	/**
	 * Example: 'abc__5000__2__.cache' splits into abc, 5000 and 2, giving '2'; 'abc__5000__.cache'
	 * has only two fields and gives null.
	 */
	public static String getIndex(ResponseCache source, String name)
	{
		int pos = name.indexOf(".cache");
		if (pos != -1)
		{
			String start = name.substring(0, pos);
			String[] parts = start.split("__");

			if (parts.length >= 3)
			{
				return parts[2];
			}
		}

		return null;
	}

	/**
	 * Deletes only the first listed file whose name starts with key and ends with .cache, and
	 * returns whether that delete succeeded. Returns false when nothing matches or context or key
	 * is null.
	 */
	public final boolean deleteMatching(final String key)
	{
		// Delete old cache file.
		if (context != null && key != null)
		{
			final File[] files = context.getFilesDir().listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File file, String name)
				{
					return name.startsWith(key) && name.endsWith(".cache");
				}
			});

			if (files != null && files.length != 0)
			{
				return files[0].delete();
			}
		}
		return false;
	}

	/**
	 * Returns true only when the object was written; a null context, key or expiry, or any I/O or
	 * serialization error, gives false.
	 */
	public final boolean store(final String key, final String expiry, final String index, boolean replaceAll, final CachedResponse val)
	{
		if (context != null && key != null && expiry != null)
		{
			// Without a page, or with replaceAll, one older file for the key is removed. With a
			// page, every file for the key at that page or a later one is removed, so storing page
			// 2 also drops pages 3 and up.
			if (index == null || replaceAll)
			{
				deleteMatching(key);
			}
			else
			{
				int page = 0;
				try
				{
					// A non-numeric index counts as page 0, which removes every paged file for the
					// key.
					page = Integer.valueOf(index);
				}
				catch (NumberFormatException ignored)
				{
				}

				final File[] files = this.context.getFilesDir().listFiles(new PrefixIndexFilter(this, key, page));

				if (files != null && files.length != 0)
				{
					for (int j = 0; j < files.length; j++)
					{
						files[j].delete();
					}
				}
			}

			// Store new cache file.
			final StringBuilder fileName = new StringBuilder();
			// Example: key 'k', expiry '5000' and index '3' give 'k__5000__3__.cache'; without an
			// index the name is 'k__5000__.cache'.
			fileName.append(key).append("__").append(expiry).append("__");
			if (index != null)
			{
				fileName.append(index).append("__");
			}
			fileName.append(".cache");
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try
			{
				fos = context.openFileOutput(fileName.toString(), Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(val);
				return true;
			}
			catch (Exception ignored)
			{
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (Exception ignored)
					{
					}
				}
				if (oos != null)
				{
					try
					{
						oos.close();
					}
					catch (Exception ignored)
					{
					}
				}
			}
		}
		return false;
	}

	/**
	 * Example: 'k__5000__.cache' gives 'k'; a null input, or a name without .cache, gives null.
	 */
	public final String getKey(String input)
	{
		String key = null;

		if(input != null)
		{
			int pos = input.indexOf(".cache");

			if(pos != -1)
			{
				String start = input.substring(0, pos);
				String[] parts = start.split("__");

				if (parts.length != 0)
				{
					key = parts[0];
				}

			}
		}

		return key;
	}

	/**
	 * Example: 'k__5000__3__.cache' gives '5000'; a name with fewer than two fields gives null.
	 */
	public final String getExpiry(String filename)
	{
		String expiry = null;

		if(filename != null)
		{
			int pos = filename.indexOf(".cache");
			if(pos != -1)
			{
				String start = filename.substring(0, pos);
				String[] parts = start.split("__");

				if(parts.length >= 2)
				{
					expiry = parts[1];
				}
			}
		}

		return expiry;
	}

	/**
	 * NOTEXPIRE never expires, and a missing or non-numeric expiry counts as expired. Example:
	 * expiry 5000 is expired when now is 6000, but not when now is 5000.
	 */
	public final boolean isExpired(long now, String fileName)
	{
		long expiryTime = 0;
		try
		{
			String expiry = getExpiry(fileName);


			if ("NOTEXPIRE".equals(expiry))
			{
				return false;
			}
			expiryTime = Long.valueOf(expiry);
		}
		catch (Exception ignored)
		{
			return true;
		}

		return now > expiryTime;
	}

	public boolean put(final ApiRequest request, ApiResult result, boolean replaceAll)
	{
		try
		{
			String expiry;
			HashMap<String, String> params = null;

			if(request.params != null)
			{
				 params = new HashMap<String, String>(request.params);
			}

			String currentPage = getCurrentPage(request);

			// The page is taken out of the parameters so that every page of one listing shares a
			// key and differs only in the page field; loadResponse repeats this step so it can
			// find them.
			if (params != null && request.task.silent && params.containsKey("currentPage"))
			{
				params.remove("currentPage");
			}
			String signature = ApiRequest.encodeParams(params);
			String key = DimensionUtils.hash(new URL(request.buildUrl() + "?" + signature).toString());

			// A timestamp of -2 means never expire, and -1 means 12 hours from now. Any other
			// value is a duration in milliseconds added to the current time, so 60000 gives one
			// minute from now.
			if (request.task.timestamp == -2)
			{
				expiry = "NOTEXPIRE";
			}
			else if(request.task.timestamp == -1)
			{
				expiry = Long.toString(Calendar.getInstance().getTimeInMillis() + (12 * 60 * 60 * 1000)); // default the cache expiry will be 12h

			}
			else
			{
				long duration = request.task.timestamp;
				// Other negative values are clamped to 0, giving an expiry of now, which isExpired
				// treats as expired from the next millisecond on.
				if(duration < 0)
				{
					duration = 0;
				}

				expiry = Long.toString(Calendar.getInstance().getTimeInMillis() + duration);
			}

			CachedResponse toCache = new CachedResponse(result.data, result.url);
			return store(key, expiry, currentPage, replaceAll, toCache);
		}
		catch(final Exception ex)
		{
			ex.getMessage();
		}

		return false;
	}

	/**
	 * Returns null on a miss, on an expired entry, or on any error while reading.
	 */
	public ApiResult loadResponse(ApiRequest request)
	{
		CachedResponse cached = null;

		try
		{
			HashMap<String, String> params = null;

			if (request.params != null)
			{
				params = new HashMap<String, String>(request.params);
			}

			String currentPage = getCurrentPage(request);

			if (params != null && request.task.silent && params.containsKey("currentPage"))
			{
				params.remove("currentPage");
			}
			String signature = ApiRequest.encodeParams(params);
			String key = DimensionUtils.hash(new URL(request.buildUrl() + "?" + signature).toString());

			String foundCache = null;
			String[] files = null;
			if(context != null && key != null)
			{
				// When several files match, the first one listed is used.
				files = context.getFilesDir().list(new CacheFileFilter(this, key, currentPage));

				if (files != null && files.length != 0)
				{
					foundCache = files[0];
				}
			}

			if (foundCache != null)
			{
				// check if expired:
				if(isExpired(Calendar.getInstance().getTimeInMillis(), foundCache))
				{
					// foundCache is cleared only when deleteMatching reports that it deleted a
					// file for that key.
					if(deleteMatching(getKey(foundCache)))
					{
						foundCache = null;
					}
				}
			}

			if (foundCache != null)
			{
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try
				{
					fis = context.openFileInput(foundCache);
					ois = new ObjectInputStream(fis);
					cached = (CachedResponse) ois.readObject();
				}
				catch (Exception ignored)
				{
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (Exception ignored)
						{
						}
					}
					if (ois != null)
					{
						try
						{
							ois.close();
						}
						catch (Exception ignored)
						{
						}
					}
				}
			}

			if(cached != null)
			{
				return new ApiResult(cached);
			}

		}
		catch(final Exception ex)
		{
			ex.getMessage();
		}

		return null;
	}

	/**
	 * Lists every .cache file as (key | expiry), for example 'Size:[2] KeyList:[(a | 5000), (b |
	 * NOTEXPIRE)]'; a null listing counts as empty.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		File[] files = new File[0];

		if(context !=null)
		{
			files = context.getFilesDir().listFiles(new CacheListFilter(this));
		}

		if(null == files)
		{
			files = new File[0];
		}

		builder.append("Size:[");
		builder.append(files.length);
		builder.append("] KeyList:[");
		for(int i = 0; i < files.length; ++i)
		{
			builder.append("(");
			builder.append(getKey(files[i].getName()));
			builder.append(" | ");
			builder.append(getExpiry(files[i].getName()));
			builder.append(")");
			if (i < files.length - 1)
			{
				builder.append(", ");
			}
		}
		builder.append("]");
		return builder.toString();
	}
}
