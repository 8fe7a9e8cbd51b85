/*
 * Screen that shows one message, loaded by id from the arguments or restored from saved state.
 * loadMessage sends the request, MessageDetailsCallback receives the result, and hideProgress
 * clears the loading flag. showMessage fills the sender header, a date label, the attachment and
 * body images, the HTML body and, for surveys, the poll questions with a submit button. The action
 * bar is offered only while loading or once a message exists. A keyboard padding view grows and
 * shrinks with the keyboard so that a pending target can be scrolled into view.
 */
package app.screens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import api.request.ApiRequests;
import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Message;
import app.model.Place;
import app.model.Survey;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PollWindowHelper;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.AspectImageView;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.RequestCreator;

/**
 * Displays message
 * <p/>
 * Show ActionBar for loading and loaded status
 */
public class MessageWindow extends BaseLocationFragment {

    /**
     * Lower bound of the age ranges in showMessage. A negative age, meaning a creation time in the
     * future, falls through to the full date format.
     */
    public static final int ZERO_VALUE = 0;

    public View progressBar;
    public ScrollView scrollView;

    public View contentContainer;
    public View keyboardPadding;
    public ImageView logoView;
    public TextView nameView;
    public TextView statusView;
    public TextView titleView;
    public TextView descriptionView;
    public LinearLayout pollContainer;
    public LinearLayout messageImagesContainer;
    public Button actionButton;

    /**
     * True from loadMessage until hideProgress; together with message it decides
     * supportsActionBar.
     */
    public boolean loading;

    /**
     * Scroll target consumed at most once by the runnable posted in onKeyboardShown, then reset to
     * null.
     */
    public View pendingScrollTarget = null;
    public Message message;

    /**
     * Every img tag in the HTML body becomes an empty drawable, because body images are shown
     * separately in messageImagesContainer. It returns null once the window has no activity.
     */
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            return getMainActivity() != null
                    ? ContextCompat.getDrawable(getMainActivity(), R.drawable.empty_drawable)
                    : null;
        }
    };

    /**
     * Milliseconds from the start-of-day calendar built in setupViews to now, used to tell today's
     * messages from older ones.
     */
    public long timeThreshold;
    /**
     * Read from the messageId argument. A value of 0, which is the Bundle default when the key is
     * absent, means there is nothing to load.
     */
    public long messageId;

    /**
     * Action bar with a back button and the messages button; the title is set later, from
     * showMessage.
     */
    public MessageWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction action = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style params = builder.style;
        params.type = action;
        params.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_message;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        logoView = (ImageView) view.findViewById(R.id.companyLogoView);
        nameView = (TextView) view.findViewById(R.id.companyNameView);
        statusView = (TextView) view.findViewById(R.id.pollStatusView);
        titleView = (TextView) view.findViewById(R.id.titleView);
        descriptionView = (TextView) view.findViewById(R.id.descriptionView);
        pollContainer = (LinearLayout) view.findViewById(R.id.pollQuestionsContainer);
        messageImagesContainer = (LinearLayout) view.findViewById(R.id.messageBodyImagesContainer);
        actionButton = (Button) view.findViewById(R.id.messageButton);
        progressBar = view.findViewById(R.id.windowProgressBar);
        contentContainer = view.findViewById(R.id.contentContainer);
        keyboardPadding = view.findViewById(R.id.keyboardPaddingView);
        scrollView = (ScrollView) view.findViewById(R.id.mainScrollView);

        final Bundle args = getArguments();
        if (args != null) {
            this.messageId = args.getLong("messageId");
        }

        // A saved message is restored so it can be shown without waiting for a new request.
        if (savedInstanceState != null) {
            this.message = (Message) savedInstanceState.getSerializable("message");
        }

        // Example: if the start calendar falls at 00:00:00 today and it is now 14:30, the
        // threshold is 14.5 h, which is 52,200,000 ms.
        Calendar now = Calendar.getInstance();
        Calendar start = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        this.timeThreshold = now.getTimeInMillis() - start.getTimeInMillis();

        // Make invisible - layout didn't load the message
        this.progressBar.setVisibility(View.GONE);
        this.statusView.setVisibility(View.GONE);
        this.contentContainer.setVisibility(View.INVISIBLE);

        if (message != null) {
            showMessage(message);
        }
    }

    @Override
    public void bindViews(View v, Bundle savedInstanceState) {
        // doesn't need to bind any listeners
    }

    /**
     * Can run many times on the same views, so each section resets what an earlier call set:
     * images and poll rows are removed, and the button and logo listeners are replaced or cleared.
     */
    public final void showMessage(final Message message) {
        this.contentContainer.setVisibility(View.VISIBLE);
        Place shop = message.shop;
        Company company = message.company;
        // Load company logo
        SdkHolder.getInstance(getMainActivity()).cancelRequest(this.logoView);
        // The sender is the company if one is set. Otherwise it is the shop, with the shop's name
        // and its company's logo. Otherwise it is the app itself, with its built-in logo.
        if (company != null) {
            nameView.setText(company.name);
            String logoUrl = company.logo.url;
            if (!TextUtils.isEmpty(logoUrl)) {
                RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
                request.fit();
                request.placeholder(R.drawable.empty_drawable);
                request.error(company.logoPlaceholder);
                request.into(logoView, null);
            }
        } else if (shop != null) {
            nameView.setText(shop.name);
            // The shop's company replaces the empty company, so the profile button and the logo
            // click below use it.
            company = shop.company;
            if (company != null) {
                String logoUrl = company.logo.url;
                if (!TextUtils.isEmpty(logoUrl)) {
                    RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
                    request.fit();
                    request.placeholder(R.drawable.empty_drawable);
                    request.error(company.logoPlaceholder);
                    request.into(logoView, null);
                }
            }
        } else {
            nameView.setText(R.string.app_name);
            logoView.setImageResource(R.drawable.ic_mint_logo_50dp);
        }

        // With a company, both the button and the logo open its profile by id. Without one, the
        // button is hidden and both listeners are removed.
        final Company finalCompany = company;
        if (finalCompany != null) {
            this.actionButton.setVisibility(View.VISIBLE);
            this.actionButton.setText(R.string.window_message_company_profile);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CompanyProfileFragment window = new CompanyProfileFragment();
                    final Bundle args = new Bundle();
                    args.putLong("companyId", finalCompany.id);
                    window.setArguments(args);
                    getMainActivity().showWindow(window, true);
                }
            });

            this.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyProfile(MessageWindow.this, finalCompany);
                }
            });
        }
        else {
            this.actionButton.setVisibility(View.GONE);
            this.actionButton.setOnClickListener(null);
            this.logoView.setOnClickListener(null);
        }

        // ### message section
        String title = message.subject;
        this.titleView.setText(title);

        final Calendar nowCal = Calendar.getInstance();
        Calendar created = message.getCreatedDate();

        // The message's age decides the date text. Under the threshold it was created today and
        // shows the time; up to six further days it shows the weekday name; otherwise it shows the
        // full date. Example at 14:30: a message from yesterday at 20:00 is 18.5 h old (66,600,000
        // ms). That is past the 52,200,000 ms threshold but within six days, so it shows the
        // weekday.
        long difference = nowCal.getTimeInMillis() - created.getTimeInMillis();
        String dateFormat;
        if (difference >= ZERO_VALUE && difference < this.timeThreshold) {
            dateFormat = "H:mm";
        }
        else if (difference >= this.timeThreshold && difference < this.timeThreshold + TimeUnit.DAYS.toMillis(6)) {
            dateFormat = "EEEE";
        }
        else {
            dateFormat = "dd.MM.yyyy";
        }

        String createdFormatted = DateFormat.format(dateFormat, created).toString();

        this.statusView.setVisibility(View.VISIBLE);
        this.statusView.setText(createdFormatted);

        // description is HTML

        if (this.messageImagesContainer.getChildCount() > 0) {
            this.messageImagesContainer.removeAllViews();
        }

        boolean hasDescription = !TextUtils.isEmpty(message.body);
        boolean hasImage = message.attachment != null;

        // The attachment image comes first, requested at the clamped screen width. Body image URLs
        // follow in order, each in its own full-width view with a 10 dp top margin.
        if (hasImage) {
            AspectImageView view = new AspectImageView(getMainActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.setMargins(0, DimensionUtils.dpToPx(10), 0, 0);
            view.setLayoutParams(layoutParams);
            this.messageImagesContainer.addView(view);
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(message.attachment.getShowUrlWithWidth(LayoutSizes.clampedScreenWidth(getMainActivity())));
            request.fit();
            request.placeholder(R.drawable.empty_drawable_21);
            request.error(R.drawable.empty_drawable_21);
            request.into(view, null);
        }
        if (hasDescription) {
            ArrayList<String> urls = message.getImageUrls();
            for (int i = 0; i < urls.size(); i++) {
                AspectImageView view = new AspectImageView(getMainActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.setMargins(0, DimensionUtils.dpToPx(10), 0, 0);
                view.setLayoutParams(layoutParams);
                this.messageImagesContainer.addView(view);
                RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(urls.get(i));
                request.fit();
                request.placeholder(R.drawable.empty_drawable_21);
                request.error(R.drawable.empty_drawable_21);
                request.into(view, null);
            }

            this.descriptionView.setVisibility(View.VISIBLE);
            // Parsed with imageGetter, so img tags in the text render as empty drawables.
            CharSequence description = Html.fromHtml(message.body, this.imageGetter, null);
            this.descriptionView.setText(description);
        }
        else {
            // clear and stays hidden
            this.descriptionView.setVisibility(View.GONE);
            this.descriptionView.setText(null);
        }

        // The container is hidden when neither an attachment nor any body images were added.
        if (this.messageImagesContainer.getChildCount() > 0) {
            this.messageImagesContainer.setVisibility(View.VISIBLE);
        }
        else {
            this.messageImagesContainer.setVisibility(View.GONE);
        }

        Survey poll = message.poll;
        // ### poll
        int titleId;
        // A poll takes over the title, the status line (replacing the date) and the action button,
        // whose profile listener is swapped for SurveySubmitClickListener. The button is shown
        // only while the poll is unanswered and its stop time has not passed.
        if (poll != null) {
            this.titleView.setText(poll.title);
            boolean answered = poll.isAnswered;
            boolean over = Calendar.getInstance().after(poll.getStopCalendar());
            Spannable statusMessage = PollWindowHelper.buildStatusMessage(getMainActivity(), poll);

            boolean shouldShowSubmit = !answered && !over;
            actionButton.setVisibility(shouldShowSubmit ? View.VISIBLE : View.GONE);
            actionButton.setText(R.string.window_message_send);
            actionButton.setOnClickListener(new SurveySubmitClickListener(this, message));

            statusView.setText(statusMessage);
            statusView.setVisibility(View.VISIBLE);
            // Question rows are rebuilt from scratch, with a DelegatingListener for this window.
            if (pollContainer.getChildCount() > 0) {
                pollContainer.removeAllViews();
            }
            PollWindowHelper.populateQuestions(getMainActivity(), poll, pollContainer, new DelegatingListener(this));
            titleId = R.string.window_message_title_poll;
        }
        else {
            titleId = R.string.window_message_title_message;
        }

        // The header shows the poll or message title string, and the window overlay is turned on
        // once content is shown.
        setHeaderText(getString(titleId));
        getMainActivity().setWindowOverlay(true);
    }

    /**
     * The action bar shows only while a request runs or once a message is present.
     */
    @Override
    public boolean supportsActionBar() {
        return loading || message != null;
    }

    /**
     * Collapses the keyboard padding view to zero height.
     */
    @Override
    public void onKeyboardHidden(boolean useMargin) {
        super.onKeyboardHidden(useMargin);
        if (this.keyboardPadding != null) {
            ViewGroup.LayoutParams params = this.keyboardPadding.getLayoutParams();
            params.height = 0;
            this.keyboardPadding.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean useMargin) {
        super.onKeyboardShown(useMargin);
        if (this.keyboardPadding != null) {
            int keyboardSize = DimensionUtils.dpToPx(200);

            // The 200 dp height is set, with a new layout pass, only when it differs from the
            // current height.
            if (this.keyboardPadding.getLayoutParams().height != keyboardSize) {
                this.keyboardPadding.getLayoutParams().height = keyboardSize;
                this.keyboardPadding.requestLayout();
            }

            // Posted to the scroll view so it runs after this callback returns. The pending target
            // is scrolled to at most once and then cleared.
            this.scrollView.post(new Runnable() {
				@Override
				public void run() {
                    if (pendingScrollTarget != null) {
                        ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, pendingScrollTarget);
                        pendingScrollTarget = null;
                    }
				}
			});
        }
    }

    @Override
    public void onUserVisible() {
        // Loads only when an id exists and no message is shown yet, so a restored message is not
        // fetched again.
        if (messageId != 0 && message == null) {
            loadMessage();
        }
    }

    @Override
    public void onUserHidden() {
        // Fetches the message again whenever the window is hidden and has an id, even if a message
        // is already shown.
        if (messageId != 0) {
            loadMessage();
        }
    }

    /**
     * Shows the progress bar and sets loading before the request, so supportsActionBar holds while
     * the request runs.
     */
    public final void loadMessage() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.loading = true;

        getMainActivity().requestQueue.executeAsync(ApiRequests.getMessage(messageId), new MessageDetailsCallback(this, this));
    }

    /**
     * Clears loading and hides the progress bar.
     */
    public static void hideProgress(MessageWindow message) {
        message.loading = false;
        message.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The shown message, or null, is saved for setupViews to restore.
        bundle.putSerializable("message", this.message);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Opens CompanyProfileFragment for the company's id through the owner's activity.
     */
    public static void openCompanyProfile(MessageWindow owner, Company company) {
        final CompanyProfileFragment window = new CompanyProfileFragment();
        final Bundle args = new Bundle();
        args.putLong("companyId", company.id);
        window.setArguments(args);
        owner.getMainActivity().showWindow(window, true);
    }
}
