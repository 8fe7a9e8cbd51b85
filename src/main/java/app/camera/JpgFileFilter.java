/*
 * Accepts non-empty file names ending in lowercase ".jpg" (so "A.JPG" is rejected); launchCamera
 * uses it to choose cached photos to delete.
 */
package app.camera;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class JpgFileFilter implements FilenameFilter {
    public JpgFileFilter(ImagePicker picker) {
    }

    @Override
    public boolean accept(File dir, String s) {
        return !TextUtils.isEmpty(s) && s.endsWith(".jpg");
    }
}
