/*
 * Shows one promotional code on a details screen, built from a JSON string passed in the fragment
 * arguments. setupViews binds the views, loads resources and fills the content, keeping the
 * details container hidden on a fresh start. onUserVisible then either reveals it with a
 * transition or closes the window when no code was parsed. The buttons get click listeners that
 * receive this fragment. The public setButtonsEnabled, hideProgress and showError methods, and the
 * two static refresh helpers, put the controls back into an idle state.
 */
package app.screens;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.SdkHolder;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.PromotionalCode;
import app.ui.PromotionalCodeAdapter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import androidx.transition.TransitionManager;
import com.squareup.picasso.RequestCreator;

/**
 * Details window for a single PromotionalCode; its action bar setup is fixed in the constructor.
 */
public class PromoCodeDetailsFragment extends BaseLocationFragment {

    public TextView nameView;
    public TextView statusView;
    public TextView infoView;
    public TextView codeView;
    public ImageView qrView;
    public TextView descriptionView;
    public ImageView logoView;
    public TextView errorInfoView;
    public View progressBar;
    public Button firstButton;
    public Button secondButton;
    public ViewGroup detailsContainer;
    public ViewGroup contentContainer;

    /**
     * Text sizes and spacing are in pixels, resolved from dimension resources in setupViews, so
     * they can be passed to setTextSize with COMPLEX_UNIT_PX.
     */
    public int fontNormal;
    public int fontHuge;
    public int spacingHuge;
    /**
     * Colors are resolved once in setupViews and reused for the status text and the second
     * button's styling.
     */
    public int grayColor;
    public int redColor;
    public int whiteColor;

    /**
     * Stays null when the fragment has no arguments, and every content step in setupViews is then
     * skipped.
     */
    public PromotionalCode promoCode;

    /**
     * Action bar: back, menu, logo, search, title and messages buttons, with the left button
     * acting as BACK. The result is stored in the inherited layoutFlags.
     */
    public PromoCodeDetailsFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSearch = true;
        builder.showTitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotional_code_details;
    }

    @Override
    public void setupViews(View parent, Bundle savedInstanceState) {
        logoView = (ImageView) parent.findViewById(R.id.promotionalCodeLogoView);
        nameView = (TextView) parent.findViewById(R.id.promotionalCodeNameView);
        statusView = (TextView) parent.findViewById(R.id.promotionalCodeStatusView);
        infoView = (TextView) parent.findViewById(R.id.promotionalCodeInfoView);
        codeView = (TextView) parent.findViewById(R.id.promotionalCodeView);
        qrView = (ImageView) parent.findViewById(R.id.promotionalCodeQrView);
        descriptionView = (TextView) parent.findViewById(R.id.promotionalCodeDescriptionView);
        errorInfoView = (TextView) parent.findViewById(R.id.errorInfoView);
        contentContainer = (ViewGroup) parent.findViewById(R.id.contentContainer);
        progressBar = parent.findViewById(R.id.smallProgressBar);
        firstButton = (Button) parent.findViewById(R.id.promotionalCodeFirstButton);
        secondButton = (Button) parent.findViewById(R.id.promotionalCodeSecondButton);
        detailsContainer = (ViewGroup) parent.findViewById(R.id.promotionalCodeDetailsContainer);
        View backgroundView = parent.findViewById(R.id.backgroundView);

        Resources resources = getResources();
        spacingHuge = resources.getDimensionPixelSize(R.dimen.spacing_huge);
        fontNormal = resources.getDimensionPixelSize(R.dimen.font_normal);
        fontHuge = resources.getDimensionPixelSize(R.dimen.font_huge);
        MainActivity activity = getMainActivity();
        redColor = ColorUtils.getColor(activity, R.color.red);
        grayColor = ColorUtils.getColor(activity, R.color.gray_500);
        whiteColor = ColorUtils.getColor(activity, R.color.white);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The code arrives serialized under the "jsonCode" argument and is rebuilt here on
            // every view setup.
            promoCode = PromotionalCode.fromJson(arguments.getString("jsonCode"));
        }

        backgroundView.setBackground(new ConfettiDrawable(20, -568716973L, 0.2f));

        // details stay hidden until the window becomes visible, unless restored
        if (savedInstanceState != null) {
            detailsContainer.setVisibility(View.VISIBLE);
        } else {
            detailsContainer.setVisibility(View.GONE);
        }
        if (promoCode != null) {
            Company company = promoCode.company;
            // The logo is loaded only when a company exists and its logo URL is non-empty. If
            // loading fails, the company's own placeholder is shown.
            if (company != null && !TextUtils.isEmpty(company.logo.url)) {
                RequestCreator logoRequest = SdkHolder.getInstance(getMainActivity()).load(company.logo.url);
                logoRequest.fit();
                logoRequest.placeholder(R.drawable.empty_drawable);
                logoRequest.error(company.logoPlaceholder);
                logoRequest.into(logoView, null);
            }
            setHeaderText(promoCode.name);
            nameView.setText(promoCode.name);
            statusView.setText(PromotionalCodeAdapter.formatValidityText(
                    getMainActivity(), promoCode));
            // Red marks an available code for which the adapter reports expiry within 3. An
            // unavailable code, or one not expiring soon, stays gray.
            statusView.setTextColor(promoCode.isAvailable && PromotionalCodeAdapter.isExpiringWithin(promoCode, 3)
                    ? redColor : grayColor);
            codeView.setText(promoCode.value);
            descriptionView.setText(promoCode.description);

            // Without a QR URL the code text becomes the main element, shown huge with extra
            // vertical padding. With a URL it shrinks to normal size so the QR image can dominate.
            // Both branches set the empty drawable first, which clears any image shown earlier.
            String qrUrl = promoCode.qrCode.url;
            if (TextUtils.isEmpty(qrUrl)) {
                infoView.setText(R.string.window_promotional_code_details_no_qr_info);
                codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHuge);
                codeView.setPadding(0, spacingHuge, 0, spacingHuge);
                qrView.setImageResource(R.drawable.empty_drawable);
                qrView.setVisibility(View.GONE);
            } else {
                infoView.setText(R.string.window_promotional_code_details_qr_info);
                codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormal);
                codeView.setPadding(0, 0, 0, 0);
                qrView.setImageResource(R.drawable.empty_drawable);
                qrView.setVisibility(View.VISIBLE);
                RequestCreator qrRequest = SdkHolder.getInstance(getMainActivity()).load(qrUrl);
                qrRequest.fit();
                qrRequest.placeholder(R.drawable.empty_drawable);
                qrRequest.error(R.drawable.empty_drawable);
                qrRequest.into(qrView, null);

                // The listener gets the same URL that was loaded, so a tap acts on the QR shown.
                qrView.setOnClickListener(new PromoCodeClickListener(this, qrUrl));
            }

            // The buttons appear only for employee-sourced codes or codes whose source equals 1.
            // For any other source both are hidden and get no listeners.
            boolean isOwnedEmployee = promoCode.isSourceEmployee();
            boolean isOwnedCustomer = promoCode.source == 1;

            if (!isOwnedEmployee && !isOwnedCustomer) {
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
            } else {
                // The use button is hidden once the code is no longer available. The second button
                // stays visible either way.
                firstButton.setVisibility(promoCode.isAvailable ? View.VISIBLE : View.GONE);
                firstButton.setOnClickListener(new PromoCodeUseClickListener(this));
                // Employee codes read "use", while source-1 codes read "mark as used".
                firstButton.setText(isOwnedEmployee
                        ? R.string.window_promotional_code_details_use
                        : R.string.window_promotional_code_details_mark_as_use);
                secondButton.setVisibility(View.VISIBLE);

                // An unowned code offers saving: white text, white-tinted icons on both sides and
                // an orange background. An owned code gets a gray cancel style with no icons.
                // Because the button object is reused, the else branch must clear the compound
                // drawables.
                if (!promoCode.isOwned) {
                    Resources r = getResources();
                    Drawable leftDrawable = ColorUtils.getTintedDrawable(r, R.drawable.ic_save_black_18dp, whiteColor);
                    Drawable rightDrawable = ColorUtils.getTintedDrawable(r, R.drawable.empty_drawable_18dp, whiteColor);
                    secondButton.setText(R.string.window_promotional_code_details_save);
                    secondButton.setTextColor(whiteColor);
                    secondButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
                    ColorUtils.setBackground(secondButton, R.drawable.btn_bg_rect_and_oval_orange, true);
                    secondButton.setOnClickListener(new PromoCodeAssignListener(this));
                } else {
                    secondButton.setText(R.string.window_promotional_code_details_cancel);
                    secondButton.setTextColor(grayColor);
                    secondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    ColorUtils.setBackground(secondButton, R.drawable.btn_bg_rect_and_oval_light_gray_gray_stroke, true);
                    secondButton.setOnClickListener(new RetryClickListener(this));
                }
            }
        }

        // Leaves the screen idle after setup: progress hidden, error view hidden (an empty or null
        // text hides it) and all clickable controls enabled.
        hideProgress();
        showError(null);
        setButtonsEnabled(true);
    }

    @Override
    public void bindViews(View parent, Bundle savedInstanceState) {

    }

    /**
     * On a fresh start the details container was left GONE in setupViews. Delaying the transition
     * on the parent animates its appearance. With no parsed code, the window is popped instead, so
     * an empty screen is never shown.
     */
    @Override
    public void onUserVisible() {
        if (promoCode == null) {
            MainActivity activity = getMainActivity();
            activity.popWindow();
        } else {
            TransitionManager.beginDelayedTransition(contentContainer, null);
            detailsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to idle by hiding the progress bar and re-enabling the buttons; any error
     * text is left in place.
     */
    public static void refreshControls(PromoCodeDetailsFragment fragment) {
        fragment.hideProgress();
        fragment.setButtonsEnabled(true);
    }

    /**
     * The QR view is included, so a disabled state also blocks its click listener.
     */
    public final void setButtonsEnabled(boolean enabled) {
        firstButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
        qrView.setEnabled(enabled);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the error view entirely, so it never takes layout space.
     */
    public void showError(String errorInfo) {
        errorInfoView.setText(errorInfo);
        errorInfoView.setVisibility(TextUtils.isEmpty(errorInfo) ? View.GONE : View.VISIBLE);
    }

    /**
     * Has the same effect as refreshControls: progress hidden, buttons re-enabled.
     */
    public static void refreshControlsAfterUpdate(PromoCodeDetailsFragment fragment) {
        fragment.hideProgress();
        fragment.setButtonsEnabled(true);
    }

}
