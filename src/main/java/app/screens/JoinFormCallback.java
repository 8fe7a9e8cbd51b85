/*
 * Handles the server response to a form submitted from the data form window. Every callback first
 * returns the window to its ready state through showFormReady. On success, a company join form
 * opens a success screen carrying the serialized company as result data with result code 1; any
 * other form type just closes the current window.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class JoinFormCallback extends OwnedResponseHandler {

    public final DataHarvesterWindow joinScreen;

    @Override
    public void onProgress(int progress) {
        DataHarvesterWindow.showFormReady(joinScreen);
    }

    @Override
    public void onFinished(ApiResult result) {
        DataHarvesterWindow.showFormReady(joinScreen);

        result.getJsonObject();

        if ("companyJoinFormType".equals(joinScreen.formType)) {
            SuccessFragment fragment = new SuccessFragment();

            Bundle bundle = new Bundle();
            bundle.putString("action", "joinToProgram");

            // An empty success message falls back to the generic sent-success string.
            String msg = TextUtils.isEmpty(joinScreen.form.successMessage) ?
                    joinScreen.getString(R.string.window_data_harvester_send_success) :
                    joinScreen.form.successMessage;
            bundle.putString("desc", msg);

            Bundle extra = new Bundle();
            BundleUtils.putSerializedValue(joinScreen.company, extra, "companyJoinResult");
            bundle.putInt("resultCode", 1);
            bundle.putBundle("resultData", extra);

            fragment.setArguments(bundle);

            joinScreen.getMainActivity()
                    .showWindow(fragment, true);
        } else {
            joinScreen.getMainActivity().popWindow();
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        DataHarvesterWindow.showFormReady(joinScreen);

        int code = getErrorCode(e);
        switch (EnumTables.toZeroBased(code)) {
            // This error case shows the exception message on the form and returns true.
            case 306:
                joinScreen.setError(e.getMessage());
                return true;
            default:
                // Any other error returns true only when this instance is also a
                // NearbyPlacesCallback.
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

    public JoinFormCallback(DataHarvesterWindow joinScreen, BaseLocationFragment target) {
        super(target);
        this.joinScreen = joinScreen;
    }

}
