/*
 * Shows the details of one promotion: cover, company, shop count, merged bonuses, sale dates, and
 * the get, like and share controls. setupViews reads the promotion id and an optional preview
 * promotion from the arguments, and restores a saved promotion. loadPromotion sends the request
 * with a PromotionLoadCallback bound to this fragment. showPromotion, which is public, fills every
 * view from the promotion JSON. The promotion field is shared by showPromotion,
 * onSaveInstanceState and supportsActionBar. Sharing goes through a login session created in
 * onCreate, whose callback calls sharePromotion; that posts the promotion id and shows a blocking
 * progress dialog.
 */
package app.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.json.JsonUtils;
import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Currency;
import app.model.Promotion;
import app.model.PromotionBonus;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.ui.PromotionBonusAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import app.widget.PressCircleDrawable;

import androidx.core.content.ContextCompat;
import com.squareup.picasso.RequestCreator;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class PromotionDetailsFragment extends BaseLocationFragment {

    /**
     * Read from the "promotionId" argument in setupViews and sent by loadPromotion. It stays zero
     * when there are no arguments, because that is the field's default.
     */
    public long promotionId;

    private View progressView;
    private View contentContainer;
    private ScrollView scrollView;
    private TextView companyName;
    /**
     * Public. sharePromotion disables it while a share request is running.
     */
    public TextView shareButton;
    private ImageView companyLogo;
    private ImageView promotionCover;
    private TextView promotionName;
    private TextView promotionDescription;
    private TextView promotionDate;
    private TextView availableShops;
    private LinearLayout bonusesContainer;
    private View getPromotionButton;
    public TextView likeButton;
    private View horizontalLine;

    /**
     * Null until showPromotion parses a non-empty object or setupViews restores it from saved
     * state. supportsActionBar and onSaveInstanceState both depend on it.
     */
    public Promotion promotion;
    /**
     * Created in onCreate and released in onDestroy. onActivityResult and onSaveInstanceState
     * dereference it without a check, so they rely on onCreate having run.
     */
    public FacebookLogin.LoginSession loader;
    /**
     * Set by sharePromotion and cleared by dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    public PromotionDetailsFragment() {
        // Builds the action bar layout and stores it in layoutFlags: a back action on the left,
        // the promotion-details title, search, menu, logo and a messages button.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style titleConfig = builder.style;
        titleConfig.type = MyActionBar.LeftButtonAction.BACK;
        titleConfig.titleResId = R.string.window_promotion_details_title;
        titleConfig.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Call to initialize the view elements.
     */
    @Override
    public void setupViews(View windowView, Bundle savedInstanceState) {
        this.scrollView = windowView.findViewById(R.id.mainScrollView);
        this.contentContainer = windowView.findViewById(R.id.windowContentContainer);
        this.progressView = windowView.findViewById(R.id.windowProgressBar);
        this.companyName = windowView.findViewById(R.id.companyNameView);
        this.companyLogo = windowView.findViewById(R.id.companyLogoView);
        this.shareButton = windowView.findViewById(R.id.promotionShareView);
        this.promotionCover = windowView.findViewById(R.id.promotionCoverView);
        this.promotionName = windowView.findViewById(R.id.promotionNameView);
        this.promotionDescription = windowView.findViewById(R.id.promotionDescriptionView);
        this.promotionDate = windowView.findViewById(R.id.promotionDateView);
        this.availableShops = windowView.findViewById(R.id.promotionAvailableShopsView);
        this.getPromotionButton = windowView.findViewById(R.id.promotionDetailsGetPromotionButton);
        this.bonusesContainer = windowView.findViewById(R.id.promotionBonusesContainer);
        this.likeButton = windowView.findViewById(R.id.promotionLikeButton);
        this.horizontalLine = windowView.findViewById(R.id.horizontalLineTopView);

        // Arguments may be missing. Then promotionId stays zero and there is no preview promotion.
        Bundle arguments = getArguments();
        Promotion basePromotion = null;
        if (arguments != null) {
            this.promotionId = arguments.getLong("promotionId");
            // The preview arrives as a JSON string and is parsed with the same Promotion.parse
            // used for saved state.
            basePromotion = Promotion.parse(arguments.getString("basePromotion"));
        }
        // Reads the promotion that onSaveInstanceState stored under the same key. The views are
        // not redrawn here; only showPromotion fills them.
        if (savedInstanceState != null) {
            this.promotion = Promotion.parse(savedInstanceState.getString("promotion"));
        }

        // Both start hidden, so without a preview nothing in the content is visible until
        // showPromotion runs.
        contentContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        // With a preview, its cover loads at a width clamped to the screen, and the content
        // container is shown while the scroll view stays hidden.
        if (basePromotion != null) {
            String coverImageUrl = basePromotion.getImageUrl(LayoutSizes.clampedScreenWidth(getMainActivity()));
            if (!TextUtils.isEmpty(coverImageUrl)) {
                RequestCreator coverRequest = SdkHolder.getInstance(getMainActivity()).load(coverImageUrl);
                coverRequest.fit();
                coverRequest.placeholder(R.drawable.empty_drawable_21);
                // If the image fails, the promotion's own placeholder drawable is shown instead.
                coverRequest.error(basePromotion.placeholderRes);
                coverRequest.into(promotionCover, null);
            }
            contentContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(View windowView, Bundle savedInstanceState) {
        // intentionally empty
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported only once a promotion has been loaded or restored.
        return promotion != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotion_details;
    }

    /**
     * Loads Promotion details.
     */
    private void loadPromotion() {
        // Shown here and hidden again through hideProgress.
        progressView.setVisibility(View.VISIBLE);
        // Each call sends a new request, and both onUserVisible and onUserHidden call this method.
        // The promotion is therefore fetched again on every visibility change.
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.getPromotion(promotionId, 5),
                new PromotionLoadCallback(this, this));
    }

    /**
     * Receives promotion data and refreshes screen.
     *
     * @param promotionJson promotion data
     */
    public void showPromotion(JSONObject promotionJson) {
        // An empty JSON object counts as no promotion and ends in showUnexpectedError below.
        this.promotion = JsonUtils.isEmptyObject(promotionJson)
                ? null : new Promotion(promotionJson);
        if (promotion != null) {
            // cover
            String coverImageUrl = promotion.getImageUrl(LayoutSizes.clampedScreenWidth(getMainActivity()));
            if (!TextUtils.isEmpty(coverImageUrl)) {
                // Cancels any cover request still running on this view, such as the preview load
                // from setupViews. Otherwise that request could finish later and replace the full
                // promotion's cover.
                SdkHolder.getInstance(getContext()).cancelRequest(promotionCover);
                RequestCreator coverRequest = SdkHolder.getInstance(getMainActivity()).load(coverImageUrl);
                coverRequest.fit();
                coverRequest.placeholder(R.drawable.empty_drawable_21);
                coverRequest.error(promotion.placeholderRes);
                coverRequest.into(promotionCover, null);
            } else {
                promotionCover.setImageResource(promotion.placeholderRes);
            }

            // company
            Company company = promotion.company;
            if (company != null) {
                companyName.setText(company.name);
                String companyLogoUrl = company.logo.url;
                if (!TextUtils.isEmpty(companyLogoUrl)) {
                    RequestCreator logoRequest = SdkHolder.getInstance(getMainActivity()).load(companyLogoUrl);
                    logoRequest.fit();
                    logoRequest.placeholder(R.drawable.empty_drawable);
                    logoRequest.error(company.logoPlaceholder);
                    logoRequest.into(companyLogo, null);
                } else {
                    companyLogo.setImageResource(company.logoPlaceholder);
                }
                companyLogo.setOnClickListener(new CompanyLogoClickListener(this, company));
            } else {
                // Without a company, the name is cleared and a fixed logo placeholder is shown. No
                // click listener is set in this branch, so a listener from an earlier call stays
                // attached.
                companyName.setText(null);
                companyLogo.setImageResource(R.drawable.placeholder_logo_1);
            }

            // shops
            if (promotion.numberOfShops == 0) {
                // With no shops the count text is hidden. One shop uses the singular string; any
                // other count fills the format, so 3 shops give that format filled with 3.
                availableShops.setVisibility(View.GONE);
            } else {
                availableShops.setVisibility(View.VISIBLE);
                if (promotion.numberOfShops == 1) {
                    availableShops.setText(R.string.window_promotion_details_available_in_one);
                } else {
                    availableShops.setText(getString(R.string.window_promotion_details_available_in_other_format, promotion.numberOfShops));
                }
            }
            // The listener is set even when the text is hidden.
            availableShops.setOnClickListener(new OpenCompanyListener(this, promotion));

            // bonuses
            bonusesContainer.removeAllViews();

            // The container was emptied just above, so repeated calls do not stack bonus views.
            // The bonuses are then merged into at most one entry per type, for types 1 to 5 in
            // that order; any other type is dropped.
            ArrayList<PromotionBonus> bonuses = promotion.bonuses;
            PromotionBonus mainBonus;
            ArrayList<PromotionBonus> mergedBonuses = new ArrayList<>();

            // merge quantities of type 1 bonuses
            int giftQty = 0;
            // Sums the quantities. A merged entry is added only when the total is above zero, so
            // zero or negative totals leave no entry.
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).type == 1) {
                    giftQty += bonuses.get(i).quantity;
                }
            }
            // The merged entry is built from an empty JSON object and then given only its type and
            // the summed field.
            mainBonus = giftQty > 0 ? new PromotionBonus(new JSONObject()) : null;
            if (mainBonus != null) {
                mainBonus.type = 1;
                mainBonus.quantity = giftQty;
            }

            if (mainBonus != null) {
                mergedBonuses.add(mainBonus);
            }

            // merge rebates of type 2 bonuses
            int rebateValue = 0;
            for (int i = 0; i < bonuses.size(); i++) {
                // Same pattern as type 1, but summing rebate.
                if (bonuses.get(i).type == 2) {
                    rebateValue += bonuses.get(i).rebate;
                }
            }
            mainBonus = rebateValue > 0 ? new PromotionBonus(new JSONObject()) : null;
            if (mainBonus != null) {
                mainBonus.type = 2;
                mainBonus.rebate = rebateValue;
            }

            if (mainBonus != null) {
                mergedBonuses.add(mainBonus);
            }

            // merge prices of type 3 bonuses, summed in hundredths
            long hundredths = 0;
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).type == 3) {
                    // Each price is rounded to whole hundredths before adding, so floating-point
                    // error does not build up. Prices 0.1 and 0.2 add as 10 + 20 = 30 and become
                    // exactly 0.3, while adding the doubles directly gives 0.30000000000000004.
                    hundredths += Math.round(100 * bonuses.get(i).price);
                }
            }
            mainBonus = hundredths > 0 ? new PromotionBonus(new JSONObject()) : null;
            if (mainBonus != null) {
                mainBonus.type = 3;
                // Divided back to a double; for example, 1999 hundredths becomes 19.99.
                mainBonus.price = ((double) hundredths) / 100;
            }

            if (mainBonus != null) {
                mergedBonuses.add(mainBonus);
            }

            // merge quantities of type 4 bonuses
            int couponValue = 0;
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).type == 4) {
                    // Type 4 sums quantity, like type 1.
                    couponValue += bonuses.get(i).quantity;
                }
            }
            mainBonus = couponValue > 0 ? new PromotionBonus(new JSONObject()) : null;
            if (mainBonus != null) {
                mainBonus.type = 4;
                mainBonus.quantity = couponValue;
            }

            if (mainBonus != null) {
                mergedBonuses.add(mainBonus);
            }

            // merge values of type 5 bonuses, summed in hundredths
            hundredths = 0;
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).type == 5) {
                    // Type 5 reuses the hundredths counter, reset just above, to sum value the
                    // same way as price.
                    hundredths += Math.round(100 * bonuses.get(i).value);
                }
            }
            mainBonus = hundredths > 0 ? new PromotionBonus(new JSONObject()) : null;
            if (mainBonus != null) {
                mainBonus.type = 5;
                mainBonus.value = ((double) hundredths) / 100;
            }

            if (mainBonus != null) {
                mergedBonuses.add(mainBonus);
            }

            // The company's currency is used; without a company the adapter gets PLN.
            Currency currency = company != null ? new Currency(company.currency) : Currency.PLN;
            PromotionBonusAdapter promotionBonusAdapter = new PromotionBonusAdapter(getMainActivity(), mergedBonuses, currency);

            int width = getMainActivity().screenInfo.width;

            int dividerSize = 1;
            int scrollWidth;
            // A one-dp divider converted to pixels. The same width appears in the formula below,
            // so the bonus cells and dividers together fill the screen width.
            int dividerWidth = DimensionUtils.dpToPx(dividerSize);
            if (!mergedBonuses.isEmpty() && mergedBonuses.size() < 4) {
                // One to three bonuses share the screen width minus the dividers. For example,
                // width 1080, three bonuses and a 3 px divider give (1080 - 2 * 3) / 3 = 358 px
                // each. With four or more, each takes 30% of the width, so together they are wider
                // than the screen.
                scrollWidth = (width - (mergedBonuses.size() - 1) * dividerWidth) / mergedBonuses.size();
            } else {
                // Also reached with no bonuses, which keeps the division above from dividing by
                // zero; the loop below then adds nothing.
                scrollWidth = (int) (0.3f * width);
            }

            // Every bonus view except the first gets a divider before it, so n bonuses get n - 1
            // dividers, matching the width formula.
            for (int i = 0; i < mergedBonuses.size(); i++) {
                // The adapter is called directly rather than through a list, so each view is
                // created with no recycled view.
                View view = promotionBonusAdapter.getView(i, null, bonusesContainer);
                if (i != 0) {
                    View dividerView = new View(getMainActivity());
                    dividerView.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.gray_200));
                    LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    int dividerMargin = DimensionUtils.dpToPx(8);
                    // 8 dp margins at top and bottom make the divider shorter than the bonus
                    // cells.
                    dividerLayoutParams.setMargins(0, dividerMargin, 0, dividerMargin);
                    bonusesContainer.addView(dividerView, dividerLayoutParams);
                }
                bonusesContainer.addView(view, new LinearLayout.LayoutParams(scrollWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // The line above the bonuses is hidden or shown together with them.
            if (mergedBonuses.isEmpty()) {
                bonusesContainer.setVisibility(View.GONE);
                horizontalLine.setVisibility(View.GONE);
            } else {
                bonusesContainer.setVisibility(View.VISIBLE);
                horizontalLine.setVisibility(View.VISIBLE);
            }

            // name and description
            promotionName.setText(promotion.name);
            promotionDescription.setText(promotion.description);

            // date
            SpannableString date;
            int color = ColorUtils.getColor(getMainActivity(), R.color.gray_700);
            // Day.month.year in the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            Calendar today = Calendar.getInstance();
            // Before the sale starts, the start date is shown; before the stop date, the stop
            // date; after that, only the ended text. The coloured span starts at the label length,
            // so it covers the space and the date. A 10-character label plus a space and a
            // 10-character date gives a span from 10 to 21.
            if (today.before(promotion.getSaleStartCalendar())) {
                String saleStart = getString(R.string.window_promotion_details_sale_start);
                date = new SpannableString(saleStart + " "
                        + dateFormat.format(promotion.getSaleStartCalendar().getTime()));
                date.setSpan(new ForegroundColorSpan(color), saleStart.length(), date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (today.before(promotion.getStopCalendar())) {
                String saleEnd = getString(R.string.window_promotion_details_sale_stop);
                date = new SpannableString(saleEnd + " "
                        + dateFormat.format(promotion.getStopCalendar().getTime()));
                date.setSpan(new ForegroundColorSpan(color), saleEnd.length(), date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                date = new SpannableString(getString(R.string.window_promotion_details_sale_end));
                // The whole ended text is coloured.
                date.setSpan(new ForegroundColorSpan(color), 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            promotionDate.setVisibility(View.VISIBLE);
            promotionDate.setText(date);

            // like button
            Drawable getPromotionButtonIcon;
            // A favourite gets the filled icon tinted orange; otherwise the outline icon is tinted
            // grey.
            if (promotion.isFavourite) {
                getPromotionButtonIcon = ContextCompat.getDrawable(getMainActivity(), R.drawable.ic_like_fill_black_32dp);
                getPromotionButtonIcon.setColorFilter(ColorUtils.getColor(getMainActivity(), R.color.orange), PorterDuff.Mode.SRC_IN);
            } else {
                getPromotionButtonIcon = ContextCompat.getDrawable(getMainActivity(), R.drawable.ic_like_black_32dp);
                getPromotionButtonIcon.setColorFilter(ColorUtils.getColor(getMainActivity(), R.color.gray_500), PorterDuff.Mode.SRC_IN);
            }

            likeButton.setCompoundDrawablesWithIntrinsicBounds(getPromotionButtonIcon, null, null, null);
            // The like button gets its icon and listener but stays hidden after this call.
            likeButton.setVisibility(View.GONE);
            likeButton.setOnClickListener(new ToggleClickListener(this));

            Drawable shareButtonIcon = ContextCompat.getDrawable(getMainActivity(), R.drawable.ic_share_black_24dp);
            shareButtonIcon.setColorFilter(ColorUtils.getColor(getMainActivity(), R.color.gray_500), PorterDuff.Mode.SRC_IN);
            shareButton.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(null, shareButtonIcon, null, null);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new PrizeClickListener(this, promotion));

            getPromotionButton.setOnClickListener(new QrCodeClickListener(this, promotion));
            // Only an active promotion shows the get button, and it is enabled only then.
            getPromotionButton.setEnabled(promotion.isActive);
            getPromotionButton.setVisibility(promotion.isActive ? View.VISIBLE : View.GONE);

            // Both are shown only at the end, once every view has been filled.
            contentContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            // Reached when the JSON object was empty.
            getMainActivity().showUnexpectedError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the login session's callback manager before the default
        // handling.
        loader.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pending login action and the promotion JSON. setupViews reads "promotion"
        // back, and onCreate passes the same bundle to restoreState.
        outState.putInt("action", loader.pendingAction);
        outState.putString("promotion", promotion == null ? null : promotion.toJson().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserVisible() {
        loadPromotion();
    }

    @Override
    public void onUserHidden() {
        loadPromotion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its callback is loaderCallback, and its message is the same in-progress string that
        // sharePromotion shows.
        this.loader = new FacebookLogin.LoginSession(getMainActivity(), this, loaderCallback, getString(R.string.window_promotion_details_in_progress));
        // Receives the bundle filled by onSaveInstanceState, or null on a first creation.
        this.loader.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy.
        this.loader.release();
    }

    /*********** LISTENERS ************/

    private OwnedResponseHandler loaderCallback = new OwnedResponseHandler(this) {
        @Override
        public void onFinished(ApiResult result) {
            // When the login session finishes, the share starts with userInitiated set to false.
            sharePromotion(PromotionDetailsFragment.this, promotion, false);
        }

        @Override
        public boolean shouldRetry(Exception error) {
            // Shows the error message, or a fixed text when there is no error, and always asks for
            // a retry.
            Toast.makeText(getMainActivity(), error == null ? "ups!" : error.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    /**
     * Disables the share button and shows a spinner dialog that cannot be cancelled, then posts
     * the promotion id to the share endpoint. The result goes to PromotionShareCallback together
     * with userInitiated. The dialog is kept in owner.progressDialog so that dismissProgressDialog
     * can close it.
     */
    public static void sharePromotion(PromotionDetailsFragment owner, Promotion promotion, boolean userInitiated) {
        owner.shareButton.setEnabled(false);

        String message = owner.getString(R.string.window_promotion_details_in_progress);
        owner.progressDialog = new ProgressDialog(owner.getMainActivity());
        owner.progressDialog.setMessage(message);
        owner.progressDialog.setIndeterminate(false);
        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("promotionId", String.valueOf(promotion.id));
        owner.getMainActivity().requestQueue.executeAsync(
                new ApiRequest("Account/Social/Facebook/sharePromotion", params, null, null),
                new PromotionShareCallback(owner, owner, userInitiated));
    }

    public static void dismissProgressDialog(PromotionDetailsFragment owner) {
        // The null check makes a second call, or a call with no dialog open, do nothing.
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
    }

    /**
     * Hides the loading indicator.
     */
    public static void hideProgress(PromotionDetailsFragment owner) {
        // Hides the indicator that loadPromotion shows.
        owner.progressView.setVisibility(View.GONE);
    }
}
