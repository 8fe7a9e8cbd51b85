/*
 * Handles the reply to checking an authorization code entered on a SetPinCodeFragment. Each
 * callback first calls showInputState on the host. A true boolean result opens EnterPinWindow with
 * the code and the step counters, while false marks the code input as wrong.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class AuthorizationCallback extends OwnedResponseHandler {
  public final SetPinCodeFragment host;
  public final String authorizationCode;

  public AuthorizationCallback(SetPinCodeFragment host, BaseLocationFragment owner, String authorizationCode) {
    super(owner);
    this.host = host;
    this.authorizationCode = authorizationCode;
  }

  @Override
  public void onFinished(ApiResult responsePayload) {
    SetPinCodeFragment.showInputState(host);

    boolean done = responsePayload.getBoolean();

    if (done) {
      EnterPinWindow login = new EnterPinWindow();
      Bundle args = new Bundle();
      args.putString("authorizationCode", authorizationCode);
      args.putInt("stepsNumber", host.stepsNumber);
      // The next window counts as one step further on. For example, step 2 of 4 becomes step 3 of
      // 4.
      args.putInt("activeStep", host.activeStep + 1);
      login.setArguments(args);
      host.getMainActivity().showWindow(login, true);
      host.getMainActivity().popWindowsTo(1, true, true);
    } else {
      // A false result also sets the keyboard to clear the input on the next key press, so the
      // code is typed again from scratch.
      host.codeInput.setError(true);
      host.getMainActivity().keyboard.setClearAfterPress(true);
    }
  }

  @Override
  public void onProgress(int progress) {
    SetPinCodeFragment.showInputState(host);
  }

  @Override
  public boolean shouldRetry(Exception error) {
    // The retry decision rests only on whether this handler is itself a RetryableError.
    SetPinCodeFragment.showInputState(host);

    getErrorCode(error);
    return ((Object) this) instanceof RetryableError;
  }
}
