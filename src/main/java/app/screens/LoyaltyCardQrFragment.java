/*
 * Shows the signed-in user's loyalty QR code and customer number. onCreateView inflates the layout
 * and reads the profile from the MainActivity session. It loads the QR image URL through the
 * Picasso request that SdkHolder returns and formats the profile id as the customer number.
 * Without a profile, both views keep their inflated defaults.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.camera.SdkHolder;
import app.model.UserProfile;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class LoyaltyCardQrFragment extends Fragment {
    public TextView numberView;
    public ImageView qrImageView;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View inflate = pInflater.inflate(R.layout.fragment_loyalty_cards_qr_code, pContainer, false);

        qrImageView = (ImageView) inflate.findViewById(R.id.qrCodeImageView);
        numberView = (TextView) inflate.findViewById(R.id.qrCodeNumberView);

        MainActivity activity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        final UserProfile profile = activity.session.getUserProfile();
        if (profile != null) {
            String qrCode = profile.qrCode.url;
            // An empty URL skips the image load and leaves the image view as inflated.
            if (!TextUtils.isEmpty(qrCode)) {
                RequestCreator imageRequest = SdkHolder.getInstance(getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null).load(qrCode);
                // fit() scales the image to the view's size, and the empty drawable is shown both
                // while loading and on failure.
                imageRequest.fit();
                imageRequest.placeholder(R.drawable.empty_drawable);
                imageRequest.error(R.drawable.empty_drawable);
                imageRequest.into(qrImageView, null);
            }

            // Pads the id with zeros to seven digits and appends "M": id 42 gives "0000042M",
            // while a longer id prints in full, e.g. 12345678 gives "12345678M". Locale.US keeps
            // the digits ASCII.
            String customerNo = String.format(Locale.US, "%07dM", Long.valueOf(profile.id));
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(customerNo);
        }
        return inflate;
    }
}
