/*
 * Keeps only cache files from a directory listing. A name must start with the prefix and end in
 * ".cache". When a key is set, the cache's index for that name must also equal the key.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

public class CacheFileFilter implements FilenameFilter {
	
	public final String prefix;
	public final String key;
	public final ResponseCache cache;

	public CacheFileFilter(ResponseCache cache, String prefix, String key) {
		this.cache = cache;
		this.prefix = prefix;
		this.key = key;
	}
	
    @Override
    public boolean accept(File dir, String name) {
    	
    	if (name.startsWith(prefix) && name.endsWith(".cache")) {
    		// A null key matches every cache file with the prefix, whatever its index.
    		if (key == null) {
    			return true;
    		} 
    		String fileKey = ResponseCache.getIndex(cache, name);
    		return key.equals(fileKey);
    	}
    	return false;
    }
}
