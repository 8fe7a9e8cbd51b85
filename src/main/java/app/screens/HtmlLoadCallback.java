/*
 * Loads HTML text for the about screen into its web view. Every callback first hides that screen's
 * progress bar. A result from either onResult or onFinished is stored in aboutText and rendered
 * with loadDataWithBaseURL as UTF-8 HTML.
 */
package app.screens;

import android.view.View;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class HtmlLoadCallback extends OwnedResponseHandler {

  public final AboutFragment owner;

  public HtmlLoadCallback(AboutFragment fragment, BaseLocationFragment parentFragment) {
    super(parentFragment);
    owner = fragment;
  }

  @Override
  public void onProgress(int count) {
    // hide loading
    AboutFragment.hideProgressBar(owner);
  }

  @Override
  public boolean shouldRetry(Exception ex) {
    // hide loading
    AboutFragment.hideProgressBar(owner);

    int eCode = getErrorCode(ex);
    switch (EnumTables.toZeroBased(eCode)) {
      default:
        break;
    }

    // The switch on the error code takes no action, so retrying depends only on whether this
    // handler is a RetryableError.
    return ((Object) this) instanceof RetryableError;
  }

  @Override
  public void onResult(ApiResult result) {
    // hide loading
    AboutFragment.hideProgressBar(owner);

    // A null result leaves the web view untouched.
    if (result != null) {
      String html = result.getString();
      owner.aboutText = html;
      owner.webView.setVisibility(View.VISIBLE);
      owner.webView.loadDataWithBaseURL("", owner.aboutText, "text/html", "UTF-8", "");
    }
  }

  @Override
  public void onFinished(ApiResult result) {
    // hide loading
    AboutFragment.hideProgressBar(owner);

    String html = result.getString();
    owner.aboutText = html;
    owner.webView.setVisibility(View.VISIBLE);
    owner.webView.loadDataWithBaseURL("", owner.aboutText, "text/html", "UTF-8", "");
  }
}
