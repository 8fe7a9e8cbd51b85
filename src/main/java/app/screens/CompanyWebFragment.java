/*
 * Shows a web page in a WebView and keeps the page's history across recreation. loadUrl always
 * records the URL, but it loads only once the WebView exists and no saved WebView state is
 * waiting. onCreateView inflates the views, picks up any saved state, configures the WebView and
 * then calls loadUrl with the recorded URL. When saved state exists, that call loads nothing, and
 * onActivityCreated restores the WebView from the state instead. The progress view is shown when a
 * load starts and hidden by the WebViewClient when the page finishes or fails.
 */
package app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pl.elnezo.tapon.mobile.R;

public class CompanyWebFragment extends Fragment {
    /**
     * Last URL passed to loadUrl, kept even when the load was skipped so that onCreateView can
     * load it once the WebView exists.
     */
    public String url = null;
    /**
     * WebView state waiting to be restored; while it is non-empty, loadUrl does not load, so a
     * fresh page cannot replace the restored history.
     */
    public Bundle savedState = null;
    public WebView webView;
    public View progressView;

    public void loadUrl(final String url) {
        boolean windowStateOK = false, urlStateOK = false;

        // An empty or null URL leaves both flags false, so nothing loads, though the value is
        // still stored below.
        if (!TextUtils.isEmpty(url)) {
            urlStateOK = true;
            windowStateOK = savedState == null || savedState.isEmpty();
        }

        this.url = url;
        if (urlStateOK) {
            // webView is null before onCreateView, so an early call only records the URL for
            // onCreateView to load later.
            if (webView != null && windowStateOK) {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //restore state
        if (savedState != null && !savedState.isEmpty()) {
            webView.restoreState(savedState);
            // Clearing the state after the restore stops a second restore and lets later loadUrl
            // calls load again.
            savedState.clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_company_custom_tab, container, false);
        progressView = root.findViewById(R.id.windowProgressBar);
        webView = (WebView) root.findViewById(R.id.companyWebView);
        // Stays hidden until loadUrl actually starts a load.
        progressView.setVisibility(View.GONE);
        //restore context from arguments or savedInstanceState
        final Bundle args = getArguments();
        Bundle restoredState = null;
        if (args != null) {
            // State passed in through the arguments takes precedence over the system's
            // savedInstanceState below.
            restoredState = args.getParcelable("savedInstanceState");
        }

        if (restoredState != null) {
            savedState = restoredState.getBundle("webView");
        } else if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle("webView");
        }


        webView.setBackgroundColor(Color.TRANSPARENT);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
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
        // Uses the url field, so a URL set before the view existed is loaded now, unless saved
        // state is waiting for onActivityCreated.
        loadUrl(url);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //create state bundle for webView
        final Bundle webViewState = new Bundle();
        // The bundle goes only into outState, so loadUrl keeps loading after a save.
        webView.saveState(webViewState);
        // Stored under the same "webView" key that onCreateView reads.
        outState.putBundle("webView", webViewState);

        super.onSaveInstanceState(outState);
    }
}
