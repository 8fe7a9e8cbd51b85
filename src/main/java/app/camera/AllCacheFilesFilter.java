/*
 * Accepts any file whose name ends in ".cache", and the constructor ignores its ResponseCache
 * argument.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

public class AllCacheFilesFilter implements FilenameFilter
{
	public AllCacheFilesFilter(final ResponseCache parent)
	{
	}

	@Override
	public boolean accept(File file, String name)
	{
		return name.endsWith(".cache");
	}
};
