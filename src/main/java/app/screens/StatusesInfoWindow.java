/*
 * Screen that shows how many points each user action earns. The table comes either from a
 * "jsonActions" argument parsed in setupViews or from a request sent by requestStatuses, whose
 * reply goes to StatusesPointsCallback. bindStatuses writes one formatted value per row. Whether
 * the table is present decides what the screen shows: with it, the content is visible and the
 * action bar is supported. Without it, the content is hidden and a request is made when the screen
 * becomes visible.
 */
package app.screens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.PointsSettings;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;

public class StatusesInfoWindow extends BaseLocationFragment {
    public TextView checkInView;
    public TextView answerPollView;
    public TextView selfInfoView;
    public TextView inviteFriendView;
    public TextView useReferrerView;
    public TextView purchaseView;
    public View confirmView;
    public View progressBar;

    public View scrollView;
    /**
     * Parsed points table; null when the argument is missing, blank or not valid JSON.
     */
    public PointsSettings actions;

    public StatusesInfoWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.barBackgroundAlpha = 0;
        builder.style.titleResId = R.string.window_statuses_info_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_statuses_info;
    }

    @Override
    public void setupViews(View pInflate, Bundle pSavedInstanceState) {
        checkInView = (TextView) pInflate.findViewById(R.id.statusesInfoCheckInView);
        answerPollView = (TextView) pInflate.findViewById(R.id.statusesInfoAnswerPollView);
        selfInfoView = (TextView) pInflate.findViewById(R.id.statusesInfoSelfInfoView);
        inviteFriendView = (TextView) pInflate.findViewById(R.id.statusesInfoInviteFriendView);
        useReferrerView = (TextView) pInflate.findViewById(R.id.statusesInfoUseReferrerView);
        purchaseView = (TextView) pInflate.findViewById(R.id.statusesInfoPurchaseView);
        confirmView = pInflate.findViewById(R.id.statusesInfoConfirmView);
        progressBar = pInflate.findViewById(R.id.windowProgressBar);
        scrollView = pInflate.findViewById(R.id.mainScrollView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String jsonActions = arguments.getString("jsonActions");
            // Stays null for a blank argument or on a JSONException, which hides the content and
            // leads onUserVisible to send a request.
            PointsSettings actions = null;
            //noinspection ConstantConditions
            if (!JsonUtils.isBlank(jsonActions))
                try {
                    actions = PointsSettings.fromJson(new JSONObject(jsonActions));
                } catch (JSONException ignored) { }
            this.actions = actions;
        }

        // Every row shows a dash until bindStatuses fills it in.
        checkInView.setText("-");
        answerPollView.setText("-");
        selfInfoView.setText("-");
        inviteFriendView.setText("-");
        useReferrerView.setText("-");
        purchaseView.setText("-");

        PointsSettings points = this.actions;
        if (points != null) {
            bindStatuses(points);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
        }

        Drawable d = new ConfettiDrawable(20, 1241091L, 0.2f);
        scrollView.setBackground(d);

        // The confirm button closes this window by popping it from the main activity.
        confirmView.setOnClickListener(v -> getMainActivity().popWindow());
        // The progress bar starts hidden; requestStatuses shows it and hideProgress hides it
        // again.
        progressBar.setVisibility(View.GONE);
    }

    public final void bindStatuses(PointsSettings actions) {
        setPointsText(checkInView, actions.checkInPointsAmount);
        setPointsText(answerPollView, actions.pollAnswerPointsAmount);
        setPointsText(selfInfoView, actions.completedSelfInformationPointsAmount);
        setPointsText(inviteFriendView, actions.userInvitationPointsAmount);
        setPointsText(useReferrerView, actions.userAcceptInvitationPointsAmount);
        setPointsText(purchaseView, actions.purchasePointsAmount);
    }

    /**
     * Hides the content and shows the progress bar before the request is sent.
     */
    public final void requestStatuses() {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getMainActivity().requestQueue.executeAsync(ApiRequests.getPointsForActions(5), new StatusesPointsCallback(this, this));
    }

    @Override
    public void bindViews(View pInflate, Bundle pSavedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported only once a points table is present.
        return actions != null;
    }

    @Override
    public void onUserVisible() {
        // A request is made only when no table came from the arguments.
        if (actions == null)
            requestStatuses();
    }

    @Override
    public void onUserHidden() {
        requestStatuses();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds "+ ", then the amount as written by appendFormatted with the app's number format and
     * an empty suffix, then the short points label, and sets the result on the target view.
     */
    public final void setPointsText(TextView target, int amount) {
        StringBuilder sb = new StringBuilder("+ ");
        NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), amount, sb, "");
        String formatted = sb.append(getString(R.string.status_points_short)).toString();
        target.setText(formatted);
    }
}
