/*
 * Maps each StorageFile to a JPEG named by its itemId in a Receipts folder under the app's
 * internal files directory, and builds URIs for, deletes or sizes those files. Paths are built
 * through getReceiptFile and getReceiptDir, and getReceiptDir calls mkdirs each time, so the
 * folder exists before any lookup. Failures are swallowed: URI lookups yield null and the delete
 * methods return only the count actually removed.
 */
package app.camera;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.model.StorageFile;

public class ReceiptFiles {
    // Get files that are used to store the receipt images
    public static File getReceiptFile(Context context, StorageFile item)
    {
        // For itemId 42 the name is "42.jpg". The empty-string prefix turns the concatenation into
        // a String whatever type itemId has.
        String receiptFname = "" + item.itemId +  ".jpg";
        return new File(getReceiptDir(context), receiptFname);
    }

    public static Uri getReceiptUri(Context context, StorageFile item)
    {
        try {
            File receipt = getReceiptFile(context, item);
            if(receipt.exists())
            {
                // Create content uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", receipt);
                }
                // Create regular file uri
                return Uri.fromFile(receipt);
            }
        } catch(Exception ignored) {
        }
        return null;
    }

    public static ArrayList<Uri> getReceiptUris(Context context,
                                                ArrayList<StorageFile> items,
                                                boolean includeEmpty)
    {
        ArrayList<Uri> uris = new ArrayList<>();
        for(int i = 0; i < items.size(); ++i) {
            Uri uri = getReceiptUri(context, items.get(i));
            // With includeEmpty true, null entries are kept so the list lines up index for index
            // with items; otherwise items without a file are skipped.
            if (includeEmpty || (uri != null)) uris.add(uri);
        }
        return uris;
    }

    public static int deleteReceipts(Context context, ArrayList<StorageFile> items)
    {
        int ret = 0;
        try {
            for (int i = 0; i < items.size(); ++i) {
                StorageFile item = items.get(i);
                try {
                    File receipt = getReceiptFile(context, item);
                    if (receipt.exists()) {
                        if (receipt.delete())
                            ++ret;
                    }
                } catch(Exception ignored){
                }
            }
        } catch(Exception ignored){
        }
        return ret;
    }

    public static int deleteAllReceipts(Context context)
    {
        int ret = 0;
        try {
            File[] files = getReceiptDir(context).listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        // File.delete fails on a non-empty subfolder, so such entries stay and are
                        // not counted. The first exception ends the loop.
                        if (file.delete())
                            ++ret;
                    } catch (Exception ignored) {
                        break;
                    }
                }
            }
        }
        catch(Exception ignored){
        }
        return ret;
    }

    public static long folderSize(File directory) {
        try {
            long length = 0;
            // If listFiles returns null, the catch below returns 0. Any exception throws away the
            // partial sum, and a failing subfolder contributes 0 through its own call.
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
            return length;
        } catch(Exception ignored){
        }
        return 0;
    }

    public static File getReceiptDir(Context context)
    {
        File dir = new File(context.getFilesDir(), "Receipts");
        dir.mkdirs();
        return dir;
    }
}
