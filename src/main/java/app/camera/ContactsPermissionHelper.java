/*
 * Puts loading of the device contacts behind a policy dialog and the READ_CONTACTS runtime
 * permission, then loads the contacts off the main thread. checkPolicy either shows the dialog,
 * whose confirm button leads into the permission check, or runs that check at once. With
 * permission held, it starts a ContactsLoadTask. Without it, it asks the host fragment under
 * request code 127, and onPermissionResult starts the task once the permission is granted. Results
 * go from the task through a ForwardingListener to the listener given to init. The running task is
 * kept in loadTask so cancelLoad can stop it.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.dialog.InfoWithImageDialog;
import app.model.LabeledItem;
import app.screens.BaseLocationFragment;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class ContactsPermissionHelper {
    public BaseLocationFragment host;
    public Activity activity;

    public ContactsResultListener listener;
    public AsyncTask<Void, Void, ArrayList<LabeledItem>> loadTask;

    /**
     * Must run before checkPolicy or onPermissionResult, because both read activity and host and
     * dereference them without null checks.
     */
    public void init(Activity activity, BaseLocationFragment host, ContactsResultListener listener){
        this.activity = activity;
        this.host = host;
        this.listener = listener;
    }

    /**
     * Only request code 127, the code checkPolicy uses, is handled here. An empty or denied result
     * starts nothing and notifies no one.
     */
    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 127) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadTask = new ContactsLoadTask(host, new ForwardingListener(this));
                loadTask.execute();
            }
        }
    }

    /**
     * Only a task still in the RUNNING state is cancelled. A pending or finished task is left
     * alone. Passing true lets the background read be interrupted.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
    }

    public void checkPolicy(){
        // Runs either after the policy is accepted or directly when no dialog is needed. It either
        // starts the load or asks for the permission.
        PermissionCallback firstCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                Context context = activity;
                boolean hasPermission;
                // Before API 23 (M), permissions are granted at install time, so the runtime check
                // only applies from M onward.
                hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                if(hasPermission){
                    loadTask = new ContactsLoadTask(host, new ForwardingListener(ContactsPermissionHelper.this));
                    loadTask.execute();
                }else{
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    // The result of this request comes back through the fragment. The 127 used
                    // here must match the code onPermissionResult checks.
                    host.requestPermissions(permissions, 127);
                }
            }
        };

        SharedPreferences sp = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // The flag defaults to true, so the dialog appears whenever no value is stored under this
        // key.
        boolean alertRequired = sp.getBoolean("mintAppContactsPolicyRequired", true);

        if(alertRequired) {
            final InfoWithImageDialog dialog = new InfoWithImageDialog(activity);

            dialog.setTitleText(activity.getString(R.string.contacts_policy_info));
            dialog.setDescriptionWithLink(activity.getString(R.string.contacts_policy_description),
                    activity.getString(R.string.contacts_policy_description_policy_word),
                    new StartPageOpener(this, dialog));
            // The confirm listener is given firstCallback, so accepting the policy leads into the
            // permission check. Each button config is stored on the dialog, and it is bound to a
            // view only if that view already exists.
            InfoWithImageDialog.ButtonConfig confirmButton = dialog.confirmButton =
                    createButton(activity.getString(R.string.contacts_policy_confirm),
                            new ContactsPolicyAcceptListener(this, firstCallback));
            TextView confirmView = dialog.confirmButtonView;
            if (confirmView != null) {
                dialog.bindButton(confirmView, confirmButton);
            }
            // The cancel button gets a null click listener, so nothing here is told about a
            // refusal.
            InfoWithImageDialog.ButtonConfig cancelButton = dialog.cancelButton =
                    createButton(activity.getString(R.string.contacts_policy_cancel),
                            null);
            TextView cancelView = dialog.cancelButtonView;
            if (cancelView != null) {
                dialog.bindButton(cancelView, cancelButton);
            }
            dialog.show();

        }else{
            firstCallback.onGranted();
        }
    }

    /**
     * Builds the shared style for both dialog buttons: medium aquamarine color and the small font
     * size converted to pixels. The remaining arguments, true and 0, are passed as they are.
     */
    public final InfoWithImageDialog.ButtonConfig createButton(String text, View.OnClickListener listener){
        int colorId = ColorUtils.getColor(activity, R.color.medium_aquamarine);
        int textSize = activity.getResources().getDimensionPixelSize(R.dimen.font_small);
        return new InfoWithImageDialog.ButtonConfig(text, colorId, textSize, true, 0, listener);
    }

    /**
     * onLoadStarted fires before the background read and onResult fires after it. ContactsLoadTask
     * calls both from onPreExecute and onPostExecute, which AsyncTask runs on the main thread.
     */
    public static interface ContactsResultListener{
        void onResult(ArrayList<LabeledItem> resultSet);
        void onLoadStarted();
    }

    public static class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<LabeledItem>> {
        public ContactsResultListener listener;
        public BaseLocationFragment host;

        public ContactsLoadTask(BaseLocationFragment host,
                         ContactsResultListener listener) {
            this.host = host;
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            if (listener != null) {
                listener.onLoadStarted();
            }
        }

        @Override
        public ArrayList<LabeledItem> doInBackground(Void... params) {
            HashMap<String, LabeledItem> numbers = new HashMap<>();
            // If the host no longer has its main activity, nothing is read and an empty list is
            // returned.
            MainActivity activity = host.getMainActivity();

            long startTime = System.currentTimeMillis();

            // Any exception during reading is printed and swallowed. Whatever was already
            // collected into numbers is still returned.
            try {
                if (activity != null) {
                    new ContactsReader(activity).collectContacts(numbers);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long endTime = System.currentTimeMillis();

            // The map is keyed by email or by normalized phone number, so each value appears only
            // once. Sorting uses LabeledItem's natural ordering.
            ArrayList<LabeledItem> nums = new ArrayList<>(numbers.values());
            Collections.sort(nums);

            long endSortingTime = System.currentTimeMillis();
            int filteredCount = numbers.size();

            return nums;
        }

        @Override
        public void onPostExecute(ArrayList<LabeledItem> resultSet) {
            if (listener != null) {
                listener.onResult(resultSet);
            }
            // Dropping host after delivery releases the finished task's reference to the fragment.
            host = null;
        }
    }

    public interface PermissionCallback{
        void onGranted();
    }
}
