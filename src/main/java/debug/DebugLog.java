package debug;

import android.net.Uri;
import android.util.Log;

/**
 * Debug trace of values such as image URIs.
 */
public class DebugLog {

    public static void log(Uri uri) {
        Log.d("DebugLog", String.valueOf(uri));
    }
}
