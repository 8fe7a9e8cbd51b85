package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loads invitations into ReceiptsFoldersFragment. Every outcome clears its loading flag.
 */
public class ReceiptsFoldersRequestCallback extends OwnedResponseHandler
{
  public final ReceiptsFoldersFragment owner;

  @Override
  public void onProgress(int paramInt)
  {
    owner.isLoading = false;
  }

  @Override
  public void onResult(ApiResult paramApiResult)
  {
    ReceiptsFoldersFragment localReceiptsFoldersFragment = this.owner;
    localReceiptsFoldersFragment.isLoading = false;
    // A null result skips applying invitations, but loading is still cleared.
    if (paramApiResult != null)
      ReceiptsFoldersFragment.applyInvitations(localReceiptsFoldersFragment, paramApiResult.getJsonArray());
  }

  /**
   * Every error counts as handled here, whatever its code.
   */
  @Override
  public boolean shouldRetry(Exception paramException)
  {
    this.owner.isLoading = false;
    int i = getErrorCode(paramException);
    int j = EnumTables.toZeroBased(i);
    return true;
  }

  @Override
  public void onFinished(ApiResult paramApiResult)
  {
    ReceiptsFoldersFragment localReceiptsFoldersFragment = this.owner;
    localReceiptsFoldersFragment.isLoading = false;
    ReceiptsFoldersFragment.applyInvitations(localReceiptsFoldersFragment, paramApiResult.getJsonArray());
  }

  public ReceiptsFoldersRequestCallback(ReceiptsFoldersFragment paramReceiptsFoldersFragment, BaseLocationFragment paramBaseFragment)
  {
    super(paramBaseFragment);
    this.owner = paramReceiptsFoldersFragment;
  }
}
