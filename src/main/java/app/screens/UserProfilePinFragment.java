/*
 * Profile section that tells the user whether a PIN is set and offers a button to set or edit it,
 * drawn over a confetti layer. The root's background, or the list background when it has none, is
 * combined with a ConfettiDrawable in a LayerDrawable. When the session has a user profile, the
 * message and button label depend on hasPin, and clicks go to an OwnerClickListener holding this
 * fragment. Without a profile, both views are made invisible.
 */
package app.screens;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.UserProfile;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import androidx.core.view.ViewCompat;
import androidx.core.content.res.ResourcesCompat;

public class UserProfilePinFragment extends Fragment {
    public PinHost listener;
    public TextView pinInfoView;
    public TextView pinButton;

    public interface PinHost {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_profile_pin, container, false);
        this.pinInfoView = (TextView) root.findViewById(R.id.pinInfoView);
        this.pinButton = (TextView) root.findViewById(R.id.pinButton);
        ConfettiDrawable confettiDrawable = new ConfettiDrawable(20, 2837L, 0.0f);

        Drawable originalBackground = root.getBackground();
        if (originalBackground == null) {
            originalBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.list_background, null);
        }
        // Layers draw in array order, so the confetti is painted above the original background.
        ViewCompat.setBackground(root, new LayerDrawable(new Drawable[]{originalBackground, confettiDrawable}));
        FragmentActivity host = getActivity();
        MainActivity mainActivity = host instanceof MainActivity ? (MainActivity) host : null;
        UserProfile profile = mainActivity.session.getUserProfile();
        if (profile != null) {
            this.pinInfoView.setVisibility(View.VISIBLE);
            this.pinButton.setVisibility(View.VISIBLE);
            String text;
            SpannableString message;
            // The message is two strings joined by a newline, and the span doubles the size of one
            // part. With a PIN, the first line is enlarged: a 12-character first line gets span 0
            // to 12. Without one, everything from the newline to the end of the message is
            // enlarged.
            if (profile.hasPin) {
                text = getString(R.string.window_user_profile_pin_already_set);
                message = new SpannableString(text + "\n" + getString(R.string.window_user_profile_pin_can_be_changed));
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.0f);
                message.setSpan(sizeSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.pinButton.setText(R.string.window_user_profile_edit_pin);
            } else {
                text = getString(R.string.window_user_profile_set_pin);
                message = new SpannableString(text + "\n" + getString(R.string.window_user_profile_set_pin_for_prize));
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.0f);
                message.setSpan(sizeSpan, text.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.pinButton.setText(R.string.window_user_profile_set_pin);
            }
            this.pinInfoView.setText(message);
            this.pinButton.setOnClickListener(new OwnerClickListener(this));
        } else {
            // INVISIBLE rather than GONE keeps the space of both views reserved in the layout.
            this.pinInfoView.setVisibility(View.INVISIBLE);
            this.pinButton.setVisibility(View.INVISIBLE);
        }

        return root;
    }
}
