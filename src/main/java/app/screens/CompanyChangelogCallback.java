/*
 * Handles the response of a request made for RulesChangesWindow and renders the result into that
 * window. Each callback first stops the window's loading state and hides its progress. Errors go
 * to the window's error views. A successful JSON result is turned into one HTML string that fills
 * rulesView. The window is kept in a public final field, and the callbacks work on its views and
 * static helpers directly.
 */
package app.screens;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.json.JsonUtils;
import app.model.ReleaseNotes;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ListTagHandler;

public class CompanyChangelogCallback extends OwnedResponseHandler {

    /**
     * Window whose views and static helpers every callback uses; it is kept apart from the owning
     * fragment that is passed to the superclass.
     */
    public final RulesChangesWindow window;

    public CompanyChangelogCallback(RulesChangesWindow window, BaseLocationFragment fragment) {
        super(fragment);

        this.window = window;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        RulesChangesWindow.stopLoading(window);
        RulesChangesWindow.hideProgress(window);

        // The code from getErrorCode is mapped through EnumTables.toZeroBased before the switch; a
        // zero-based value of 98 shows the exception message as it is.
        final int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode) ) {
            case 98: {
                RulesChangesWindow.showError(window, e.getMessage());

                return true;
            }
            default: {
                // For any other code, an IOException puts the connection_lost text straight into
                // errorContainer, and anything else goes through showError with its message, or
                // with null when e is null. Both branches return true.
                if (e instanceof IOException) {
                    final String message = window.getString(R.string.connection_lost);
                    window.errorContainer.setVisibility(View.VISIBLE);
                    window.errorInfoView.setText(message);
                } else {
                    RulesChangesWindow.showError(window, e != null ? e.getMessage() : null);
                }

                return true;
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // A progress report ends the loading display and calls showError with a null message.
        RulesChangesWindow.stopLoading(window);
        RulesChangesWindow.hideProgress(window);
        RulesChangesWindow.showError(window, null);
    }

    @Override
    public void onFinished(ApiResult result) {
        RulesChangesWindow.stopLoading(window);
        RulesChangesWindow.hideProgress(window);

        final JSONObject jsonObject = result.getJsonObject();
        // A null JSON object goes to showError(null). Otherwise the window shows rulesContainer
        // and the bottom buttons, even when the HTML built below is empty.
        if (jsonObject != null) {
            jsonObject.optLong("id");
            JsonUtils.defaultIfBlank(jsonObject.optString("createdDate"), null);
            JsonUtils.defaultIfBlank(jsonObject.optString("expirationDate"), null);
            // optString gives an empty string for a missing key, and defaultIfBlank turns blank
            // values into null, so the isEmpty checks below treat missing and blank fields alike.
            final String headerText = JsonUtils.defaultIfBlank(jsonObject.optString("description"), null);
            //changes
            JSONArray changesArray = jsonObject.optJSONArray("changelog");
            ArrayList<ReleaseNotes.ChangeEntry> changesList = new ArrayList<ReleaseNotes.ChangeEntry>();
            // Array entries that are not JSON objects are skipped, and the rest keep their order.
            if (changesArray != null) {
                for (int i = 0; i < changesArray.length(); i++) {
                    JSONObject changesObject = changesArray.optJSONObject(i);
                    if (changesObject != null) {
                        final long changeId = changesObject.optLong("id");
                        final String beforeText = JsonUtils.defaultIfBlank(changesObject.optString("before"), null);
                        final String titleBefore = JsonUtils.defaultIfBlank(changesObject.optString("titleBefore"), null);
                        final String afterText = JsonUtils.defaultIfBlank(changesObject.optString("after"), null);
                        final String titleAfter = JsonUtils.defaultIfBlank(changesObject.optString("titleAfter"), null);
                        final String title = JsonUtils.defaultIfBlank(changesObject.optString("title"), null);

                        changesList.add(new ReleaseNotes.ChangeEntry(changeId, beforeText, titleBefore, afterText, titleAfter, title));
                    }
                }
            }
            //notes
            final String bodyText = JsonUtils.defaultIfBlank(jsonObject.optString("data"), null);

            // Strings are appended without escaping, so any markup inside them is rendered by
            // Html.fromHtml. Example: one change with title A and before text x, and no other
            // fields, gives a bold level-two heading A, a paragraph x, then two line breaks.
            final StringBuilder html = new StringBuilder();
            // The description header appears only when there is at least one change. With no
            // changes, the raw data field is the whole body, and with neither the text is empty.
            if (!changesList.isEmpty()) {
                if (!TextUtils.isEmpty(headerText)) {
                    html.append("<p>");
                    html.append(headerText);
                    html.append("</p>");
                    html.append("<br>");
                }
                for (ReleaseNotes.ChangeEntry change : changesList) {
                    if (!TextUtils.isEmpty(change.title)) {
                        html.append("<h2><b>");
                        html.append(change.title);
                        html.append("</b></h2>");
                    }
                    if (!TextUtils.isEmpty(change.titleBefore)) {
                        html.append("<h3><b>");
                        html.append(change.titleBefore);
                        html.append("</b></h3>");
                    }
                    if (!TextUtils.isEmpty(change.before)) {
                        html.append("<p>");
                        html.append(change.before);
                        html.append("</p>");
                    }
                    if (!TextUtils.isEmpty(change.titleAfter)) {
                        html.append("<h3><b>");
                        html.append(change.titleAfter);
                        html.append("</b></h3>");
                    }
                    if (!TextUtils.isEmpty(change.after)) {
                        html.append("<p>");
                        html.append(change.after);
                        html.append("</p>");
                    }
                    html.append("<br><br>");
                }
            } else if (bodyText != null) {
                html.append(bodyText);
            }
            window.rulesContainer.setVisibility(View.VISIBLE);
            window.bottomButtonContainer.setVisibility(View.VISIBLE);
            // Html.fromHtml gets no image getter, and a ListTagHandler receives the tags that Html
            // does not handle itself.
            window.rulesView.setText(Html.fromHtml(html.toString(), null, new ListTagHandler()));
        } else {
            RulesChangesWindow.showError(window, null);
        }
    }
}
