/*
 * Shows the details of one level profit, which arrives as a JSON string argument: a cover image,
 * name, description, a date status line and, for users whose points reach the profit level's
 * minimum, a code and a QR image. The constructor configures an action bar with back, title,
 * search and menu, starting fully transparent. setupViews binds the views, parses the argument and
 * pushes the scrolling content down by half the screen width to leave room for the cover. It then
 * attaches a CoverScrollListener to the scroll view and fills in the content. bindViews does
 * nothing.
 */
package app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.HtmlBuilder;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.LevelProfit;
import app.model.UserProfile;
import app.util.CoverScrollListener;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class ProfitDetailsFragment extends BaseLocationFragment
{
    public NestedScrollView scrollView;
    public ViewGroup contentContainer;
    public ImageView coverImageView;
    public TextView nameView;
    public TextView descriptionView;
    public TextView dateView;
    public TextView codeView;
    public View codeContainer;
    public ImageView qrCodeImageView;

    /**
     * Parsed from the "jsonProfit" argument in setupViews. Present arguments with a missing,
     * blank, unparseable or empty-object value reset it to null, and then only the layout and
     * scrolling are set up.
     */
    public LevelProfit profit;

    public ProfitDetailsFragment()
    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        // The bar starts fully transparent so that it lies over the cover image.
        style.barBackgroundAlpha = 0;
        style.type = MyActionBar.LeftButtonAction.BACK;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_profit_details;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState)
    {
        scrollView =        (NestedScrollView)rootView.findViewById(R.id.mainScrollView);
        contentContainer =      (ViewGroup)rootView.findViewById(R.id.contentScrollView);
        coverImageView =        (ImageView)rootView.findViewById(R.id.profitCoverView);
        nameView =          (TextView)rootView.findViewById(R.id.profitNameView);
        descriptionView =   (TextView)rootView.findViewById(R.id.profitDescriptionView);
        dateView =          (TextView)rootView.findViewById(R.id.profitDateView);
        codeView =          (TextView)rootView.findViewById(R.id.profitCodeView);
        codeContainer =         rootView.findViewById(R.id.profitCodeContainer);
        qrCodeImageView =   (ImageView)rootView.findViewById(R.id.profitQrcodeImageView);

        Bundle args = getArguments();
        // With no arguments bundle, the field keeps whatever value it already held.
        if (args != null)
        {
            LevelProfit profit = null;
            String jsonProfit = args.getString("jsonProfit");
            // Parse errors are swallowed, which leaves profit null, so the screen shows no details
            // instead of failing.
            if (!JsonUtils.isBlank(jsonProfit))
            {
                try {
                    JSONObject json = new JSONObject(jsonProfit);
                    if (!JsonUtils.isEmptyObject(json))
                        profit = new LevelProfit(json);
                }
                catch (JSONException ex) {
                    // ignored
                }
            }

            this.profit = profit;
        }

        final ImageView coverView = coverImageView;
        // Reserving a top margin of half the screen width leaves room for the cover. On a 1080 px
        // wide screen, the content starts 540 px down.
        int distance = getMainActivity().screenInfo.width / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
        lp.setMargins(0, distance, 0, 0);

        final NestedScrollView scrollView = this.scrollView;
        final MyActionBar actionBar = getActionBar();

        // The listener's distance is that margin minus the current action bar height, but never
        // less than 1. For example, 540 minus a 150 px bar gives 390, and a bar taller than the
        // margin gives 1.
        distance -= actionBar.getCurrentHeight();
        distance = Math.max(distance, 1);
        final int finalDistance = distance;

        NestedScrollView.OnScrollChangeListener listener = new CoverScrollListener(finalDistance, actionBar, coverView);

        scrollView.setOnScrollChangeListener(listener);

        final LevelProfit profit = this.profit;
        UserProfile user = getMainActivity().session.getUserProfile();

        // The shared style is changed in place before the profit check, so white text and the
        // transparent bar apply even when no profit exists.
        ActionBarConfig.Style style = layoutFlags.style;

        style.textColor = Color.WHITE;
        style.backgroundColor = Color.WHITE;
        style.barBackgroundAlpha = 0;

        // Without a profit, the header, window overlay and content views are left untouched.
        if (profit == null)
            return;

        setHeaderText(profit.name);

        getMainActivity().setWindowOverlay(true);

        // The cover URL is requested for the clamped screen width. An empty URL skips loading
        // entirely, and a failed load shows the profit's own placeholder drawable.
        final int screenWidth = LayoutSizes.clampedScreenWidth(getMainActivity());
        String url = profit.photo.getShowUrlWithWidth(screenWidth);
        if (!TextUtils.isEmpty(url))
        {
            RequestCreator coverRequest = SdkHolder.getInstance(getMainActivity()).load(url);
            coverRequest.fit();
            coverRequest.placeholder(R.drawable.empty_drawable_21);
            coverRequest.error(profit.placeholderDrawable);
            coverRequest.into(coverImageView, null);
        }

        nameView.setText(profit.name);
        descriptionView.setText(profit.description);

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String dateCaption = null;
        // Date caption rules: before the start date, the "start" text plus the start date. On or
        // after the stop date, the "end" text with no date. Otherwise, the "stop" text plus the
        // stop date. Example: with a stop date of 31.03 and today 15.03, it shows the stop text
        // followed by 31.03.yyyy.
        Calendar today = Calendar.getInstance();

        if (today.before(profit.getStartDate()))
            dateCaption = HtmlBuilder.builderOf(getString(R.string.window_status_profit_details_start), " ").append(format.format(profit.getStartDate().getTime())).toString();
        else if (!today.before(profit.getStopDate()))
            dateCaption = getString(R.string.window_status_profit_details_end);
        else
            dateCaption = HtmlBuilder.builderOf(getString(R.string.window_status_profit_details_stop), " ").append(format.format(profit.getStopDate().getTime())).toString();

        dateView.setText(dateCaption);


        // A null user hides both the code and the QR image. Otherwise points are compared with
        // level.min: 120 points against a minimum of 100 shows them, and 99 hides them.
        boolean show = (user != null && user.points >= profit.level.min);
        if (show)
        {
            if (!TextUtils.isEmpty(profit.code))
            {
                codeContainer.setVisibility(View.VISIBLE);
                codeView.setText(profit.code);
            }
            else
                codeContainer.setVisibility(View.GONE);

            String qrcode = profit.qrCode.url;
            // The code and QR image are shown or hidden independently, each only when its own
            // value is non-empty.
            if (!TextUtils.isEmpty(qrcode))
            {
                qrCodeImageView.setVisibility(View.VISIBLE);

                RequestCreator qrRequest = SdkHolder.getInstance(getMainActivity()).load(qrcode);
                qrRequest.fit();
                qrRequest.placeholder(R.drawable.empty_drawable);
                qrRequest.error(R.drawable.empty_drawable);
                qrRequest.into(qrCodeImageView, null);
            }
            else
                qrCodeImageView.setVisibility(View.GONE);
        }
        else
        {
            qrCodeImageView.setVisibility(View.GONE);
            codeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState)
    {}
}
