/*
 * Turns a rules response into text for a RulesFragment. onResult and onFinished parse the JSON
 * object the same way: the top-level id, dates and description, then each changelog entry into a
 * ReleaseNotes.ChangeEntry, and finally the "data" string, which is handed to showRulesText. Every
 * callback hides the rules progress, but onResult does so only when a result is present, and
 * shouldRetry always returns false.
 */
package app.screens;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.model.ReleaseNotes;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ChangelogCallback extends OwnedResponseHandler {
    public final RulesFragment fragment;

    public ChangelogCallback(RulesFragment rulesFragment, BaseLocationFragment owner) {
        super(owner);

        this.fragment = rulesFragment;
    }

    @Override
    public void onProgress(int progress) {
        RulesFragment.hideRulesProgress(fragment);
    }

    @Override
    public void onResult(ApiResult res) {
        // A null result leaves the progress indicator as it is, unlike onFinished, which hides it
        // before reading its result.
        if (res != null) {
            RulesFragment.hideRulesProgress(fragment);

            JSONObject json = res.getJsonObject();
            if (json != null) {
                long id = json.optLong("id");
                // optString returns an empty string for a missing key, and that value goes to
                // defaultIfBlank with null as the fallback.
                String createdDate = JsonUtils.defaultIfBlank(json.optString("createdDate"), null);
                String expirationDate = JsonUtils.defaultIfBlank(json.optString("expirationDate"), null);
                String description = JsonUtils.defaultIfBlank(json.optString("description"), null);

                // optJSONArray gives null when "changelog" is missing or is not an array; the loop
                // is then skipped and the list stays empty.
                JSONArray arr = json.optJSONArray("changelog");
                ArrayList changelog = new ArrayList();

                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Entries that are not JSON objects come back as null and are skipped, so
                        // the list can be shorter than the array; for example, an array holding
                        // two objects and one number yields two entries.
                        JSONObject jsonEntry = arr.optJSONObject(i);
                        if (jsonEntry != null) {
                            // optLong yields 0 when an entry has no id.
                            long entryId = jsonEntry.optLong("id");

                            String before = JsonUtils.defaultIfBlank(jsonEntry.optString("before"), null);
                            String titleBefore = JsonUtils.defaultIfBlank(jsonEntry.optString("titleBefore"), null);
                            String after = JsonUtils.defaultIfBlank(jsonEntry.optString("after"), null);
                            String titleAfter = JsonUtils.defaultIfBlank(jsonEntry.optString("titleAfter"), null);
                            String title = JsonUtils.defaultIfBlank(jsonEntry.optString("title"), null);

                            changelog.add(new ReleaseNotes.ChangeEntry(entryId, before, titleBefore, after, titleAfter, title));
                        }
                    }
                }

                String data = JsonUtils.defaultIfBlank(json.optString("data"), null);
                fragment.showRulesText(data);
            }
        }
    }

    @Override
    public void onFinished(ApiResult res) {
        RulesFragment.hideRulesProgress(fragment);

        // res is dereferenced directly, so onFinished needs a non-null result.
        JSONObject json = res.getJsonObject();
        if (json != null) {
            // This parse mirrors the one in onResult, so any change to the field handling has to
            // be made in both methods.
            long id = json.optLong("id");
            String createdDate = JsonUtils.defaultIfBlank(json.optString("createdDate"), null);
            String expirationDate = JsonUtils.defaultIfBlank(json.optString("expirationDate"), null);
            String description = JsonUtils.defaultIfBlank(json.optString("description"), null);

            JSONArray arr = json.optJSONArray("changelog");
            ArrayList changelog = new ArrayList();

            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonEntry = arr.optJSONObject(i);
                    if (jsonEntry != null) {
                        long entryId = jsonEntry.optLong("id");

                        String before = JsonUtils.defaultIfBlank(jsonEntry.optString("before"), null);
                        String titleBefore = JsonUtils.defaultIfBlank(jsonEntry.optString("titleBefore"), null);
                        String after = JsonUtils.defaultIfBlank(jsonEntry.optString("after"), null);
                        String titleAfter = JsonUtils.defaultIfBlank(jsonEntry.optString("titleAfter"), null);
                        String title = JsonUtils.defaultIfBlank(jsonEntry.optString("title"), null);

                        changelog.add(new ReleaseNotes.ChangeEntry(entryId, before, titleBefore, after, titleAfter, title));
                    }
                }
            }

            String data = JsonUtils.defaultIfBlank(json.optString("data"), null);

            fragment.showRulesText(data);
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        RulesFragment.hideRulesProgress(fragment);
        int errorCode = getErrorCode(exception);
        int index = EnumTables.toZeroBased(errorCode);
        return false;
    }
}
