package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles a login data edit from EditLoginDataWindow. Every outcome restores the window after the
 * request.
 */
public class ErrorCodeRequestCallback extends OwnedResponseHandler
{
  public final EditLoginDataWindow owner;

  @Override
  public void onProgress(int paramInt)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
  }

  /**
   * Errors count as handled only when this object is a NearbyPlacesCallback.
   */
  @Override
  public boolean shouldRetry(Exception paramException)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
    int i = getErrorCode(paramException);
    int j = EnumTables.toZeroBased(i);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onFinished(ApiResult paramApiResult)
  {
    EditLoginDataWindow.restoreAfterRequest(this.owner);
    // On success, returns to the previous screen.
    this.owner.getMainActivity().popWindow();
  }

  public ErrorCodeRequestCallback(EditLoginDataWindow paramEditLoginDataWindow, BaseLocationFragment paramBaseFragment)
  {
    super(paramBaseFragment);
    this.owner = paramEditLoginDataWindow;
  }
}
