/*
 * Response handler that fills the system administrator window's text view with HTML from the
 * server, rendered with a list tag handler. Failure, completion and a non-null result each hide
 * the progress, show the view and set the owner's loaded flag. On failure the view shows whatever
 * text it already held.
 */
package app.screens;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ListTagHandler;

public class HtmlTextCallback extends OwnedResponseHandler {

    public final SystemAdministratorWindow owner;

    public HtmlTextCallback(SystemAdministratorWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        SystemAdministratorWindow.hideProgress(owner);
        owner.administratorView.setVisibility(View.VISIBLE);
        owner.loaded = true;

        int errorCode = getErrorCode(exception);

        switch (EnumTables.toZeroBased(errorCode)) {

        }

        // Returns true only when this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onResult(ApiResult result) {
        // Progress is hidden even for a null result, but the view stays as it was in that case.
        SystemAdministratorWindow.hideProgress(owner);

        if (result != null) {
            String html = result.getString();
            // A null or empty string keeps the current text, but the view is still made visible.
            if (!TextUtils.isEmpty(html)) {
                owner.administratorView.setText(Html.fromHtml(html, null, new ListTagHandler()));
            }
            owner.administratorView.setVisibility(View.VISIBLE);
            owner.loaded = true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        SystemAdministratorWindow.hideProgress(owner);

        String html = result.getString();
        if (!TextUtils.isEmpty(html)) {
            owner.administratorView.setText(Html.fromHtml(html, null, new ListTagHandler()));
        }
        owner.administratorView.setVisibility(View.VISIBLE);
        owner.loaded = true;
    }
}
