/*
 * Handles the reply to a folders request for ReceiptsFoldersFragment. Each callback first hides
 * the progress bar and the refresh indicator. Both onResult and onFinished pass the reply's JSON
 * object to handleFoldersResponse. onResult does so only when the result is not null, while
 * onFinished calls getJsonObject with no such check.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RegulationCallback extends OwnedResponseHandler {
  public final ReceiptsFoldersFragment host;

  public RegulationCallback(ReceiptsFoldersFragment host, BaseLocationFragment owner) {
    super(owner);
    this.host = host;
  }

  @Override
  public void onResult(ApiResult result) {
    ReceiptsFoldersFragment.hideProgressBar(host);
    ReceiptsFoldersFragment.hideRefreshIndicator(host);
    if (result != null) {
      ReceiptsFoldersFragment.handleFoldersResponse(host, result.getJsonObject());
    }
  }

  @Override
  public void onProgress(int progress) {
    ReceiptsFoldersFragment.hideProgressBar(host);
    ReceiptsFoldersFragment.hideRefreshIndicator(host);
  }

  @Override
  public void onFinished(ApiResult result) {
    ReceiptsFoldersFragment.hideProgressBar(host);
    ReceiptsFoldersFragment.hideRefreshIndicator(host);


    ReceiptsFoldersFragment.handleFoldersResponse(host, result.getJsonObject());
  }

  @Override
  public boolean shouldRetry(Exception error) {
    ReceiptsFoldersFragment.hideProgressBar(host);

    ReceiptsFoldersFragment.hideRefreshIndicator(host);

    getErrorCode(error);
    // Hiding both indicators on failure keeps the screen from showing a spinner with no request
    // running. Retrying depends only on this handler being a RetryableError.
    return ((Object) this) instanceof RetryableError;
  }
}
