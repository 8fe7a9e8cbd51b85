/*
 * Directory filter that accepts a .cache name when ResponseCache.isExpired judges it expired
 * against expiryMillis, which serves as the current time; all other names are rejected.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

public class ExpiredCacheFilter implements FilenameFilter
{
	public final ResponseCache cache;
	public final long expiryMillis;

	public ExpiredCacheFilter(final ResponseCache parent, long value)
	{
		cache = parent;
		expiryMillis = value;
	}

	@Override
	public boolean accept(File file, String name)
	{
		if(name.endsWith(".cache"))
		{
			return this.cache.isExpired(expiryMillis, name);
		}

		return false;
	}
};
