/*
 * Lets a screen get a photo from a camera app or the gallery, then stores a downscaled JPEG copy
 * in the app cache and reports it through OnFileSavedListener. The host must call attach first,
 * and must route its activity-result and permission callbacks into onActivityResult and
 * onRequestPermissionsResult. openCamera and openGallery first pass a one-time policy dialog.
 * launchCamera and launchGallery then check runtime permissions, and if any are missing they
 * request them and resume from onRequestPermissionsResult. launchCamera leaves photoUri, outputUri
 * and captureIntent set for onActivityResult, which revokes the temporary URI grants, picks the
 * image URI and hands it to saveScaledImage.
 */
package app.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import debug.DebugLog;
import app.dialog.InfoWithImageDialog;
import app.screens.RulesFragment;
import text.StringUtils;
import app.util.BitmapLoader;
import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class ImagePicker {

    public Activity activity;
    /**
     * When set, permission requests and activity launches go through this fragment so results
     * reach its callbacks; when null, the activity is used instead.
     */
    public Fragment fragment;
    /**
     * File URI of the file the camera was asked to write; onActivityResult falls back to it when
     * the returned intent carries no URI.
     */
    public Uri photoUri;
    /**
     * URI passed to the camera as EXTRA_OUTPUT, a FileProvider content URI on Lollipop and later;
     * set by launchCamera and cleared by the next onActivityResult.
     */
    public Uri outputUri;
    /**
     * Kept so onActivityResult can query the same set of handler apps and revoke exactly the
     * grants made to them.
     */
    public Intent captureIntent;


    /**
     * Deferred step that runs once the camera policy has been accepted.
     */
    public interface Action {
        void invoke();
    }

    /**
     * Told about the saved JPEG after saveScaledImage writes it; may be null.
     */
    public OnFileSavedListener listener;

    /**
     * Must run before any other method, since they all dereference activity.
     */
    public void attach(Activity activity, Fragment fragment, OnFileSavedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Restores photoUri from key "cameraImageUri" so the camera fallback still has a target after
     * the host is rebuilt; savedInstanceState must not be null.
     */
    public void restoreState(Bundle savedInstanceState) {
        photoUri = savedInstanceState.getParcelable("cameraImageUri");
    }

    /**
     * Loads the image through BitmapLoader and shrinks it when its shorter side exceeds 2000 px.
     * It then writes it as a quality-80 JPEG into the cache dir and returns the file. It returns
     * null when the URI is null or when decoding or writing fails.
     */
    public final File saveScaledImage(Uri originalFile) {
        File result = null;
        if (originalFile != null) {
            Bitmap scaledBitmap = null;
            try {
                Bitmap originalBitmap = BitmapLoader.loadScaledBitmap(activity, originalFile, 2000, 2000);
                // Scaling is keyed to the shorter side, which becomes exactly 2000 while the
                // longer keeps the aspect ratio; for 3000×4000 the ratio is 4000/3000 ≈ 1.333,
                // giving 2000×2666 after truncation.
                int min = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
                if (min > 2000) {
                    int newWidth, newHeight;
                    if (originalBitmap.getWidth() < originalBitmap.getHeight()) {
                        double ratio = (double) originalBitmap.getHeight() / (double) originalBitmap.getWidth();
                        newWidth = 2000;
                        newHeight = (int) (2000 * ratio);
                    } else {
                        double ratio = (double) originalBitmap.getWidth() / (double) originalBitmap.getHeight();
                        newWidth = (int) (2000 * ratio);
                        newHeight = 2000;
                    }
                    scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
                    // createScaledBitmap returns the source itself when the size is unchanged, and
                    // recycling it then would destroy the bitmap still to be saved.
                    if (scaledBitmap != originalBitmap) {
                        originalBitmap.recycle();
                    }
                } else {
                    scaledBitmap = originalBitmap;
                }
            } catch (Throwable e) {
                scaledBitmap = null;
            }
            if (scaledBitmap != null) {
                int quality = 80;
                SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
                String fileName = StringUtils.concat(dateFormat.format(new Date()), ".jpg");
                File shareDir = null;
                // Uses the external cache dir when storage is mounted and falls back to the
                // internal cache otherwise; launchCamera clears .jpg files from that same external
                // dir.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    shareDir = activity.getExternalCacheDir();
                }
                if (shareDir == null) {
                    shareDir = activity.getCacheDir();
                }
                String path = "";
                try {
                    shareDir.mkdirs();
                    path = shareDir.getAbsolutePath();
                } catch (Exception e) {
                }
                File saveFile = new File(path, fileName);
                // fileSaved turns true only after compress and flush finish without throwing; the
                // stream is closed either way.
                boolean fileSaved = false;
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(saveFile);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    stream.flush();
                    fileSaved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignore) {
                        }
                    }
                }
                if (fileSaved) {
                    // append an encrypted tag with the user id and the file hash to the saved image
                    try {
                        String fileHash = DimensionUtils.hashFile(saveFile);
                        String userId = "0";
                        if (activity != null && UserSession.getInstance(activity).isLoggedIn()) {
                            userId = String.valueOf(UserSession.getInstance(activity).getUserProfile().id);
                        }

                        String userIdAndFileName = "tapon://" + userId + "/" + fileHash;

                        byte[] dataToEncrypt = userIdAndFileName.getBytes("UTF-8");
                        byte[] keyBytes = "1234567890abcdef".getBytes("UTF-8");
                        byte[] xorKey = {};

                        // build the key by picking characters from the table above
                        StringBuilder keyBuilder = new StringBuilder();
                        for (int i = 0; i < 40; i++) {
                            keyBuilder.append((char) keyBytes[(xorKey[i] ^ i) & 0xFF]);
                        }

                        byte[] encryptedData = DimensionUtils.encrypt(dataToEncrypt, keyBuilder.toString());

                        FileOutputStream fos = new FileOutputStream(saveFile, true);
                        fos.write(encryptedData);
                        int encryptedLength = encryptedData.length;
                        fos.write(new byte[]{});
                        fos.write(new byte[]{});
                        fos.close();
                    } catch (Exception e) {
                    }

                    // Reached whether or not the tagging step succeeded, because its exceptions
                    // are caught and ignored; the caller and the listener get the same file.
                    result = saveFile;
                    if (listener != null) {
                        listener.onFileSaved(saveFile);
                    }
                }
            }
        }
        return result;
    }

    public interface OnFileSavedListener {
        void onFileSaved(File file);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For each app that can handle the stored capture intent, revokes the read/write grants
        // that launchCamera gave on outputUri; this is done only on Android O and later.
        if (outputUri != null && captureIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.revokeUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        // Cleared for every request code, including ones this class does not own, so a pending
        // camera grant is dropped by any result and never revoked twice.
        outputUri = null;
        captureIntent = null;

        // Both cases return on cancellation or on a successful save; only an OK result whose save
        // failed breaks out to the error toast, and unknown codes return silently.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Prefers the URI the camera app returned; if there is none, uses photoUri, the
                // file the camera was asked to write.
                Uri imageUri = null;
                if (data != null) {
                    imageUri = data.getData();
                }
                DebugLog.log(imageUri);
                if (imageUri == null) {
                    imageUri = photoUri;
                    DebugLog.log(imageUri);
                }

                File result = saveScaledImage(imageUri);
                if (result != null) {
                    return;
                }
                break;
            }
            case GALLERY_REQUEST_CODE: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                Uri imageUri = data.getData();
                DebugLog.log(imageUri);
                File result = saveScaledImage(imageUri);
                if (result != null) {
                    return;
                }
                break;
            }
            default:
                return;
        }
        Toast.makeText(activity, R.string.window_storage_files_open_file_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-checks the permissions instead of reading the grant results, so the launch resumes only
     * if everything it needs is now held; otherwise a missing-permissions toast appears.
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode) {
        switch (requestCode) {
            case PERMISSIONS_GALLERY:
                if (hasReadStoragePermission()) {
                    launchGallery();
                    return;
                }
                break;
            case PERMISSIONS_CAMERA:
                if (hasCameraAndStoragePermission()) {
                    launchCamera();
                    return;
                }
                break;
            default:
                return;
        }
        Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
    }


    /**
     * Request codes that route permission and activity results back to the matching switch branch,
     * so the four must stay distinct.
     */
    private static final int PERMISSIONS_GALLERY = 97;
    private static final int PERMISSIONS_CAMERA = 98;
    private static final int GALLERY_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 101;

    /**
     * Activity.checkSelfPermission exists from API 23; launchCamera and launchGallery call into
     * this only on that level or higher.
     */
    @SuppressLint("NewApi")
    public final boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasCameraAndStoragePermission() {
        // Below Android Q the camera flow also needs both external-storage permissions; from Q on,
        // the camera permission alone is enough, though launchCamera still requests all three.
        boolean needExternalWriteReadPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        boolean hasPermissions = hasPermission(Manifest.permission.CAMERA);

        if (needExternalWriteReadPermissions) {
            hasPermissions = hasPermissions && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasPermissions = hasPermissions && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return hasPermissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasReadStoragePermission() {
        // From Q on the gallery needs no storage permission, so this returns true without
        // checking.
        boolean needExternalReadPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        return !needExternalReadPermission || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Shows the policy dialog until the user confirms once, with the flag
     * "mintAppCameraPolicyRequired" in "PrefsFile" defaulting to true. After that, calls run the
     * action directly.
     */
    public final void showCameraPolicy(final Action action) {
        SharedPreferences preferences = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        boolean cameraPolicyRequired = preferences.getBoolean("mintAppCameraPolicyRequired", true);

        if (cameraPolicyRequired) {
            InfoWithImageDialog dialog = new InfoWithImageDialog(activity);
            dialog.setTitleText(activity.getString(R.string.camera_policy_info));
            dialog.setDescriptionWithLink(
                    activity.getString(R.string.camera_policy_description),
                    activity.getString(R.string.camera_policy_description_policy_word),
                    new ClickableLinkSpan.SpanClickAction() {
                        @Override
                        public void onSpanClicked() {
                            // The policy link opens RulesFragment with startPageIndex 1, but only
                            // when the host is MainActivity; otherwise the click does nothing.
                            if (activity instanceof MainActivity) {
                                dialog.animateDismiss();
                                Bundle args = new Bundle();
                                args.putInt("startPageIndex", 1);
                                RulesFragment nextWindow = new RulesFragment();
                                nextWindow.setArguments(args);
                                ((MainActivity) activity).showWindow(nextWindow, true);
                            }
                        }
                    });
            InfoWithImageDialog.ButtonConfig confirmConfig = dialog.confirmButton = createPolicyButton(
                    activity.getString(R.string.camera_policy_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is stored before the action runs, so the dialog stays
                            // skipped even if the launch then fails.
                            SharedPreferences preferences = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("mintAppCameraPolicyRequired", false);
                            editor.apply();
                            action.invoke();
                        }
                    });
            // Each button is bound only if the dialog already exposes its view; otherwise only its
            // config is stored on the dialog.
            TextView confirmButton = dialog.confirmButtonView;
            if (confirmButton != null) {
                dialog.bindButton(confirmButton, confirmConfig);
            }
            // Cancel gets a null listener, so the deferred action never runs from it.
            InfoWithImageDialog.ButtonConfig cancelConfig = dialog.cancelButton =
                    createPolicyButton(activity.getString(R.string.camera_policy_cancel), null);
            TextView cancelButton = dialog.cancelButtonView;
            if (cancelButton != null) {
                dialog.bindButton(cancelButton, cancelConfig);
            }
            dialog.show();
        } else {
            action.invoke();
        }
    }

    /**
     * Both policy buttons share colour and small font size; only the title and click listener
     * differ.
     */
    public final InfoWithImageDialog.ButtonConfig createPolicyButton(String title, View.OnClickListener listener) {
        return new InfoWithImageDialog.ButtonConfig(
                title,
                ColorUtils.getColor(activity, R.color.medium_aquamarine),
                activity.getResources().getDimensionPixelSize(R.dimen.font_small),
                true,
                0,
                listener);
    }

    /**
     * Both entry points go through showCameraPolicy, so the camera policy also gates gallery
     * picks.
     */
    public void openCamera() {
        showCameraPolicy(new Action() {
            @Override
            public void invoke() {
                ImagePicker.this.launchCamera();
            }
        });
    }

    public void openGallery() {
        showCameraPolicy(new Action() {
            @Override
            public void invoke() {
                ImagePicker.this.launchGallery();
            }
        });
    }

    /**
     * Below API 23 the check is skipped. When permissions are missing, all three are requested on
     * every version and the flow resumes in onRequestPermissionsResult.
     */
    public final void launchCamera() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = hasCameraAndStoragePermission();
        }
        if (!hasPermissions) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if (fragment != null) {
                fragment.requestPermissions(permissions, PERMISSIONS_CAMERA);
            } else {
                activity.requestPermissions(permissions, PERMISSIONS_CAMERA);
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
        String fileName = StringUtils.concat(dateFormat.format(new Date()), ".jpg");

        File shareDir = null;
        // Without mounted external storage or an external cache dir, no EXTRA_OUTPUT is set and
        // the camera app decides where the photo goes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            shareDir = activity.getExternalCacheDir();
        }
        if (shareDir != null) {
            try {
                shareDir.mkdirs();
            } catch (Exception e) {
            }
            // Deletes every .jpg already in the external cache dir, which also holds files
            // saveScaledImage wrote there, so earlier saved results go away at each new capture.
            if (shareDir.exists()) {
                FilenameFilter filter = new JpgFileFilter(this);
                if (shareDir.isDirectory()) {
                    File[] files = shareDir.listFiles(filter);
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
            }
            File photoFile = new File(shareDir, fileName);
            photoUri = Uri.fromFile(photoFile);
            // From Lollipop on, the camera gets a content URI from the FileProvider with authority
            // packageName + ".provider", which the app must declare; photoUri stays the file URI
            // used as fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);

            } else {
                outputUri = photoUri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // Grants every app able to handle the capture intent read/write access to outputUri,
            // and keeps the intent so onActivityResult can revoke the same grants.
            if (outputUri != null) {
                captureIntent = intent;
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // A fragment detached from its activity launches nothing and shows no toast.
            if (fragment != null) {
                if (fragment.getActivity() != null) {
                    fragment.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.take_photo_by)), CAMERA_REQUEST_CODE);
                }
            } else {
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.take_photo_by)), CAMERA_REQUEST_CODE);
            }
        } catch (Throwable e) {
            Toast.makeText(activity, R.string.window_storage_files_camera_is_not_present, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same permission pattern as launchCamera, but only READ_EXTERNAL_STORAGE is
     * checked and requested; the picked image comes back under GALLERY_REQUEST_CODE.
     */
    public final void launchGallery() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = hasReadStoragePermission();
        }
        if (!hasPermissions) {
            if (fragment != null) {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_GALLERY);
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_GALLERY);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (fragment != null) {
            if (fragment.getActivity() != null) {
                fragment.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_photo_form)), GALLERY_REQUEST_CODE);
            }
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_photo_form)), GALLERY_REQUEST_CODE);
        }
    }
}
