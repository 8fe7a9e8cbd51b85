/*
 * Turns the response for a data-harvester form into a Form and renders it in a
 * DataHarvesterWindow, and every handler method first calls stopLoading. onFinished builds the
 * form only from a non-empty JSON object, stores it on the window, sets the header text, clears
 * the main activity's window overlay and renders the form. When no form can be built, it calls the
 * activity's showUnexpectedError instead.
 */
package app.screens;

import android.text.TextUtils;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.json.NearbyPlacesCallback;
import app.model.Form;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class HarvesterCallback extends OwnedResponseHandler {
    public final DataHarvesterWindow owner;

    public HarvesterCallback(DataHarvesterWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }
    @Override
    public void onProgress(int progress) {
        DataHarvesterWindow.stopLoading(this.owner);
    }
    @Override
    public void onFinished(ApiResult apiResult) {
        DataHarvesterWindow.stopLoading(this.owner);
        DataHarvesterWindow window = this.owner;
        JSONObject jsonObj = apiResult.getJsonObject();
        Form form=null;
        // An empty object leaves form null, which sends control to the showUnexpectedError branch
        // below.
        if(!JsonUtils.isEmptyObject(jsonObj)) {
            form=new Form(jsonObj);
        }
        if(form != null) {
            window.form=form;
            // A null or empty windowTitle falls back to the default data harvester title string
            // resource.
            String headerText=TextUtils.isEmpty(form.windowTitle) ? window.getString(R.string.window_data_harvester_title) : window.form.windowTitle;
            window.setHeaderText(headerText);
            window.getMainActivity().setWindowOverlay(false);
            window.renderForm(window.form, null);
        } else {
            window.getMainActivity().showUnexpectedError();
        }
    }
    @Override
    public boolean shouldRetry(Exception error) {
        DataHarvesterWindow.stopLoading(this.owner);
        // The returned flag is true only when this handler is also a NearbyPlacesCallback
        // instance.
        return ((Object) this) instanceof NearbyPlacesCallback;
    }
}
