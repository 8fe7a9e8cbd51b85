/*
 * Shows a web page whose address and title come from the "url" and "windowTitle" arguments, with
 * JavaScript enabled. The progress bar is hidden when loading finishes or fails. Back presses walk
 * the page history before leaving the window. Page state is saved into savedWebState and restored
 * after recreation, and onUserVisible loads the url only while there is no non-empty saved state,
 * so a restored page is not replaced.
 */
package app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class WebViewWindow extends BaseLocationFragment {
	public String url = null;
	public Bundle savedWebState = null;
	public WebView webView;
	public View progressView;


	public WebViewWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.type = MyActionBar.LeftButtonAction.BACK;
		style.bold = true;
		layoutFlags = builder.build();
	}

	@Override
	public void onUserVisible() {
		String oldUrl = url;
		// Loads only when a url exists and there is nothing to restore; an empty bundle counts as
		// nothing saved.
		boolean needsLoading = !TextUtils.isEmpty(oldUrl) && (savedWebState == null || savedWebState.isEmpty());
		url = oldUrl;
		if (webView != null && needsLoading) {
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			webView.loadUrl(oldUrl);
		}
	}

	@Override
	public void bindViews(View root, Bundle savedInstanceState) {

	}

	@Override
	public boolean togglePanel(boolean root) {
		// A root toggle is consumed by going back in the page history while there is history.
		// Otherwise the base class handles it.
		if (getMainActivity() != null && root && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.togglePanel(root);
	}

	@Override
	public void setupViews(View root, Bundle savedInstanceState) {
		progressView = root.findViewById(R.id.windowProgressBar);
		webView = root.findViewById(R.id.webView);
		progressView.setVisibility(View.GONE);

		String title = null;
		Bundle arguments = getArguments();
		if (arguments != null) {
			url = arguments.getString("url");
			title = arguments.getString("windowTitle");
		}

		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressView != null) {
					progressView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressView != null) {
					progressView.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		setHeaderText(title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A state already held in the field takes priority. Otherwise the "webView" bundle is read
		// from savedState.
		if (savedWebState == null && savedState != null) {
			savedWebState = savedState.getBundle("webView");
		}
		// Kept after the restore, so onUserVisible does not load the url over the restored page.
		if (savedWebState != null && !savedWebState.isEmpty()) {
			webView.restoreState(savedWebState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The bundle is also kept in the field, so coming back to this window later skips
		// reloading in onUserVisible.
		savedWebState = new Bundle();
		webView.saveState(savedWebState);
		outState.putBundle("webView", savedWebState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_webview;
	}
}
