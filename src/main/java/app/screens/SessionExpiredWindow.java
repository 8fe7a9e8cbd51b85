/*
 * Shown when the session has expired. On becoming visible it wipes local receipts, notifications,
 * the request cache and the back stack. It then refreshes notifications, and only after that
 * finishes does it show its content, clear the session and report the change. The confirm button
 * starts login again, prefilled with a confirmed contact when the profile has one.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.camera.NotificationMapStore;
import app.camera.ReceiptFiles;
import app.camera.UserSession;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.TapOnFirebaseMessagingService;

public class SessionExpiredWindow extends BaseLocationFragment {

    public View progressView;
    public View contentView;

    public SessionExpiredWindow() {
        ActionBarConfig.Builder configBuilder = new ActionBarConfig.Builder();
        configBuilder.setDefaultTextStyle();
        configBuilder.setDefaultColors();
        // A background alpha of 0 makes the action bar fully transparent.
        configBuilder.style.barBackgroundAlpha = 0;
        layoutFlags = configBuilder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_session_expire;
    }

    /**
     * Nothing to bind here; setupViews looks up every view it needs.
     */
    @Override
    public void bindViews(View content, Bundle savedInstanceState) {

    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        progressView = root.findViewById(R.id.windowProgressBar);
        contentView = root.findViewById(R.id.contentContainer);
        View confirm = root.findViewById(R.id.errorConfirmView);
        final MainActivity activity = getMainActivity();
        // The hint stays null without a profile or a confirmed contact. A confirmed e-mail wins
        // over a confirmed telephone.
        String loginHint = null;

        UserProfile userProfile = activity.session.getUserProfile();
        if (userProfile != null) {
            if (userProfile.hasConfirmedEmail) {
                loginHint = userProfile.email;
            } else if (userProfile.hasConfirmedTelephone) {
                loginHint = userProfile.telephone;
            }
        }

        // loginHint is reassigned above, so the anonymous listener needs this final copy.
        final String finalLoginHint = loginHint;

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stack is cleared again at click time, so login starts from an empty history.
                activity.backStack.clear();

                // Null and the empty string both lead to the plain chooser.
                if (TextUtils.isEmpty(finalLoginHint)) {
                    activity.showWindow(new LoginChooserWindow(), true);
                } else {
                    // With a hint, the chooser is pushed first and the login fragment is shown
                    // with the hint under startLogin.
                    activity.pushWindow(new LoginChooserWindow());
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("startLogin", finalLoginHint);
                    loginFragment.setArguments(args);
                    activity.showWindow(loginFragment, true);
                }
            }
        });

        // Both views start hidden; onUserVisible shows progress, and the content appears only when
        // the refresh is done.
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onUserVisible() {
        final MainActivity activity = getMainActivity();
        // The session is read before the callback so onDone clears that same instance.
        final UserSession userSession = activity.session;
        ReceiptFiles.deleteAllReceipts(activity);
        NotificationMapStore.cancelAllNotifications(activity);
        activity.requestQueue.clearCache();
        activity.backStack.clear();
        progressView.setVisibility(View.VISIBLE);
        activity.refreshNotifications(new TapOnFirebaseMessagingService.CompletionCallback() {
            @Override
            public void onDone() {
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // The session is cleared only after the notification refresh completes, and
                // onSessionChanged(false) follows it.
                userSession.clear();
                activity.onSessionChanged(false);
            }
        });
    }
}
