/*
 * Handles the update-version check started by a SplashFragment and decides whether update info is
 * recorded before the splash moves on. Both onFinished and shouldRetry clear the owner's loading
 * flag, set ready and call SplashFragment.openNextScreen on every path, so the splash proceeds
 * whether the check succeeds or fails. Two keys in the "PrefsFile" SharedPreferences carry state
 * between runs: updateLastVersionInfo holds the newest version name recorded, and updateLastDate
 * holds the day the update info was last recorded, in yyyy-MM-dd form.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;

public class UpdateCheckCallback extends OwnedResponseHandler {
    public final SplashFragment owner;

    public UpdateCheckCallback(SplashFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner=owner;
    }
    @Override
    public void onProgress(int progress) {
        // Clears both flags without moving to the next screen.
        this.owner.loading=false;
        this.owner.ready=false;
    }
    @Override
    public void onFinished(ApiResult apiResult) {
        this.owner.loading=false;
        this.owner.ready=true;
        JSONObject jsonObj=apiResult.getJsonObject();
        // ids keeps its default unless the response holds a "version" object, in which case it
        // takes that object's "name" string.
        String ids="";
        if(!JsonUtils.isEmptyObject(jsonObj)) {
            JSONObject version=jsonObj.optJSONObject("version");
            if(version!=null) {
                ids=JsonUtils.optStringOrDefault(version, "name", "");
            }
        }
        // When isUpdateAvailable rejects the name, nothing is stored, owner.version is left
        // unchanged, and the splash moves on.
        if(UpdateInfoWindow.isUpdateAvailable(this.owner.getMainActivity(), ids)) {
            String lastVersionInfo=UpdateInfoWindow.getLastKnownVersionInfo(this.owner.getMainActivity());
            // A version counts as new when none was stored yet or when compareVersions ranks the
            // received name above the stored one.
            boolean isNewVersion=TextUtils.isEmpty(lastVersionInfo) || UpdateInfoWindow.compareVersions(ids, lastVersionInfo) > 0;
            if(isNewVersion) {
                Context context=this.owner.getMainActivity();
                if(context!=null) {
                    // Storing the name means the same version is not counted as new on the next
                    // check, so the once-a-day rule below applies to it from then on.
                    SharedPreferences.Editor editor=context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();
                    if(ids==null) {
                        editor.remove("updateLastVersionInfo");
                    } else {
                        editor.putString("updateLastVersionInfo", ids);
                    }
                    editor.commit();
                }
                this.owner.getMainActivity().refreshSideMenu();
            }
            String lastDateText=null;
            // For an already known version, an updateLastDate entry that parses to today's
            // calendar day ends the callback early, with owner.version and the stored date left
            // untouched.
            if(!isNewVersion) {
                Context context=this.owner.getMainActivity();
                Calendar lastCheckDate;
                if(context==null) {
                    lastCheckDate=null;
                } else {
                    lastCheckDate=DimensionUtils.parseDate(context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("updateLastDate", null));
                }
                // the update info is shown at most once a day for an already known version
                boolean showUpdate=true;
                if(lastCheckDate!=null) {
                    Calendar now=Calendar.getInstance();
                    // Only a check made on the same calendar day suppresses the prompt.
                    if(lastCheckDate.get(Calendar.YEAR)==now.get(Calendar.YEAR) && lastCheckDate.get(Calendar.MONTH)==now.get(Calendar.MONTH) && lastCheckDate.get(Calendar.DAY_OF_MONTH)==now.get(Calendar.DAY_OF_MONTH)) {
                        showUpdate=false;
                    }
                }
                if(!showUpdate) {
                    SplashFragment.openNextScreen(this.owner);
                    return;
                }
            }
            // This point is reached for a new version, or for a known one not yet recorded today.
            // It stores today's date and then sets owner.version.
            Context activity=this.owner.getActivity();
            Calendar now=Calendar.getInstance();
            if(activity!=null) {
                SharedPreferences.Editor editor=activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();
                if(now==null) {
                    editor.remove("updateLastDate");
                } else {
                    try {
                        // If formatting throws, lastDateText stays null and null is stored under
                        // updateLastDate.
                        lastDateText=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now.getTime());
                    } catch(Exception e) {}
                    editor.putString("updateLastDate", lastDateText);
                }
                editor.commit();
            }
            this.owner.version=ids;
        }
        SplashFragment.openNextScreen(this.owner);
    }
    @Override
    public boolean shouldRetry(Exception error) {
        SplashFragment owner=this.owner;
        owner.loading=false;
        owner.ready=true;
        SplashFragment.openNextScreen(owner);
        // A failed check still opens the next screen, and the method reports true.
        return true;
    }
}
