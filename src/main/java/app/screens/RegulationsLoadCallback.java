/*
 * Receives the outcome of the regulations request and updates the owning RegulationsWindow's text
 * view and loaded flag. Each callback first hides the window's progress. When a JSON object is
 * present, its "data" field is rendered as HTML with a ListTagHandler and the view is then made
 * visible. onResult tolerates a null result, while onFinished dereferences it directly. Failures
 * in shouldRetry leave the window in the same visible, loaded state as a success, and only then
 * decide the retry answer.
 */
package app.screens;

import android.text.Html;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.model.ReleaseNotes;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ListTagHandler;
import app.json.NearbyPlacesCallback;

/**
 * Loads regulations into RegulationsWindow. onResult and onFinished parse the same JSON and should
 * be changed together.
 */
public class RegulationsLoadCallback extends OwnedResponseHandler {
    /**
     * The window whose progress, regulationsTextView and loaded flag every callback here updates.
     */
    public final RegulationsWindow owner;

    /**
     * targetFragment is handed to the superclass, and context becomes the window this handler
     * updates.
     */
    public RegulationsLoadCallback(RegulationsWindow context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int progress) {
        // Only progress is hidden here. The text view's content and visibility and the loaded flag
        // are left as they were.
        RegulationsWindow.hideProgress(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        RegulationsWindow.hideProgress(owner);

        // A null result only hides progress. The text view stays as it was, and loaded is not set.
        if (result != null) {
            JSONObject json = result.getJsonObject();

            if (json != null) {
                long id = json.optLong("id");
                // optString yields an empty string for an absent key, and defaultIfBlank with a
                // null default turns that into null, so missing and blank fields look the same.
                String changeDesc = JsonUtils.defaultIfBlank(json.optString("createdDate"), null);
                String expirationDate = JsonUtils.defaultIfBlank(json.optString("expirationDate"), null);
                String description = JsonUtils.defaultIfBlank(json.optString("description"), null);

                JSONArray jsonEntries = json.optJSONArray("changelog");

                ArrayList<ReleaseNotes.ChangeEntry> entries = new ArrayList<>();

                if (jsonEntries != null) {
                    // The loop runs from index 0 to length minus one, so an empty changelog array
                    // adds no entries.
                    for (int i = 0; i < jsonEntries.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, and those
                        // entries are skipped.
                        JSONObject jsonEntry = jsonEntries.optJSONObject(i);

                        if (jsonEntry != null) {
                            long pageId = jsonEntry.optLong("id");
                            String beforeText = JsonUtils.defaultIfBlank(jsonEntry.optString("before"), null);
                            String beforeTitle = JsonUtils.defaultIfBlank(jsonEntry.optString("titleBefore"), null);
                            String afterText = JsonUtils.defaultIfBlank(jsonEntry.optString("after"), null);
                            String afterTitle = JsonUtils.defaultIfBlank(jsonEntry.optString("titleAfter"), null);
                            String change = JsonUtils.defaultIfBlank(jsonEntry.optString("title"), null);
                            // Each object entry becomes one ChangeEntry in a list that lives only
                            // for this call.
                            entries.add(new ReleaseNotes.ChangeEntry(pageId, beforeText, beforeTitle, afterText, afterTitle, change));
                        }
                    }
                }

                // defaultIfBlank turns a blank "data" value into null.
                String text = JsonUtils.defaultIfBlank(json.optString("data"), null);

                // HTML is set only for non-blank "data". Otherwise the view keeps its previous
                // text.
                if (text != null)
                    owner.regulationsTextView.setText(Html.fromHtml(text, null, new ListTagHandler()));
            }

            // The view is shown and loaded is set even when the JSON object is null.
            owner.regulationsTextView.setVisibility(View.VISIBLE);
            owner.loaded = true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        RegulationsWindow.hideProgress(owner);

        // The result is not checked for null here, unlike in onResult.
        JSONObject json = result.getJsonObject();

        // The parsing matches onResult. A null JSON object skips straight to showing the view.
        if (json != null) {
            long id = json.optLong("id");
            String changeDesc = JsonUtils.defaultIfBlank(json.optString("createdDate"), null);
            String expirationDate = JsonUtils.defaultIfBlank(json.optString("expirationDate"), null);
            String description = JsonUtils.defaultIfBlank(json.optString("description"), null);

            JSONArray jsonEntries = json.optJSONArray("changelog");

            ArrayList<ReleaseNotes.ChangeEntry> entries = new ArrayList<>();

            if (jsonEntries != null) {
                for (int i = 0; i < jsonEntries.length(); i++) {
                    JSONObject jsonEntry = jsonEntries.optJSONObject(i);

                    if (jsonEntry != null) {
                        long pageId = jsonEntry.optLong("id");
                        String beforeText = JsonUtils.defaultIfBlank(jsonEntry.optString("before"), null);
                        String beforeTitle = JsonUtils.defaultIfBlank(jsonEntry.optString("titleBefore"), null);
                        String afterText = JsonUtils.defaultIfBlank(jsonEntry.optString("after"), null);
                        String afterTitle = JsonUtils.defaultIfBlank(jsonEntry.optString("titleAfter"), null);
                        String change = JsonUtils.defaultIfBlank(jsonEntry.optString("title"), null);
                        entries.add(new ReleaseNotes.ChangeEntry(pageId, beforeText, beforeTitle, afterText, afterTitle, change));
                    }
                }
            }

            String text = JsonUtils.defaultIfBlank(json.optString("data"), null);

            if (text != null)
                owner.regulationsTextView.setText(Html.fromHtml(text, null, new ListTagHandler()));
        }

        // Unlike in onResult, these two steps run whenever getJsonObject returns, whatever the
        // JSON held.
        owner.regulationsTextView.setVisibility(View.VISIBLE);
        owner.loaded = true;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        // Errors also show the view and set loaded, the same as a success.
        RegulationsWindow.hideProgress(owner);
        owner.regulationsTextView.setVisibility(View.VISIBLE);
        owner.loaded = true;

        // The raw code from the superclass is converted with toZeroBased before it is switched on.
        int errorCode = getErrorCode(error);
        int code = EnumTables.toZeroBased(errorCode);

        // The switch has no cases, so every code continues to the type check below.
        switch (code) {

        }

        // The method returns true only when this instance is a NearbyPlacesCallback, and false for
        // every error code otherwise.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;

        return false;
    }
}
