/*
 * Handles the reply to the join-program request sent from EnterPeselWindow. On success it
 * re-enables the form, hides the progress bar and opens a SuccessFragment with the action
 * "joinToProgram", a success description and the company's after-setting-PESEL message. On
 * progress and on errors it calls showForm. Errors 53 and 22, after zero-based mapping, put the
 * exception message into the error field.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class JoinProgramCallback extends OwnedResponseHandler {

    public final EnterPeselWindow owner;

    public JoinProgramCallback(EnterPeselWindow owner, BaseLocationFragment ownerFragment) {
        super(ownerFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
    
        owner.setFormEnabled(true);
        owner.progressBar.setVisibility(View.GONE);
        
        SuccessFragment window = new SuccessFragment();
        Bundle arguments = new Bundle();
        arguments.putString("action", "joinToProgram");
        arguments.putString("desc", owner.getString(R.string.window_enter_user_pesel_success));
        // This reads owner.company.messages, so the window's company must be set before the
        // request finishes.
        arguments.putString("extraDesc", owner.company.messages.afterSettingPesel);
        window.setArguments(arguments);
        
        owner.getMainActivity().showWindow(window, true);
    }

    @Override
    public void onProgress(int httpResponseCode) {
        
        EnterPeselWindow.showForm(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        
        EnterPeselWindow.showForm(owner);
        
        int errorCode = EnumTables.toZeroBased(getErrorCode(exception));
        switch (errorCode) {
            // Case 53 has no break and falls into case 22, which sets the same message again, so
            // both codes end with the exception message shown.
            case 53:
                owner.setErrorMessage( exception.getMessage() );
            case 22:
                owner.setErrorMessage( exception.getMessage() );
        }
        
        // The answer depends only on this handler's type, not on the exception or the error code.
        return (Object) this instanceof RetryableError;
    }
}
