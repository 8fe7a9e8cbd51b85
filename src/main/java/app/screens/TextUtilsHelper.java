/*
 * Stores the id as a string under the given key, then reports whether value is empty. The value
 * itself is never stored.
 */
package app.screens;

import android.text.TextUtils;

import java.util.HashMap;

public final class TextUtilsHelper {
  public static boolean putIdAndCheckEmpty(long id, HashMap map, String key, String value) {
    map.put(key, String.valueOf(id));
    return TextUtils.isEmpty(value);
  }
}
