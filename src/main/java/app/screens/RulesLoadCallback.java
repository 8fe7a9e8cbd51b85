/*
 * Loads rules for RulesFragment. Every outcome hides the rules progress. Both onResult and
 * onFinished parse the JSON array, mark the rules as loaded, replace the fragment's list and show
 * it.
 */
package app.screens;

import java.util.ArrayList;

import org.json.JSONArray;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RulesLoadCallback extends OwnedResponseHandler {

    public final RulesFragment owner;

    public RulesLoadCallback(RulesFragment appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        RulesFragment.hideRulesProgress(owner);

        int errorCode = getErrorCode(error);
        // no error code is handled here
        EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult result) {
        RulesFragment activity = this.owner;
        RulesFragment.hideRulesProgress(activity);
        // Only onResult guards against a null result; onFinished reads the array directly.
        if(result != null) {
            activity.rulesLoaded = true;

            JSONArray array = result.getJsonArray();
            ArrayList rules = RulesFragment.parseRules(activity, array);
            // Clearing before addAll replaces the list, so running both onResult and onFinished
            // leaves one copy of each rule, not two.
            activity.rules.clear();
            activity.rules.addAll(rules);
            activity.showRules(activity.rules);
        }
    }

    @Override
    public void onProgress(int total) {
        RulesFragment.hideRulesProgress(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        RulesFragment activity = this.owner;
        RulesFragment.hideRulesProgress(activity);
        // Same steps as onResult, without the null check.
        activity.rulesLoaded = true;

        JSONArray array = result.getJsonArray();
        ArrayList rules = RulesFragment.parseRules(activity, array);
        activity.rules.clear();
        activity.rules.addAll(rules);
        activity.showRules(activity.rules);
    }
}
