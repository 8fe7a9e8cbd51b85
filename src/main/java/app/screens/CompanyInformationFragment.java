/*
 * Builds the company profile screen. onCreateView inflates the layout, binds its views to public
 * fields and resets the sections to a hidden state. When the company field was set beforehand, it
 * then fills the header (name, logo, cover, shop count, like and map icons), the loyalty stats and
 * the join box from that company. Images load through the request builder from SdkHolder, with the
 * company's placeholders as fallbacks. updateSectionLayout measures and sizes the points, gift
 * card and VIP rebate containers; it reads smallSpacing, which onCreateView sets before its first
 * call. The static formatPoints supplies the points text and needs no instance.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.Company;
import app.model.Currency;
import app.model.LoyaltyProgram;
import app.model.UserProfile;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.util.ScriptOffsetSpan;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import app.data.HtmlBuilder;
import text.StringUtils;

public class CompanyInformationFragment extends Fragment {

    public static final int ZERO = 0;

    /**
     * Must be assigned before the view is created; when null, onCreateView returns the view with
     * stats, join box and like icon hidden and the shop text cleared.
     */
    public Company company;

    public CompanyListener listener;

    public CompanyCallback callback;

    public TextView companyName;

    public ImageView companyLogo;

    public TextView shopsInfo;

    public View mapIconContainer;

    public View likeContainer;

    public ImageView likeIcon;

    public View dummyView;

    public ImageView coverImage;

    /**
     * Resolved in onCreateView; gray styles the shop text of a company without shops, and
     * activeTextColor styles it when the company has shops.
     */
    public int grayTextColor;

    public int activeTextColor;

    /**
     * Pixel size of the small spacing dimension, used by updateSectionLayout as the gap between
     * stacked cells and as divider thickness.
     */
    public int smallSpacing;

    // section 1

    public LinearLayout baseStatsContainer;

    public TextView pointsText;

    public ImageView pointsIcon;

    public TextView giftCardsText;

    public TextView vipRebateText;

    public TextView vipRebateDate;

    public ProgressBar vipRebateProgress;

    public View pointsContainer;

    public View giftCardsContainer;

    public View vipRebateContainer;

    // divider 1

    public View divider1;

    // section 2

    public Button promoCodeButton;

    public Button scanReceiptButton;

    // divider 2

    public View divider2;

    // section 3

    public TextView joinButton;

    public TextView joinInfo;

    public View joinContainer;

    public static interface CompanyListener {}

    public static interface CompanyCallback {
        void onPictureRequest();
    }

    /**
     * Returns the points cell text, or "-" when there is no loyalty program, when PESEL is
     * required without permission to read it, when the program reports itself available, or when
     * the zero-based type is 3 or unknown.
     */
    public static CharSequence formatPoints(Context context, Company company) {

        if (company.loyaltyProgram == null) return "-";

        if (company.isPeselRequired && !company.hasPermissionToReadPesel) return "-";

        if (company.isLoyaltyProgramAvailable()) return "-";

        LoyaltyProgram loyaltyProgram = company.loyaltyProgram;
        // Type 0 shows the discount as a percentage, so a discount of 10 gives "10%"; types 1, 2
        // and 4 show points.
        int type = EnumTables.toZeroBased(loyaltyProgram.type);
        int pts;
        switch (type) {
            case 0:
                return loyaltyProgram.discount + "%";
            case 1:
            case 2:
            case 4:
                // Pending points are added to confirmed ones, so 120 points and 30 pending give
                // 150 before formatting.
                pts = loyaltyProgram.points + loyaltyProgram.pointsInPending;
                String pointsLabel = context.getString(R.string.points_short);
                String formattedPoints = DimensionUtils.getNumberFormat()
                        .format(pts);
                SpannableString spannableString = new SpannableString(StringUtils.concat(formattedPoints, " ", pointsLabel));

                // The span starts right after the number and so covers the space and the label:
                // "150" with label "pts" gives "150 pts", spanned from 3 to 7, so only " pts" is
                // offset. An empty label leaves "150 " without a span.
                if (!TextUtils.isEmpty(pointsLabel)) {
                    int a = formattedPoints.length();
                    int b = spannableString.length();
                    spannableString.setSpan(new ScriptOffsetSpan(0.25f), a, b, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return spannableString;
            case 3:
            default:
                return "-";
        }
    }

    /**
     * Returns null when the host is not MainActivity, including when the fragment is detached and
     * getActivity returns null; onCreateView uses it for colors, image loading, screen width and
     * the session.
     */
    public MainActivity getMainActivity() {
        return this.getActivity() instanceof MainActivity ? (MainActivity) this.getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_information, container, false);

        companyName = view.findViewById(R.id.companyNameView);
        companyLogo = view.findViewById(R.id.companyLogoView);
        shopsInfo = view.findViewById(R.id.companyShopsInfoView);
        likeIcon = view.findViewById(R.id.likeCompanyIconView);
        likeContainer = view.findViewById(R.id.likeIconContainer);
        mapIconContainer = view.findViewById(R.id.mapIconContainer);
        coverImage = view.findViewById(R.id.companyCoverView);

        divider1 = view.findViewById(R.id.divider1View);
        divider2 = view.findViewById(R.id.divider2View);

        pointsText = view.findViewById(R.id.userPointsView);
        pointsContainer = view.findViewById(R.id.userPointsContainer);
        pointsIcon = view.findViewById(R.id.userPointsIconView);
        dummyView = view.findViewById(R.id.userDummyView);
        giftCardsText = view.findViewById(R.id.userGiftCardsView);
        giftCardsContainer = view.findViewById(R.id.userGiftCardsContainer);
        baseStatsContainer = view.findViewById(R.id.userBaseStatsContainer);

        vipRebateContainer = view.findViewById(R.id.userVipRebateContainer);
        vipRebateText = view.findViewById(R.id.userVipRebateView);
        vipRebateDate = view.findViewById(R.id.userVipRebateDateView);
        vipRebateProgress = view.findViewById(R.id.userVipRebateProgressView);

        joinButton = view.findViewById(R.id.joinToProgramButton);
        joinInfo = view.findViewById(R.id.joinToProgramInfoView);
        joinContainer = view.findViewById(R.id.joinToProgramContainer);

        promoCodeButton = view.findViewById(R.id.usePromotionCodeView);
        scanReceiptButton = view.findViewById(R.id.scanReceiptView);

        ColorUtils.getColor(getMainActivity(), R.color.tree_poppy);
        grayTextColor = ColorUtils.getColor(getMainActivity(), R.color.gray_400);
        activeTextColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        smallSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        // Starts from a hidden state, so a null company, or one that fails the loyalty checks
        // below, leaves no stale stats, join box, shop text or like icon.
        updateSectionLayout(false, false, false);
        joinContainer.setVisibility(View.GONE);
        shopsInfo.setText(null);
        likeContainer.setVisibility(View.GONE);

        if (company == null) return view;
        companyName.setText(company.name);
        companyLogo.setImageResource(company.logoPlaceholder);

        // An empty logo URL keeps the placeholder set above; otherwise the image is fitted to the
        // view, shows an empty drawable while loading and falls back to the company placeholder on
        // error.
        String logoImage = company.logo.url;
        if (!TextUtils.isEmpty(logoImage)) {
            RequestCreator logoRequest = SdkHolder.getInstance(getMainActivity()).load(logoImage);
            logoRequest.fit();
            logoRequest.placeholder(R.drawable.empty_drawable);
            logoRequest.error(company.logoPlaceholder);
            logoRequest.into(companyLogo, null);
        }
        // Asks the cover for a URL sized to the clamped screen width; the placeholder stays when
        // that URL is empty.
        int width = LayoutSizes.clampedScreenWidth(getMainActivity());
        String coverImg = company.cover.getShowUrlWithWidth(width);
        coverImage.setImageResource(company.coverPlaceholder);
        if (!TextUtils.isEmpty(coverImg)) {
            RequestCreator coverRequest = SdkHolder.getInstance(getMainActivity()).load(coverImg);
            coverRequest.fit();
            coverRequest.placeholder(R.drawable.empty_drawable_21);
            coverRequest.error(company.coverPlaceholder);
            coverRequest.into(coverImage, null);
        }

        // Whenever a company is set, the promo code button is shown.
        promoCodeButton.setVisibility(View.VISIBLE);
        promoCodeButton.setOnClickListener(new OpenScreenClickListener(this));

        // The receipt button appears only for a promoted program. It is usable only when a program
        // exists and either needs no join form or its form was filled; otherwise it is disabled
        // and dimmed to 40% opacity.
        boolean isPromoted = company.isLoyaltyProgramPromoted();
        boolean isSpecialOffer = company.loyaltyProgram != null &&
                (!company.loyaltyProgram.hasJoinForm || company.loyaltyProgram.hasFilledJoinForm);
        scanReceiptButton.setVisibility(isPromoted ? View.VISIBLE : View.GONE);
        scanReceiptButton.setEnabled(isSpecialOffer);
        scanReceiptButton.setAlpha(isSpecialOffer ? 1f : 0.4f);
        scanReceiptButton.setOnClickListener(new SkipClickListener(this));

        int shops_count = company.shopsCount;
        String shopsText;
        // The plural index picks the wording. Case 0 uses the zero text without a number; cases 1
        // to 3 write the count, a space, then the matching string. Any other index leaves the text
        // null, which clears the view.
        int idx = DimensionUtils.pluralForm(shops_count);
        switch (EnumTables.toZeroBased(idx)) {
            case 0:
                shopsText = this.getString(R.string.zero_shops);
                break;
            case 1:
                shopsText = HtmlBuilder.builderOf(shops_count, " ")
                        .append(this.getString(R.string.one_shop))
                        .toString();
                break;
            case 2:
                shopsText = HtmlBuilder.builderOf(shops_count, " ")
                        .append(this.getString(R.string.two_four_shops))
                        .toString();
                break;
            case 3:
                shopsText = HtmlBuilder.builderOf(shops_count, " ")
                        .append(this.getString(R.string.other_shops))
                        .toString();
                break;
            default:
                shopsText = null;
                break;
        }

        // Styling follows hasShops(), while the enabled state set below follows shopsCount > 0.
        if (company.hasShops()) {
            shopsInfo.setTextColor(activeTextColor);
            shopsInfo.setAllCaps(true);
        } else {
            shopsInfo.setTextColor(grayTextColor);
            shopsInfo.setAllCaps(false);
        }

        shopsInfo.setText(shopsText);
        shopsInfo.setOnClickListener(new CompanyClickListener(this));
        shopsInfo.setEnabled(shops_count > 0);

        // The like icon shows only for a company that has shops, no transactions and no joined
        // program; the filled icon marks favourite shops.
        boolean showLike = !company.hasTransactions && !company.isLoyaltyProgramJoined() && company.hasShops();
        likeContainer.setVisibility(showLike ? View.VISIBLE : View.GONE);
        boolean like = company.hasFavouriteShops;
        likeIcon.setImageResource(like ? R.drawable.ic_like_white_36dp : R.drawable.ic_like_stroke_36dp);
        likeContainer.setOnClickListener(new ImageToggleListener(this));

        boolean hasShops = company.hasShops();
        mapIconContainer.setVisibility(hasShops ? View.VISIBLE : View.GONE);
        mapIconContainer.setOnClickListener(new CompanyInfoClickListener(this));

        // Stats stay hidden when there is no program, when the program reports itself available,
        // or when PESEL is required and either reading it is not permitted or the session profile
        // has no confirmed PESEL. This check is stricter than formatPoints, which does not look at
        // the profile.
        LoyaltyProgram loyalty = company.loyaltyProgram;
        UserProfile userProfile = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;
        boolean hasPesel = userProfile != null && userProfile.hasConfirmedPesel;
        if (loyalty == null || company.isPeselRequired && (!company.hasPermissionToReadPesel || !hasPesel)
                || company.isLoyaltyProgramAvailable()) {
            updateSectionLayout(false, false, false);
        } else {
            // With tap-on payment, the gift card cell shows the deposit in the company currency;
            // otherwise it is cleared.
            boolean tappon = company.isTapOnPaymentEnabled;
            boolean hasDiscount = company.customDiscount != null;

            pointsText.setText(formatPoints(getMainActivity(), company));
            giftCardsText.setText(tappon ? NumberFormatter.formatWithUnit(new Currency(company.currency),
                    company.deposit, true) : null);

            // A discount without tap-on payment means the VIP cell is shown without gift cards, so
            // the points icon grows to 120dp and the spacer shows; otherwise the icon is 36dp.
            // These sizes are set before updateSectionLayout measures, so the measured heights
            // include them.
            if (hasDiscount && !tappon) {
                pointsIcon.setImageResource(R.drawable.ic_my_points_cyan_48dp);
                pointsIcon.getLayoutParams().width = DimensionUtils.dpToPx(120);
                pointsIcon.getLayoutParams().height = DimensionUtils.dpToPx(120);
                dummyView.setVisibility(View.VISIBLE);
            } else {
                pointsIcon.setImageResource(R.drawable.ic_my_points_cyan_36dp);
                pointsIcon.getLayoutParams().width = DimensionUtils.dpToPx(36);
                pointsIcon.getLayoutParams().height = DimensionUtils.dpToPx(36);
                dummyView.setVisibility(View.GONE);
            }

            // Progress defaults to 100, which is kept once the discount has ended. It is 0 before
            // the start, without a stop date, or without a start date while the stop is not yet
            // passed. Otherwise it is the elapsed share clamped to 0..100: start day 0, stop day
            // 10 and now day 4 give 40.
            int vipProgress = 100;
            if (hasDiscount && company.customDiscount != null) {
                Calendar start = company.customDiscount.getStartCalendar();
                Calendar stop = company.customDiscount.getStopCalendar();
                Calendar now = Calendar.getInstance();

                if ((start != null && now.before(start)) || stop == null) {
                    vipProgress = 0;
                } else if (!now.after(stop)) {
                    if (start != null) {
                        double a = start.getTimeInMillis();
                        double b = stop.getTimeInMillis();
                        double c = now.getTimeInMillis();
                        vipProgress = (int) Math.min(Math.max(0d, (c - a) / (b - a) * 100d), 100d);
                    } else {
                        vipProgress = 0;
                    }
                }
                vipRebateProgress.setProgress(vipProgress);

                vipRebateText.setText(VipRebateWindow.buildDiscountText(company.customDiscount));
                vipRebateDate.setText(VipRebateWindow.buildValidityText(getMainActivity(), company.customDiscount, false));
            } else {
                // Without a discount, the bar is full and both texts are cleared.
                vipRebateProgress.setProgress(100);

                vipRebateText.setText(null);
                vipRebateDate.setText(null);
            }

            // Points are always shown here; gift cards follow tap-on payment and the VIP cell
            // follows the discount.
            updateSectionLayout(true, tappon, hasDiscount);
        }

        // These listeners are attached even when their containers are hidden.
        pointsContainer.setOnClickListener(new OpenCompanyClickListener(this));
        giftCardsContainer.setOnClickListener(new CompanyDetailsClickListener(this));
        vipRebateContainer.setOnClickListener(new CompanyOpenClickListener(this));

        // The profile is read again from the session for the join box, using the same
        // confirmed-PESEL test as the stats check.
        UserProfile cached = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;
        boolean hasCached = cached != null && cached.hasConfirmedPesel;
        if (company.isLoyaltyProgramAvailable()) {
            joinContainer.setVisibility(View.VISIBLE);
            joinContainer.setEnabled(true);
            joinInfo.setText(R.string.window_company_profile_join_to_program_info);
            joinButton.setText(R.string.window_company_profile_join_to_program);
            joinButton.setVisibility(View.VISIBLE);
        } else if (company.isPeselRequired && (!company.hasPermissionToReadPesel || !hasCached)) {
            joinContainer.setVisibility(View.VISIBLE);
            joinContainer.setEnabled(true);

            // With permission granted, only the confirmation is missing, so the company's HTML
            // message is shown with a call button. The button turns invisible but keeps its space
            // when no phone number is found in the message; with neither message nor number, the
            // whole box is hidden.
            if (company.hasPermissionToReadPesel) {
                boolean joinMessage = !TextUtils.isEmpty(company.messages.beforeIdentityConfirmation);
                String phone = getMainActivity() != null ?
                        DimensionUtils.findPhoneNumber(getMainActivity(), company.messages.beforeIdentityConfirmation) : null;

                joinInfo.setText(joinMessage ? Html.fromHtml(company.messages.beforeIdentityConfirmation) : null);
                joinButton.setText(R.string.window_company_profile_join_to_program_call);
                joinButton.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);

                if (!joinMessage && TextUtils.isEmpty(phone))
                    joinContainer.setVisibility(View.GONE);
            } else {
                joinInfo.setText(R.string.window_company_profile_join_to_program_info);
                joinButton.setText(R.string.window_company_profile_join_to_program);
                joinButton.setVisibility(View.VISIBLE);
            }
        } else {
            // In every other case the join box is hidden and disabled, though its click listener
            // below is still attached.
            joinContainer.setVisibility(View.GONE);
            joinContainer.setEnabled(false);
        }

        joinContainer.setOnClickListener(new JoinClickListener(this));

        return view;
    }

    /**
     * showPoints, showGiftCards and showVipRebate toggle points, gift cards and VIP rebate. The
     * containers are measured UNSPECIFIED to get their natural heights before sizes are assigned.
     */
    public final void updateSectionLayout(boolean showPoints, boolean showGiftCards, boolean showVipRebate) {
        // Visibility is set first; all three containers are then measured directly, and the flags
        // alone decide which measured heights feed the sizes.
        pointsContainer.setVisibility(showPoints ? View.VISIBLE : View.GONE);
        giftCardsContainer.setVisibility(showGiftCards ? View.VISIBLE : View.GONE);
        vipRebateContainer.setVisibility(showVipRebate ? View.VISIBLE : View.GONE);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        vipRebateContainer.measure(widthSpec, heightSpec);
        pointsContainer.measure(widthSpec, heightSpec);
        giftCardsContainer.measure(widthSpec, heightSpec);
        int vipRebateHeight = vipRebateContainer.getMeasuredHeight();
        int pointsHeight = pointsContainer.getMeasuredHeight();
        int giftCardsHeight = giftCardsContainer.getMeasuredHeight();

        LinearLayout.LayoutParams p;
        // With the VIP cell shown, points and gift cards stack vertically and share maxHeight, the
        // VIP container takes maxHeight directly, and divider1 becomes a smallSpacing-wide strip
        // of that height.
        if (showVipRebate) {
            baseStatsContainer.setOrientation(LinearLayout.VERTICAL);
            // With VIP shown, the tallest column sets the height. Example: pointsHeight=40,
            // giftCardsHeight=40, spacing=8, vipRebateHeight=100 gives max(100, 88)=100. Points and
            // gift cards then get (100-8)/2=46 each.
            int maxHeight = Math.max(vipRebateHeight, showGiftCards ? pointsHeight + smallSpacing + giftCardsHeight : pointsHeight);

            // Without gift cards, points takes the whole height: pointsHeight 40 and
            // vipRebateHeight 100 give 100.
            int subHeight = showGiftCards ? (maxHeight - smallSpacing) / 2 : maxHeight;
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, subHeight, 1f);
            pointsContainer.setLayoutParams(p);
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, subHeight, 1f);
            giftCardsContainer.setLayoutParams(p);

            // These params are edited in place, so requestLayout is needed for the change to
            // apply; the views given new params objects through setLayoutParams relayout on their
            // own.
            vipRebateContainer.getLayoutParams().height = maxHeight;
            vipRebateContainer.requestLayout();

            p = new LinearLayout.LayoutParams(smallSpacing, maxHeight);
            divider1.setLayoutParams(p);

            // Here divider2 is the smallSpacing gap between the stacked points and gift cards; it
            // collapses to 0x0 when gift cards are hidden.
            if (showGiftCards) {
                p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallSpacing, 1f);
            } else {
                p = new LinearLayout.LayoutParams(0, 0);
            }
        } else {
            // Without the VIP cell, points and gift cards share the width by equal weight at their
            // natural height, and divider1 collapses.
            baseStatsContainer.setOrientation(LinearLayout.HORIZONTAL);
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            pointsContainer.setLayoutParams(p);
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            giftCardsContainer.setLayoutParams(p);

            p = new LinearLayout.LayoutParams(0, 0);
            divider1.setLayoutParams(p);

            if (showGiftCards) {
                // In this layout, divider2 is smallSpacing wide and 1px high.
                p = new LinearLayout.LayoutParams(smallSpacing, 1);
            } else {
                p = new LinearLayout.LayoutParams(0, 0);
            }
        }
        divider2.setLayoutParams(p);
    }

}
