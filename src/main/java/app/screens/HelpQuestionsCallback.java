/*
 * Loads help quiz items into a HelpUserWindow. Every hook hides the owner's loading state, and the
 * result hooks parse the JSON array into Quiz items and pass them to refreshItems.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Quiz;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class HelpQuestionsCallback extends OwnedResponseHandler {
    public final HelpUserWindow owner;

    public HelpQuestionsCallback(HelpUserWindow context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int progress) {
        owner.hideLoading();
    }

    @Override
    public void onResult(ApiResult result) {
        owner.hideLoading();

        // onResult skips parsing on a null result; onFinished reads the array without that check.
        if (result != null) {
            ArrayList<Quiz> items = owner.parseItems(result.getJsonArray());
            HelpUserWindow.refreshItems(owner, items);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        owner.hideLoading();
        ArrayList<Quiz> items = owner.parseItems(result.getJsonArray());
        HelpUserWindow.refreshItems(owner, items);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        owner.hideLoading();
        int userError = getErrorCode(error);
        int code = EnumTables.toZeroBased(userError);
        switch (code) {

        }
        // Returns true only when this instance is also a NearbyPlacesCallback; otherwise it
        // returns false.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
