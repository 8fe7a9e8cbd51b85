package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class that provides methods for loading resources into Bitmap objects.
 */
public class BitmapLoader {

    /**
     * Loads the Bitmap located at the specified Uri, downsamples it if its dimensions exceed the
     * specified maximum size and rotates it according to its stored orientation.
     *
     * @param context The context from which to open the Input Stream.
     * @param uri The Uri for which an Input Stream should be opened.
     * @param maxWidth The maximum width of the Bitmap.
     * @param maxHeight The maximum height of the Bitmap.
     *
     * @return The scaled Bitmap object.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
            throws IOException {
        // Decoding consumes the stream, so this first pass only reads dimensions and the stream is
        // reopened below.
        InputStream input = openStream(uri.toString(), context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        Bitmap b = BitmapFactory.decodeStream(input, null, options);

        if (b != null && !b.isRecycled()) {
            b.recycle();
        }

        input.close();

        // -1 marks an unknown orientation; only positive angles rotate the result, so it behaves
        // like 0.
        int rotation = -1;

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};

            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                // Only a single-row result is used; zero or several rows leave rotation at -1.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    int rotationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    if (rotationIndex != -1) {
                        rotation = cursor.getInt(rotationIndex);
                    }
                }
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // EXIF read failures are swallowed and leave rotation at -1, so the image loads
            // unrotated.
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                } else {
                    rotation = 0;
                }

            } catch (Exception e) {
                // ignore
            }
        }

        int actualWidth;
        int actualHeight;
        // For 90 or 270 degrees the displayed axes swap, so the limits are checked against the
        // rotated size.
        if (rotation == 90 || rotation == 270) {
            // image is rotated, width and height are swapped
            actualWidth = options.outHeight;
            actualHeight = options.outWidth;
        } else {
            actualWidth = options.outWidth;
            actualHeight = options.outHeight;
        }

        input = openStream(uri.toString(), context);

        // Example: 4000x3000 with limits 1000x1000 gives ratios 4.0 and 3.0, so inSampleSize is 3.
        if (actualWidth > maxWidth || actualHeight > maxHeight) {
            float widthRatio = (float) actualWidth / (float) maxWidth;
            float heightRatio = (float) actualHeight / (float) maxHeight;
            float sampleSize = Math.min(widthRatio, heightRatio);

            // Example: 2000x500 with limits 1000x1000 gives ratios 2.0 and 0.5; the minimum is
            // clamped to 1, decoding at full size.
            if (sampleSize < 1) {
                sampleSize = 1;
            }

            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            // The cast truncates, so a ratio of 2.7 becomes a sample size of 2.
            scaleOptions.inSampleSize = (int) sampleSize;
            b = BitmapFactory.decodeStream(input, null, scaleOptions);
        } else {
            b = BitmapFactory.decodeStream(input);
        }

        input.close();

        // we got a bitmap, try to rotate it if we got a valid angle
        if (rotation > 0 && b != null) {
            // createBitmap returns a new bitmap; for 90 or 270 degrees its width and height are
            // swapped.
            Matrix mat = new Matrix();
            mat.postRotate(rotation);
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
        }

        return b;
    }

    /**
     * Helper method to open a stream for a given Uri.
     */
    public static InputStream openStream(String uri, Context context) throws IOException {
        InputStream input;

        // Plain prefix match, so any string starting with "content" goes to the content resolver.
        if (uri.startsWith("content")) {
            Uri contentUri = Uri.parse(uri);
            input = context.getContentResolver().openInputStream(contentUri);
        } else if (uri.startsWith("file://")) {

            // The query string is dropped before the path is resolved.
            int intMark = uri.indexOf("?");
            if (intMark > -1) {
                uri = uri.substring(0, intMark);
            }

            if (uri.startsWith("file:///android_asset/")) {
                Uri androidAssetUri = Uri.parse(uri);
                // substring(15) drops the 15-character "/android_asset/" prefix, e.g.
                // "/android_asset/img/a.png" becomes "img/a.png".
                String filePath = androidAssetUri.getPath().substring(15);
                input = context.getAssets().open(filePath);
            } else {
                // try direct access first
                try {
                    // The content resolver also opens file URIs; any failure falls through to
                    // manual path resolution.
                    input = context.getContentResolver().openInputStream(Uri.parse(uri));
                } catch (Exception e) {
                    input = null;
                }

                if (input == null) {
                    Uri fileUri = Uri.parse(uri);

                    // direct didn't work, try to manually resolve path to read it
                    String path = null;

                    if ("content".equalsIgnoreCase(fileUri.getScheme())) {
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(fileUri, null, null, null, null);
                            cursor.moveToFirst();
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        } catch (Exception e) {
                            //ignore
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
                        path = fileUri.getPath();
                    }

                    if (path != null) {
                        input = new FileInputStream(path);
                    }
                }
            }

        } else {
            // Any other string is treated as a plain filesystem path.
            input = new FileInputStream(uri);
        }

        // Can be null when no branch produced a stream.
        return input;
    }
}
