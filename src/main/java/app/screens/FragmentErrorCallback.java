/*
 * Handles the reply to a reset-password code check: every outcome first hides the progress bar and
 * re-enables the code input, and success moves on to the password step.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FragmentErrorCallback extends OwnedResponseHandler {

    public final ResetPasswordCodeWindow fragment;

    public FragmentErrorCallback(ResetPasswordCodeWindow fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int progress) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.codeInput.setAlpha(1.0f);
        fragment.codeInput.setEnabled(true);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.codeInput.setAlpha(1.0f);
        fragment.codeInput.setEnabled(true);
        // Code 58 only marks the input as wrong; code 77 also shows the server message and makes
        // the keyboard clear the input on the next press; other codes return true only for a
        // RetryableError handler.
        int code = EnumTables.toZeroBased(getErrorCode(exception));

        switch (code) {

            default: {
                return (this instanceof RetryableError);
            }

            case 58: {
                fragment.codeInput.setError(true);
                return true;
            }

            case 77: {
                fragment.showError(exception.getMessage());
                fragment.codeInput.setError(true);

                //allows to remove input on error
                fragment.getMainActivity().keyboard.setClearAfterPress(true);
                return true;
            }
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        // The result string is passed on as "authorizationKey" to the next window; earlier windows
        // are popped only if showWindow reports that it opened.
        String token = result.getString();

        //go forward
        ResetPasswordByPhonePasswordWindow nextStep = new ResetPasswordByPhonePasswordWindow();

        Bundle args = new Bundle();
        args.putString("authorizationKey", token);
        nextStep.setArguments(args);

        if (fragment.getMainActivity().showWindow(nextStep, true)) {
            fragment.getMainActivity().popWindowsTo(1, true, true);
        }
    }
}
