/*
 * Loads invitations for ReceiptsFoldersFragment. Every callback clears the fragment's isLoading
 * flag, and successful responses hand their JSON array to applyInvitations. Errors show nothing.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptsFoldersRequestCallback extends OwnedResponseHandler
{
  public final ReceiptsFoldersFragment owner;

  @Override
  public void onProgress(int progress)
  {
    owner.isLoading = false;
  }

  @Override
  public void onResult(ApiResult result)
  {
    ReceiptsFoldersFragment fragment = this.owner;
    fragment.isLoading = false;
    // onResult skips a null result, while onFinished applies its result without a check.
    if (result != null)
      ReceiptsFoldersFragment.applyInvitations(fragment, result.getJsonArray());
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    this.owner.isLoading = false;
    int errorCode = getErrorCode(error);
    int index = EnumTables.toZeroBased(errorCode);
    // Returns true for every error, after the loading flag is cleared.
    return true;
  }

  @Override
  public void onFinished(ApiResult result)
  {
    ReceiptsFoldersFragment fragment = this.owner;
    fragment.isLoading = false;
    ReceiptsFoldersFragment.applyInvitations(fragment, result.getJsonArray());
  }

  public ReceiptsFoldersRequestCallback(ReceiptsFoldersFragment fragment, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.owner = fragment;
  }
}
