/*
 * Shows the about screen. setupViews finds the views and fills in the version label. Each time the
 * screen becomes visible or hidden, loadAboutInfo shows the progress indicator and queues an
 * asynchronous request whose HtmlLoadCallback receives this fragment. The action bar is configured
 * once in the constructor. onViewPrepared counts its calls in tapCount and shows a centred info
 * toast on the fifth.
 */
package app.screens;

import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.net.Settings;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class AboutFragment extends BaseLocationFragment {
    /**
     * Counts onViewPrepared calls since the last toast or since setupViews. Both places reset it
     * to zero, so the count runs from 1 to 5.
     */
    public int tapCount;
    public WebView webView;
    public View progressView;

    /**
     * Stays null until it is set elsewhere; while it is null, supportsActionBar reports false.
     */
    public String aboutText;


    /**
     * The title resource is set and the messages button shown; the back button is bound to the BACK action.
     */
    public AboutFragment() {
        ActionBarConfig.Builder b = new ActionBarConfig.Builder();
        b.showBackButton = true;
        b.showTitle = true;
        b.showSearch = true;
        b.showMenu = true;
        b.showLogo = true;

        b.setDefaultTextStyle();
        b.setDefaultColors();
        ActionBarConfig.Style options = b.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_about_title;
        options.showMessagesButton = true;

        // layoutFlags receives the built config, so every option must be set on the builder and
        // its style before build is called.
        layoutFlags = b.build();
    }

    @Override
    public boolean supportsActionBar() {
        return aboutText != null;
    }

    @Override
    public void onViewPrepared(View rootView) {
        // every fifth tap shows the copyright and version toast
        if (++tapCount == 5) {
            tapCount = 0;

            String s = "Acme Studio ©2014-2020\n" +
                    "https://studio.example\n" +
                    "v" + DimensionUtils.getVersionName(getMainActivity()) + "\n" +
                    "[A]";
            SpannableString toastMessage = new SpannableString(s);
            // The centring span runs from index 0 to length - 1, so it stops one character short
            // of the end of the message.
            toastMessage.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0,
                    toastMessage.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            Toast.makeText(getMainActivity(), toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        webView = root.findViewById(R.id.aboutWebView);
        progressView = root.findViewById(R.id.windowProgressBar);
        TextView v = root.findViewById(R.id.appVersionView);
        v.setText(getString(R.string.window_about_version) +
                ": " + DimensionUtils.getVersionName(getMainActivity()));

        // Resetting here means taps counted before the views were recreated do not carry over to
        // the new views.
        tapCount = 0;

        // Both views start hidden. loadAboutInfo later shows the progress view, and
        // hideProgressBar hides it again.
        webView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {

    }

    @Override
    public void onUserVisible() {
        loadAboutInfo();
    }

    @Override
    public void onUserHidden() {
        loadAboutInfo();
    }

    public final void loadAboutInfo() {
        progressView.setVisibility(View.VISIBLE);
        ApiRequest r = new ApiRequest("Common/getAbout", null,
                new Settings(5, -2L, false, false), null);
        getMainActivity().requestQueue.executeAsync(r, new HtmlLoadCallback(this, this));
    }

    public static void hideProgressBar(AboutFragment screen) {
        screen.progressView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_about_tapon;
    }
}
