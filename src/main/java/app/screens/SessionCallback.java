/*
 * Handles the reply to accepting changed rules in RulesChangesWindow. Every callback hides the
 * progress, re-enables the accept control and hides the rules; onProgress and shouldRetry also
 * stop loading. On success it clears the activity's back stack and reports a session change. If
 * the session is inactive it shows MainPromotionsWindow; otherwise it pushes MainPromotionsWindow
 * and shows LocationSettingsWindow. Errors show a connection-lost text for an IOException, or else
 * the exception message.
 */
package app.screens;

import android.view.View;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class SessionCallback extends OwnedResponseHandler {

    public final RulesChangesWindow owner;

    public SessionCallback(RulesChangesWindow owner, BaseLocationFragment ownerFragment) {
        super(ownerFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        RulesChangesWindow.hideProgress(owner);
        RulesChangesWindow.enableAccept(owner);
        RulesChangesWindow.hideRules(owner);

        // The back stack is cleared before onSessionChanged and before any new window is shown or
        // pushed.
        owner.getMainActivity().backStack.clear();
        owner.getMainActivity().onSessionChanged(true);

        // The session check runs after onSessionChanged(true), so it sees the state left by that
        // call.
        if (MainActivity.isSessionInactive(owner.getMainActivity())) {
            owner.getMainActivity().showWindow(new MainPromotionsWindow(), false);
        } else {
            // MainPromotionsWindow is pushed before LocationSettingsWindow is shown.
            owner.getMainActivity().pushWindow(new MainPromotionsWindow());
            owner.getMainActivity().showWindow(new LocationSettingsWindow(), true);
        }
    }

    @Override
    public void onProgress(int httpResponseCode) {
        RulesChangesWindow.stopLoading(owner);
        RulesChangesWindow.hideProgress(owner);
        RulesChangesWindow.enableAccept(owner);
        RulesChangesWindow.hideRules(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        RulesChangesWindow.stopLoading(owner);
        RulesChangesWindow.hideProgress(owner);
        RulesChangesWindow.enableAccept(owner);
        RulesChangesWindow.hideRules(owner);
        int responseCode = getErrorCode(exception);
        int code = EnumTables.toZeroBased(responseCode);
        // A null exception is not an IOException, so it reaches showError with a null message.
        if(exception instanceof IOException){
            // The connection-lost text is written straight into the error container, bypassing
            // showError.
            String string = owner.getString(R.string.connection_lost);
            owner.errorContainer.setVisibility(View.VISIBLE);
            owner.errorInfoView.setText(string);
        } else{

            RulesChangesWindow.showError(owner, exception == null ? null : exception.getMessage());

        }
        // This returns true for every exception, including network failures and a null exception.
        return true;
    }

}
