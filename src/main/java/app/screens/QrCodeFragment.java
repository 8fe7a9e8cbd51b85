/*
 * Shows a QR code or EAN barcode image loaded from a URL, on a confetti background. The qrCodeType
 * argument picks the title, info text and whether a code number shows. With no URL it falls back
 * to the signed-in user's QR code and shows an id-based code number. For EAN codes a rotation
 * button switches to an expanded mode that hides the controls and turns and enlarges the image; a
 * back-panel toggle collapses that first. While the fragment is started, window brightness is
 * forced to full and restored on stop.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import androidx.transition.TransitionManager;
import app.util.DimensionUtils;
import app.math.MathUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;

public class QrCodeFragment extends BaseLocationFragment {
    public static final int NO_VALUE = 0;

    public TextView qrCodeInfoView;
    public ImageView qrCodeImageView;
    public View qrCodeCloseButton;
    public View qrCodeButtonPaddingView;
    public TextView codeNumberView;
    public int spacingNormal;
    public int spacingTiny;
    public ViewGroup contentContainer;
    public View qrCodeScreenRotationView;
    /**
     * True while the image is rotated and enlarged; only toggleExpanded changes it.
     */
    public boolean expanded;

    public String qrCodeType;
    public String qrCodeUrl;
    /**
     * Brightness read in onStart and written back in onStop.
     */
    public float originalBrightness = -1;
    public boolean isEan;
    /**
     * Whether a code number was shown, so collapsing restores it only when there is one.
     */
    public boolean hasCodeNumber;

    /**
     * Menu and logo on a fully transparent action bar.
     */
    public QrCodeFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.barBackgroundAlpha = 0;
        layoutFlags = builder.build();
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        qrCodeInfoView = (TextView) view.findViewById(R.id.qrCodeInfoView);
        codeNumberView = (TextView) view.findViewById(R.id.codeNumberView);
        qrCodeCloseButton = view.findViewById(R.id.qrCodeCloseButton);
        qrCodeImageView = (ImageView) view.findViewById(R.id.qrCodeImageView);
        View backgroundView = view.findViewById(R.id.backgroundView);
        contentContainer = (ViewGroup) view.findViewById(R.id.contentContainer);
        qrCodeButtonPaddingView = view.findViewById(R.id.qrCodeButtonPaddingView);
        qrCodeScreenRotationView = view.findViewById(R.id.qrCodeScreenRotationView);

        // Pixel sizes used for the padding around the expanded image.
        spacingNormal = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        spacingTiny = getResources().getDimensionPixelSize(R.dimen.spacing_tiny);

        String customInfo = null;
        String codeNumber = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            qrCodeType = arguments.getString("qrCodeType");
            qrCodeUrl = arguments.getString("qrCodeUrl");
            codeNumber = arguments.getString("codeValue");
            isEan = arguments.getBoolean("isEan");
            customInfo = arguments.getString("customInfo");
        }

        TextUtils.isEmpty(qrCodeType);

        // With no URL argument, the user's own QR code URL is used. Without a profile the image is
        // set empty and the URL stays empty, so nothing is loaded.
        if (TextUtils.isEmpty(qrCodeUrl)) {
            UserProfile userProfile = getMainActivity().session.getUserProfile();
            if (userProfile != null) {
                qrCodeUrl = userProfile.qrCode.url;
            } else {
                qrCodeImageView.setImageResource(R.drawable.empty_drawable);
            }
        }

        // Decorative confetti background with fixed arguments.
        ConfettiDrawable drawable = new ConfettiDrawable(20, 311518L, 0.2f);
        backgroundView.setBackground(drawable);

        // Hidden by default. Only the coupon, loyalty-card and default user branches show a code
        // number.
        codeNumberView.setVisibility(View.GONE);
        if ("typeProduct".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_product_title);
            qrCodeInfoView.setText(R.string.window_qrcode_product_info);
        } else if ("typePrize".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_prize_title);
            qrCodeInfoView.setText(R.string.window_qrcode_prize_info);
        } else if ("typePromotion".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_promotion_title);
            qrCodeInfoView.setText(R.string.window_qrcode_promotion_info);
        } else if ("typePromotionalCode".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_promotional_code_title);
            qrCodeInfoView.setText(R.string.window_qrcode_promotional_code_info);
        } else if ("typePromotionalCoupon".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_loyalty_code_title);
            // A coupon can replace the standard info text with a custom one.
            if (TextUtils.isEmpty(customInfo)) {
                qrCodeInfoView.setText(R.string.window_qrcode_loyalty_code_info);
            } else {
                qrCodeInfoView.setText(customInfo);
            }
            if (!TextUtils.isEmpty(codeNumber)) {
                codeNumberView.setVisibility(View.VISIBLE);
                codeNumberView.setText(codeNumber);
                hasCodeNumber = true;
            }
        } else if ("typeLoyaltyCardCode".equals(qrCodeType)) {
            getActionBar().setTitle(R.string.window_qrcode_loyalty_code_title);
            qrCodeInfoView.setText(R.string.window_qrcode_loyalty_code_info);
            if (!TextUtils.isEmpty(codeNumber)) {
                codeNumberView.setVisibility(View.VISIBLE);
                codeNumberView.setText(codeNumber);
                hasCodeNumber = true;
            }
        } else {
            // Any other type is treated as the user's own code. The code number is the id padded
            // to seven digits plus "M", so id 42 gives "0000042M", and no profile gives
            // "0000000M".
            qrCodeInfoView.setText(R.string.window_qrcode_user_info);
            UserProfile userProfile = getMainActivity().session.getUserProfile();
            getActionBar().setTitle(R.string.window_qrcode_user_title);

            long userId = userProfile != null ? userProfile.id : 0;
            // Locale.US keeps the digits ASCII whatever the device locale.
            codeNumber = String.format(Locale.US, "%07dM", userId);
            codeNumberView.setVisibility(View.VISIBLE);
            codeNumberView.setText(codeNumber);
            hasCodeNumber = true;
        }

        // A barcode spans the full width and gets the rotation button; other codes keep the layout
        // size and have no button.
        if (isEan) {
            ViewGroup.LayoutParams layoutParams = qrCodeImageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            qrCodeImageView.requestLayout();
            qrCodeScreenRotationView.setVisibility(View.VISIBLE);
        } else {
            qrCodeScreenRotationView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(qrCodeUrl)) {
            // Picasso fits the image to the view and shows the empty drawable while loading and on
            // error.
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(qrCodeUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(R.drawable.empty_drawable);
            request.into(qrCodeImageView, null);
        }

        qrCodeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popWindow();
            }
        });

        qrCodeScreenRotationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });

        // Measures the content at screen width with unbounded height to find spare vertical space.
        // That space, clamped between 0 and 60dp, becomes the padding above the close button;
        // content taller than the screen gives 0.
        int windowWidth = getMainActivity().screenInfo.width;
        int windowHeight = getMainActivity().screenInfo.height;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.EXACTLY);
        contentContainer.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = contentContainer.getMeasuredHeight();
        int paddingHeight = windowHeight - contentHeight;
        int minPaddingHeight = 0;
        int maxPaddingHeight = DimensionUtils.dpToPx(60);
        qrCodeButtonPaddingView.getLayoutParams().height = MathUtils.clamp(paddingHeight, minPaddingHeight, maxPaddingHeight);
        qrCodeButtonPaddingView.requestLayout();
    }

    /**
     * Flips between normal and expanded. The delayed transition animates the visibility changes
     * inside contentContainer.
     */
    public final void toggleExpanded() {
        expanded = !expanded;
        TransitionManager.beginDelayedTransition(contentContainer, null);
        qrCodeInfoView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        // The code number comes back on collapse only if one was set.
        codeNumberView.setVisibility((expanded || !hasCodeNumber) ? View.GONE : View.VISIBLE);
        qrCodeButtonPaddingView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        qrCodeCloseButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        qrCodeCloseButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        qrCodeScreenRotationView.setVisibility(expanded ? View.GONE : View.VISIBLE);

        // Rotates the image a quarter turn counter-clockwise over 300 ms when expanding, and back
        // when collapsing.
        qrCodeImageView.animate().rotation(expanded ? -90 : 0).setDuration(300).start();

        // Expanded images get padding of three normal spacings on every side.
        int imagePadding = expanded ? (spacingNormal * 3) : 0;
        qrCodeImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        if (isEan) {
            ViewGroup.LayoutParams lp = qrCodeImageView.getLayoutParams();
            if (expanded) {
                // Because the image is turned, its width runs along the screen height. The
                // expanded barcode becomes a square of display height minus two normal and two
                // tiny spacings. Collapsed, it returns to full width and 220dp high.
                int padding = spacingNormal * 2 + spacingTiny * 2;
                lp.width = getResources().getDisplayMetrics().heightPixels - padding;
                lp.height = lp.width;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = DimensionUtils.dpToPx(220);
            }
            qrCodeImageView.requestLayout();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_qrcode;
    }

    @Override
    public boolean togglePanel(boolean panelVisible) {
        // When expanded, the toggle collapses the image and is consumed instead of reaching the
        // base handler.
        if (expanded) {
            toggleExpanded();
            return true;
        }
        return super.togglePanel(panelVisible);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Saves the current brightness, then sets it to 1 (full) so scanners can read the code.
        WindowManager.LayoutParams attributes = getMainActivity().getWindow().getAttributes();
        originalBrightness = attributes.screenBrightness;
        attributes.screenBrightness = 1;
        getMainActivity().getWindow().setAttributes(attributes);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the brightness saved in onStart.
        WindowManager.LayoutParams attributes = getMainActivity().getWindow().getAttributes();
        attributes.screenBrightness = originalBrightness;
        getMainActivity().getWindow().setAttributes(attributes);
    }
}
