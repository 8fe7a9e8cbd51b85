/*
 * Handles the reply to creating a receipt folder from AddReceiptFolderFragment. Each callback
 * first calls onAddFailed on the host. When the reply has a JSON object, the new folder's id
 * becomes a pending result with code 1. The screen is then closed through back navigation.
 */
package app.screens;

import android.os.Bundle;

import org.json.JSONObject;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderCreateCallback extends OwnedResponseHandler {
  public final AddReceiptFolderFragment host;

  public FolderCreateCallback(AddReceiptFolderFragment host, BaseLocationFragment owner) {
    super(owner);
    this.host = host;
  }

  @Override
  public void onFinished(ApiResult result) {
    AddReceiptFolderFragment.onAddFailed(host);

    JSONObject object = result.getJsonObject();
    if (object != null) {
      // A reply without an "id" field yields folder id 0.
      long folderId = object.optLong("id", 0);

      Bundle extras = new Bundle();
      extras.putLong("createdFolderId", folderId);
      host.setPendingResult(1, extras);
    }
    // Back navigation happens even without a JSON object, and in that case no pending result is
    // set.
    host.getMainActivity().onBackPressed();
  }


  @Override
  public void onProgress(int progress) {
    AddReceiptFolderFragment.onAddFailed(host);
  }

  @Override
  public boolean shouldRetry(Exception error) {
    AddReceiptFolderFragment.onAddFailed(host);

    boolean retryable = true;
    int errorCode = getErrorCode(error);
    // With code 1, retrying depends on this handler being a RetryableError. Any other code shows
    // the exception message and returns true.
    switch(errorCode) {
      case 1:
        retryable = ((Object) this) instanceof RetryableError;
        break;
      default:
        host.errorView.setText(error.getMessage());
    }

    return retryable;
  }
}
