/*
 * Copies a loyalty card's referral code to the system clipboard on click. The clip is labelled
 * with a localized share title, and a short toast confirms the copy.
 */
package app.screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.model.LoyaltyCard;
import pl.elnezo.tapon.mobile.R;

public class CopyReferralCodeListener implements View.OnClickListener {
    public final LoyaltyCardDetailsFragment fragment;
    public final LoyaltyCard referral;

    public CopyReferralCodeListener(LoyaltyCardDetailsFragment fragment, LoyaltyCard referral) {
        this.fragment = fragment;
        this.referral = referral;
    }

    @Override
    public void onClick(View v) {
        // The fragment's main activity supplies the context for the clipboard service, the strings
        // and the toast.
        Context context = fragment.getMainActivity();
        String code = referral.code.value;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.window_referral_code_share_title),
                    code));
            Toast.makeText(context, context.getString(R.string.window_loyalty_card_details_copy_to_clipboard),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
