/*
 * Directory filter accepting .cache files that start with the given key and whose page index, the
 * third __ field read by ResponseCache.getIndex, is at least minIndex. Names without a page field
 * are rejected.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixIndexFilter implements FilenameFilter
{
	public final ResponseCache cache;
	public final String prefix;
	public final int minIndex;

	public PrefixIndexFilter(final ResponseCache parent, final String key, int min)
	{
		cache = parent;
		prefix = key;
		minIndex = min;
	}

	@Override
	public boolean accept(File file, String name)
	{
		boolean result = false;
		if(name.startsWith(prefix) && name.endsWith(".cache"))
		{
			String temp = ResponseCache.getIndex(cache, name);

			if(temp != null)
			{
				int index = 0;
				try
				{
					// A non-numeric index stays 0, so such a file passes only when minIndex is 0
					// or less.
					index = Integer.valueOf(temp);
				}
				catch (NumberFormatException ignored)
				{
				}

				if(index >= minIndex)
				{
					result = true;
				}
			}
		}

		return result;
	}
};
