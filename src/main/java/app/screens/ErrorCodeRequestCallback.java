/*
 * Handles the save request from EditLoginDataWindow. Every callback first calls
 * restoreAfterRequest on the window. On success the main activity pops a window off its stack.
 * Errors only restore the window, and shouldRetry returns whether this handler is a
 * NearbyPlacesCallback.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ErrorCodeRequestCallback extends OwnedResponseHandler
{
  public final EditLoginDataWindow owner;

  @Override
  public void onProgress(int progress)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
    int errorCode = getErrorCode(error);
    int errorIndex = EnumTables.toZeroBased(errorCode);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onFinished(ApiResult result)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
    // Runs after restoreAfterRequest, so the window's state is restored before it is popped.
    this.owner.getMainActivity().popWindow();
  }

  public ErrorCodeRequestCallback(EditLoginDataWindow window, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.owner = window;
  }
}
