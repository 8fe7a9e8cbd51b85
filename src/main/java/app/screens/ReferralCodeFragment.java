/*
 * Shows the user's referral code and lets them copy or share it. Tapping the code or the copy hint
 * puts it on the clipboard and flips codeInfoSwitcher to its second child. A delayed runnable on
 * the fragment's handler flips it back after four seconds, and releaseViews cancels that runnable.
 * The share button, shown only when a profile exists, sends the code and an address string through
 * the system chooser. The particle view is visible only between onStart and onStop.
 */
package app.screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.model.ActionBarConfig;
import app.model.UserProfile;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class ReferralCodeFragment extends BaseLocationFragment {

    public static final int DEFAULT_VALUE = 0;
    public TextView codeTextView;
    public View shareButton;
    public ViewSwitcher codeInfoSwitcher;
    public View particleView;
    public View copyInfoView;

    /**
     * Bound to the looper of the thread that builds the fragment; resetSwitcherRunnable is posted
     * and removed here.
     */
    public Handler handler = new Handler();

    /**
     * Returns the switcher to its first child. The null check covers a run before setupViews has
     * assigned the switcher.
     */
    public Runnable resetSwitcherRunnable = new Runnable() {
        @Override
        public void run() {
            ViewSwitcher switcher = codeInfoSwitcher;
            if (switcher != null) {
                switcher.setDisplayedChild(0);
            }
        }
    };

    public ReferralCodeFragment() {
        // Same action bar setup as the other windows here, with the messages button turned on as
        // well.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style appearance = builder.style;
        appearance.type = MyActionBar.LeftButtonAction.BACK;
        appearance.titleResId = R.string.window_referral_code_title;
        appearance.showMessagesButton = true;
        this.layoutFlags = builder.build();
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        codeTextView = (TextView) rootView.findViewById(R.id.referralCodeView);
        shareButton = rootView.findViewById(R.id.shareReferralCodeButton);
        particleView = rootView.findViewById(R.id.particleView);
        copyInfoView = rootView.findViewById(R.id.copyInfoView);

        codeInfoSwitcher = (ViewSwitcher) rootView.findViewById(R.id.codeInfoSwitcherView);
        // Animations are set before the first child is chosen, so later showNext and reset calls
        // slide.
        codeInfoSwitcher.setInAnimation(getMainActivity(), R.anim.slide_in_right_offset);
        codeInfoSwitcher.setOutAnimation(getMainActivity(), R.anim.slide_out_right);
        codeInfoSwitcher.setDisplayedChild(0);


        final UserProfile profile = getMainActivity().session.getUserProfile();
        // Without a profile the code shows as empty text, and sharing is hidden below.
        String profileCode = profile != null ? profile.referralCode : "";
        codeTextView.setText(profileCode);
        codeTextView.requestFocus();

        final MainActivity activity = getMainActivity();
        // The code is captured once here, so both copy listeners copy the value read at setup
        // time.
        final String email = profileCode;
        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCodeToClipboard(ReferralCodeFragment.this, activity, email);
            }
        });
        copyInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCodeToClipboard(ReferralCodeFragment.this, activity, email);

            }
        });

        shareButton.setVisibility(profile != null ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile != null) {
                    // The message is the content string, a space, the code, a blank line, and then
                    // the address string.
                    String body = activity.getString(R.string.window_referral_code_message_content) + " " + profile.referralCode + "\n\n"
                            + activity.getString(R.string.window_referral_code_tapon_address);
                    Intent implicit = new Intent();
                    implicit.setAction(Intent.ACTION_SEND);
                    implicit.putExtra(Intent.EXTRA_TEXT, body);
                    implicit.setType("text/plain");
                    // A failure to start the chooser is caught and ignored, so the tap then does
                    // nothing.
                    try {
                        Intent explicit = Intent.createChooser(implicit,  activity.getString(R.string.window_referral_code_send_to));
                        activity.startActivity(explicit);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Copies the code with the share-title string as the clip label. showNext runs only from child
     * 0, so repeated taps stay on the second child. Removing and then reposting the reset makes it
     * fire 4000 ms after the latest copy, not the first.
     */
    public static void copyCodeToClipboard(ReferralCodeFragment fragment, Context activity, String email) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(activity.getString(R.string.window_referral_code_share_title),
                email);
        clipboardManager.setPrimaryClip(clipData);
        if (fragment.codeInfoSwitcher.getDisplayedChild() == 0) {
            fragment.codeInfoSwitcher.showNext();
        }
        fragment.handler.removeCallbacks(fragment.resetSwitcherRunnable);
        fragment.handler.postDelayed(fragment.resetSwitcherRunnable, 4000);
    }

    @Override
    public void releaseViews() {
        // Drops a pending reset so it cannot run against views that are being released.
        handler.removeCallbacks(resetSwitcherRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // particleView is assigned in setupViews, which must run before onStart.
        particleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        particleView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_referral_code;
    }

}
