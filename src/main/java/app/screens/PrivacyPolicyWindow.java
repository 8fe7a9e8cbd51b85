/*
 * Loads the common privacy policy from the API and shows a progress bar while it is fetched. Each
 * load shows the bar, makes the text view INVISIBLE and sends the reply to an HtmlErrorCallback
 * built with this window, while hideProgress is the static helper that hides the bar.
 * supportsActionBar follows the loaded flag, which setupViews resets to false.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;

import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class PrivacyPolicyWindow extends BaseLocationFragment {

    public View progressBar;
    public TextView policyText;

    public boolean loaded;

    public PrivacyPolicyWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_privacy_policy_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_privacy_policy;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.privacyPolicyProgress);
        policyText = view.findViewById(R.id.privacyPolicyTextView);

        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the text view's space in the layout while the policy is not shown.
        policyText.setVisibility(View.INVISIBLE);

        loaded = false;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {
        return loaded;
    }

    @Override
    public void onUserVisible() {
        // Both onUserVisible and onUserHidden start a new request, so the policy is fetched again
        // each time either runs.
        loadPrivacyPolicy();
    }

    @Override
    public void onUserHidden() {
        loadPrivacyPolicy();
    }

    public final void loadPrivacyPolicy() {
        progressBar.setVisibility(View.VISIBLE);
        policyText.setVisibility(View.INVISIBLE);

        MainActivity activity = getMainActivity();
        ApiClient apiClient = activity.requestQueue;
        ApiRequest request = ApiRequests.getCommonPrivacyPolicy(5);
        apiClient.executeAsync(request, new HtmlErrorCallback(this, this));
    }

    public static void hideProgress(PrivacyPolicyWindow window) {
        // Uses INVISIBLE rather than GONE, so the layout keeps the bar's space.
        window.progressBar.setVisibility(View.INVISIBLE);
    }

}
