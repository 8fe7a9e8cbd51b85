package app.camera;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches every cache file by its .cache suffix, whatever its key.
 */
public class CacheFileFilter2 implements FilenameFilter
{
	public CacheFileFilter2(final ResponseCache parent)
	{
	}

	@Override
	public boolean accept(File file, String name)
	{
		return name.endsWith(".cache");
	}
};
