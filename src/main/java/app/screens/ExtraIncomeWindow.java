/*
 * Shows the extra incomes for monthly budget periods, each running from one payday to the instant
 * before the next, and lets the user add an income to the current period. setupViews binds views
 * and listeners, and onUserVisible derives the period list from the budget's payday and creation
 * date. selectPeriod then updates the date header, clears the list and starts an asynchronous
 * getAll request. populateIncomes renders a loaded list and its total, while onIncomesLoadError
 * restores the controls. The shared loading flag makes the arrow and confirm clicks do nothing
 * while a request runs.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import app.json.JsonUtils;
import app.math.MathUtils;
import app.model.ActionBarConfig;
import app.model.Balance;
import app.model.UserBudget;
import app.model.Currency;
import app.model.DateRange;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import androidx.transition.TransitionManager;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.BlobView;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;

public class ExtraIncomeWindow extends BaseLocationFragment {
    public static final int ZERO_VALUE = 0;

    public BlobView blobView;

    public View forwardDateView;
    public View backDateView;
    public TextView dateView;

    public View progressBar;
    public TextView budgetValueView;

    public View extraFrame;
    public ViewGroup extraContainer;//with items
    public TextView sumValueView;

    public EditText newExtraValueView;
    public View keyboardPaddingView;
    public View confirmButton;

    public ViewGroup contentContainer;
    public View infoView;
    public View valueContainer;
    public View addContainer;
    public View emptyInfo;
    public View progressContainer;
    public TextView errorView;

    /**
     * Budget read from the "userBudget" argument; its payday, createdDate and incomeValue drive
     * the periods and the header value, and it stays null when no arguments are given.
     */
    public UserBudget userBudget;
    /**
     * Periods in display order; index size-1 is treated as the current period, which is selected
     * by default and is the only one offering the add form and delete icons.
     */
    public ArrayList<DateRange> periods;
    /**
     * Null until a period is selected, and set back to null whenever the period list is empty.
     */
    public DateRange selectedPeriod = null;
    public ArrayList<Balance> incomes;

    /**
     * True while a getAll or add request is running; the arrow and confirm click handlers return
     * without action while it is set.
     */
    public boolean loading;

    /**
     * Builds the action bar flags once: back button, title from the extra-income string, search,
     * menu, logo and messages button, no subtitle.
     */
    public ExtraIncomeWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = false;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style titleConfig = builder.style;
        titleConfig.type = buttonType;
        titleConfig.titleResId = R.string.window_receipts_extra_income_title;
        titleConfig.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_extra_income;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        ConfigurableScrollView scrollView = (ConfigurableScrollView) rootView.findViewById(R.id.contentScrollView);

        contentContainer = (ViewGroup) rootView.findViewById(R.id.contentFrameContainer);
        blobView = (BlobView) rootView.findViewById(R.id.receiptsIncomesBlobView);
        forwardDateView = rootView.findViewById(R.id.receiptsIncomesForwardDateView);
        backDateView = rootView.findViewById(R.id.receiptsIncomesBackDateView);
        dateView = (TextView) rootView.findViewById(R.id.receiptsIncomesDateView);
        progressBar = rootView.findViewById(R.id.smallProgressBar);
        budgetValueView = (TextView) rootView.findViewById(R.id.receiptsIncomesBudgetValueView);
        extraFrame = rootView.findViewById(R.id.receiptsIncomesExtraFrame);
        extraContainer = (ViewGroup) rootView.findViewById(R.id.receiptsIncomesExtraContainer);
        sumValueView = (TextView) rootView.findViewById(R.id.receiptsIncomesSumValueView);
        newExtraValueView = (EditText) rootView.findViewById(R.id.receiptsIncomesNewExtraValueView);
        keyboardPaddingView = rootView.findViewById(R.id.keyboardPaddingView);
        confirmButton = rootView.findViewById(R.id.receiptsIncomesConfirmButton);
        infoView = rootView.findViewById(R.id.receiptsIncomesInfoView);
        valueContainer = rootView.findViewById(R.id.receiptsIncomesValueContainer);
        addContainer = rootView.findViewById(R.id.receiptsIncomesAddContainer);
        emptyInfo = rootView.findViewById(R.id.receiptsIncomesEmptyInfo);
        progressContainer = rootView.findViewById(R.id.progressContainer);
        errorView = (TextView) rootView.findViewById(R.id.errorInfoView);

        // The lists are created here, so setupViews must run before onUserVisible or resetIncomes
        // touch them.
        periods = new ArrayList<>();
        incomes = new ArrayList<>();

        {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                // Without arguments userBudget stays null, and onUserVisible then builds no
                // periods.
                userBudget = (UserBudget) arguments.getSerializable("userBudget");
            }
        }

        // 0.45 is the blob's resting position; the scroll listener below moves it up from that
        // value.
        blobView.setDebug(false);
        blobView.setGap(0.1f);
        blobView.setOffset(0.1f);
        blobView.setPosition(0.45f);

        scrollView.setScrollToChildAfterFocusImmediately(true);
        scrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                ExtraIncomeWindow window = ExtraIncomeWindow.this;
                int blobHeight = window.blobView.getHeight();
                // A height of 0 or 1 means the blob has not been laid out yet, so no position is
                // applied.
                if (blobHeight > 1) {
                    // The first eighth of the blob height shifts the blob's inner position, and
                    // scrolling past that translates the whole blob up, capped at its height.
                    // Example with height 800: scrollY 60 gives position 0.45 - 60/800 = 0.375 and
                    // no shift, while scrollY 300 gives 0.45 - 100/800 = 0.325 and a shift of
                    // -200.
                    int headerScrollFinishPosition = blobHeight / 8;
                    int effectiveScroll = Math.min(scrollY, headerScrollFinishPosition);
                    int effectiveDelayedScroll = Math.max(0, scrollY - headerScrollFinishPosition);
                    effectiveDelayedScroll = Math.min(effectiveDelayedScroll, blobHeight);
                    window.blobView.applyPosition(0.45f - (float) effectiveScroll / (float) blobHeight, false);
                    window.blobView.setTranslationY(-effectiveDelayedScroll);
                }
            }
        });

        forwardDateView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        forwardDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ExtraIncomeWindow window = ExtraIncomeWindow.this;
                if (!window.loading) {
                    // A null selection gives index -1, so forward then asks for index 0;
                    // updatePeriodView clamps any index past the end to the last period.
                    int currentIndex = window.indexOfPeriod(window.periods, window.selectedPeriod);
                    window.selectPeriod(currentIndex + 1, true);
                }
            }
        });

        backDateView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        backDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ExtraIncomeWindow window = ExtraIncomeWindow.this;
                if (!window.loading) {
                    int currentIndex = window.indexOfPeriod(window.periods, window.selectedPeriod);
                    // At index 0 this would pass -1, which updatePeriodView reads as the last
                    // period; the back arrow is hidden at index 0.
                    window.selectPeriod(currentIndex - 1, true);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExtraIncomeWindow window = ExtraIncomeWindow.this;
                if (!window.loading) {
                    window.showError(null);

                    // Empty or unparseable text, for example a comma separator that
                    // Double.parseDouble does not accept, leaves value at 0 and so shows the
                    // error; any non-zero number, negative included, is sent.
                    String input = window.newExtraValueView.getText().toString();
                    double value = 0;
                    try {
                        value = Double.parseDouble(input);
                    } catch (Exception ignored) {
                    }

                    boolean hasErrors = false;

                    if (value == 0) {
                        window.showError(window.getString(R.string.window_receipts_extra_income_error));
                        hasErrors = true;
                    }

                    if (!hasErrors) {
                        // The flag is set before the request, so further taps are ignored until
                        // the response handler clears it.
                        window.loading = true;
                        window.showProgress();
                        DimensionUtils.hideKeyboard(window.getMainActivity(), window.newExtraValueView);
                        window.newExtraValueView.clearFocus();

                        {
                            ApiClient client = window.getMainActivity().requestQueue;
                            HashMap<String, String> params = new HashMap<>();
                            // The amount is sent as String.valueOf(double), so an input of 150
                            // goes out as "150.0".
                            params.put("value", String.valueOf(value));
                            ApiRequest request = new ApiRequest("Account/ExtendedBudget/Income/add", params, null, null);
                            client.executeAsync(request, new ErrorCallbackWithActivity(window, window));
                        }
                    }
                }
            }
        });

        Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
        // The hint shows a zero amount formatted in the currency from the budget creator settings.
        newExtraValueView.setHint(NumberFormatter.formatWithUnit(currency, 0.0, true));
        newExtraValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a previous validation or server error.
                showError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // At this point periods is still empty, so updatePeriodView(-1, false) takes its empty
        // branch and hides the arrows and all containers until onUserVisible fills the list.
        emptyInfo.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        hideProgress();
        resetIncomes();
        updatePeriodView(-1, false);
        showError(null);

        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserVisible() {
        //periods ----------------------------------
        periods.clear();
        // Periods are rebuilt from scratch each time the screen becomes visible; with no budget
        // the list stays empty.
        UserBudget budget = userBudget;
        if (budget != null) {
            final int payday = budget.payday;

            Calendar created;
            {
                // tmp starts as now with hour and minute zeroed by createCalendar; seconds and
                // milliseconds are cleared here so the period starts at midnight.
                Calendar tmp = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);
                tmp.set(Calendar.MILLISECOND, 0);

                created = Calendar.getInstance();
                // Before this month's payday, the current period began last month. With payday 25,
                // on the 10th it starts on the 25th of the previous month, and on the 28th it
                // starts this month.
                if (tmp.get(Calendar.DAY_OF_MONTH) < payday) {
                    tmp.add(Calendar.MONTH, -1);
                }
                //set valid payday
                int maxOfMonth = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
                // A payday beyond the month's length is moved to its last day, so payday 31 in a
                // 28-day month becomes the 28th.
                tmp.set(Calendar.DAY_OF_MONTH, payday <= maxOfMonth ? payday : maxOfMonth);
                created.setTime(tmp.getTime());

                //set next calendar as payday
                tmp.add(Calendar.MONTH, 1);

                //set valid payday
                maxOfMonth = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The end is the next payday minus one millisecond. If the payday does not exist
                // in that month, day maxOfMonth + 1 rolls the lenient Calendar over to the first
                // of the following month, so payday 31 before a 28-day month ends the period on
                // the 28th at 23:59:59.999.
                tmp.set(Calendar.DAY_OF_MONTH, payday > maxOfMonth ? maxOfMonth + 1 : payday);

                tmp.add(Calendar.MILLISECOND, -1);

                {
                    // The current period is added first; the older ones are collected in a
                    // separate list and merged below.
                    DateRange entry = new DateRange(2, created, tmp);
                    periods.add(entry);
                }
            }

            Calendar start = Calendar.getInstance();

            {
                try {
                    // createdDate is parsed with this pattern; on failure the exception is only
                    // printed and start keeps the current moment.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String dateText = budget.createdDate;
                    Date date = dateFormat.parse(dateText);
                    start.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final int paydayForCondition = userBudget.payday;

            // This local list shadows the periods field; its entries are appended to the field
            // after the loop.
            final ArrayList<DateRange> periods = new ArrayList<>();
            // Number of older periods to build: the whole months between the creation month and
            // the current period's start month, plus one when the budget was created before the
            // payday and so fell in the period before. Both differences are floored at 0. Example
            // with payday 25, a budget created on the 10th and a current period starting two
            // months later: 2 + 1 = 3 older periods, the oldest of which contains the creation
            // day.
            int yearDiff = Math.max(0, created.get(Calendar.YEAR) - start.get(Calendar.YEAR));
            int monthIndex = Math.max(0, created.get(Calendar.MONTH) - start.get(Calendar.MONTH) + yearDiff * 12);
            if (start.get(Calendar.DAY_OF_MONTH) < paydayForCondition) {
                //set one more month
                monthIndex += 1;
            }
            int monthsDiff = monthIndex;
            for (int i = 0; i < monthsDiff; i++) {
                //end of the prior period
                Calendar tmp = Calendar.getInstance();
                // Each step takes the start of the newer period, sets its payday again and
                // subtracts one millisecond, giving the last instant of the period before it.
                tmp.setTime(created.getTime());

                //set valid payday
                int maxOfMonth = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
                tmp.set(Calendar.DAY_OF_MONTH, paydayForCondition > maxOfMonth ? maxOfMonth : paydayForCondition);
                tmp.add(Calendar.MILLISECOND, -1);

                //start of the prior period
                created = Calendar.getInstance();
                // The new start is one month before that end, moved to the clamped payday and to
                // midnight. Example: from a start on the 25th, the end becomes the 24th at
                // 23:59:59.999 and the start becomes the 25th of the month before.
                created.setTime(tmp.getTime());

                //set prior calendar as payday
                created.add(Calendar.MONTH, -1);

                //set valid payday
                maxOfMonth = created.getActualMaximum(Calendar.DAY_OF_MONTH);
                created.set(Calendar.DAY_OF_MONTH, paydayForCondition > maxOfMonth ? maxOfMonth : paydayForCondition);
                created.set(Calendar.HOUR_OF_DAY, 0);
                created.set(Calendar.MINUTE, 0);
                created.set(Calendar.SECOND, 0);
                created.set(Calendar.MILLISECOND, 0);

                {
                    DateRange entry = new DateRange(2, created, tmp);
                    periods.add(entry);
                }
            }

            this.periods.addAll(periods);
            // Sorted by the reverse of DateRange's natural ordering; updatePeriodView and
            // populateIncomes treat whatever lands at index size-1 as the editable current period.
            Collections.sort(this.periods, Collections.reverseOrder());
        }

        // -1 selects the last period without animation and starts its income load; with an empty
        // list nothing is selected and loadIncomes returns at once.
        selectPeriod(-1, false);

        blobView.startAnimation();
    }

    /**
     * Matches on type and start instant instead of identity, so a period still resolves after
     * onUserVisible rebuilds the list with new DateRange objects; returns -1 for a null entry or
     * no match.
     */
    public final int indexOfPeriod(ArrayList<DateRange> list, DateRange entry) {
        if (entry == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            DateRange listEntry = list.get(i);
            if (listEntry != null && listEntry.type == entry.type && listEntry.from.equals(entry.from)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Empties the income list and its views and hides the keyboard; emptyInfo and
     * progressContainer are left as they are.
     */
    public final void resetIncomes() {
        extraFrame.setVisibility(View.GONE);
        budgetValueView.setText(null);
        extraContainer.removeAllViews();
        sumValueView.setText(null);
        incomes.clear();

        newExtraValueView.clearFocus();
        DimensionUtils.hideKeyboard(getMainActivity(), newExtraValueView);
    }

    public final void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the small bar is hidden; progressContainer keeps its visibility.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A null or empty message hides the error view with INVISIBLE, so it keeps its layout space.
     */
    public final void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * updatePeriodView runs first because it sets selectedPeriod, which loadIncomes then reads.
     */
    public final void selectPeriod(int position, boolean animated) {
        updatePeriodView(position, animated);
        showError(null);
        resetIncomes();
        loadIncomes();
    }

    public final void updatePeriodView(int position, boolean animated) {
        if (animated) {
            // Animates the visibility changes of the arrows and containers made below.
            TransitionManager.beginDelayedTransition(contentContainer, null);
        }

        if (periods.isEmpty()) {
            selectedPeriod = null;
            forwardDateView.setVisibility(View.INVISIBLE);
            backDateView.setVisibility(View.INVISIBLE);
            dateView.setText(null);
            dateView.animate().setListener(null);
            dateView.setAlpha(1);
            dateView.animate().cancel();

            //containers
            infoView.setVisibility(View.GONE);
            valueContainer.setVisibility(View.GONE);
            addContainer.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            // -1 means the last period, and other values are clamped, so with 4 periods 5 becomes
            // 3 and -2 becomes 0.
            if (position == -1) {
                position = periods.size() - 1;
            }
            position = MathUtils.clamp(position, 0, periods.size() - 1);

            int lastPosition = -1;
            {
                if (selectedPeriod != null) {
                    // The previous index is taken before selectedPeriod is replaced and decides
                    // the slide direction below; indexOf relies on DateRange equality, unlike
                    // indexOfPeriod.
                    lastPosition = periods.indexOf(selectedPeriod);
                }
                selectedPeriod = periods.get(position);
            }

            //show or hide arrow buttons
            forwardDateView.setVisibility(position == periods.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Together with the forward line above, this hides the forward arrow on the last
            // period and the back arrow on the first.
            backDateView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            //containers
            if (position == periods.size() - 1) {
                // Only the last period shows the info, value and add containers.
                infoView.setVisibility(View.VISIBLE);
                valueContainer.setVisibility(View.VISIBLE);
                addContainer.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
                valueContainer.setVisibility(View.GONE);
                addContainer.setVisibility(View.GONE);
            }

            //update the date interval text
            DateRange period = selectedPeriod;
            final String dateText;
            {
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                String from = format.format(period.from.getTime());
                String to = format.format(period.to.getTime());
                dateText = from + " - " + to;
            }

            // The running fade's listener is detached before cancelling, so its end callback
            // cannot later overwrite the text with an older range.
            dateView.animate().setListener(null);
            dateView.animate().cancel();

            if (animated) {
                int offset = 0;
                // Moving to a later index slides the old text out to the left and the new text in
                // from the right, and the reverse for an earlier index; with width 300, forward
                // goes out to -300 and comes in from +300. With no previous selection or the same
                // index, the text only fades.
                if (lastPosition != -1 && lastPosition != position) {
                    offset = lastPosition < position ? -dateView.getWidth() : dateView.getWidth();
                }
                final int startX = offset;
                dateView.animate()
                        .translationX(offset)
                        .alpha(0.f)
                        .setDuration(100)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dateView.setTranslationX(-startX);
                                dateView.setText(dateText);
                                dateView.animate()
                                        .translationX(0)
                                        .alpha(1.f)
                                        .setDuration(100)
                                        .setListener(null)
                                        .start();
                            }
                        })
                        .start();
            } else {
                // Without animation the text is set directly, and any offset or transparency left
                // by an interrupted animation is reset.
                dateView.setTranslationX(0);
                dateView.setAlpha(1);
                dateView.setText(dateText);
            }
        }
    }

    /**
     * Uses the same pattern that parses createdDate, with Locale.US so the digits do not depend on
     * the device locale; returns an empty string when formatting fails, for example on a null
     * calendar, and loadIncomes then omits that parameter.
     */
    public final String formatDate(Calendar calendar) {
        String result = "";
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            result = format.format(calendar.getTime());
        } catch (Exception ignored) {
        }
        return result;
    }

    public final void loadIncomes() {
        // Nothing is requested when no period is selected, for example when there is no budget.
        if (selectedPeriod == null) {
            return;
        }

        String date = formatDate(selectedPeriod.from);
        String endDate = formatDate(selectedPeriod.to);

        //containers
        emptyInfo.setVisibility(View.GONE);

        // Input and navigation stay disabled while loading; onIncomesLoadError turns them back on.
        newExtraValueView.setEnabled(false);
        confirmButton.setEnabled(false);
        forwardDateView.setEnabled(false);
        backDateView.setEnabled(false);

        // Set before the request; resetLoadingFlag, resetLoadingState and onIncomesLoadError clear
        // it.
        loading = true;
        showProgress();

        {
            ApiClient client = getMainActivity().requestQueue;
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(date)) {
                params.put("from", String.valueOf(date));
            }
            if (!TextUtils.isEmpty(endDate)) {
                params.put("to", String.valueOf(endDate));
            }
            Settings settings = new Settings(5, -2L, false, false);
            ApiRequest request = new ApiRequest("Account/ExtendedBudget/Incomes/getAll", params, settings, null);
            SaveCallback callback = new SaveCallback(this, this);
            client.executeAsync(request, callback);
        }
    }

    /**
     * Clears the loading flag and hides the bar but leaves the input and arrows in their current
     * enabled state; resetLoadingState below does the same.
     */
    public static void resetLoadingFlag(ExtraIncomeWindow window) {
        window.loading = false;
        window.hideProgress();
    }

    public static void resetLoadingState(ExtraIncomeWindow window) {
        window.loading = false;
        window.hideProgress();
    }

    /**
     * Load failure path: besides clearing the flag and the bar, re-enables the input, confirm
     * button and both arrows disabled by loadIncomes.
     */
    public static void onIncomesLoadError(ExtraIncomeWindow window) {
        window.loading = false;
        window.hideProgress();

        window.newExtraValueView.setEnabled(true);
        window.confirmButton.setEnabled(true);
        window.forwardDateView.setEnabled(true);
        window.backDateView.setEnabled(true);
    }

    public static void populateIncomes(ExtraIncomeWindow window, JSONArray incomes) {
        //parse incomes
        {
            final ArrayList<Balance> list = new ArrayList<>();
            // Items are parsed in order; an exception stops parsing and keeps only the items read
            // before it.
            if (!JsonUtils.isEmptyArray(incomes)) {
                try {
                    for (int k = 0; k < incomes.length(); k++) {
                        Balance item = new Balance(incomes.optJSONObject(k));
                        list.add(item);
                    }
                } catch (Exception ignored) {
                }
            }

            // The parsed list replaces the previous incomes as a whole.
            window.incomes.clear();
            window.incomes.addAll(list);
        }

        // Only the last period is editable; this decides the base value and whether delete icons
        // are shown.
        boolean canChangeLastPeriod = !window.periods.isEmpty() && window.periods.indexOf(window.selectedPeriod) == window.periods.size() - 1;

        TransitionManager.beginDelayedTransition(window.contentContainer, null);

        Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(window.getMainActivity());

        // The budget's regular income counts only for the current period, and earlier periods
        // start from 0; userBudget is non-null here because periods exist only when onUserVisible
        // had a budget.
        double baseValue = canChangeLastPeriod ? window.userBudget.incomeValue : 0;

        //header
        window.budgetValueView.setText(NumberFormatter.formatWithUnit(currency, baseValue, true));

        //items
        {
            window.extraContainer.removeAllViews();

            // An empty result shows the empty message and hides the progress container; otherwise
            // the list frame and progress container are shown.
            if (window.incomes.isEmpty()) {
                window.extraFrame.setVisibility(View.GONE);
                window.emptyInfo.setVisibility(View.VISIBLE);
                window.progressContainer.setVisibility(View.GONE);
            } else {
                window.extraFrame.setVisibility(View.VISIBLE);
                window.emptyInfo.setVisibility(View.GONE);
                window.progressContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < window.incomes.size(); i++) {
                    ViewGroup container = window.extraContainer;
                    Balance entry = window.incomes.get(i);
                    int layoutResId = R.layout.item_budget_income;

                    View itemView = LayoutInflater.from(window.getMainActivity()).inflate(layoutResId, container, false);
                    IncomeHolder holder = new IncomeHolder(itemView, entry);
                    itemView.setTag(holder);

                    {
                        holder.valueView.setText(NumberFormatter.formatWithUnit(currency, entry.value, true));
                        holder.deleteIconView.setVisibility(canChangeLastPeriod ? View.VISIBLE : View.GONE);
                        // Each delete icon gets a listener bound to its own entry.
                        holder.deleteIconView.setOnClickListener(new RemoveIncomeClickListener(window, entry));
                    }

                    window.extraContainer.addView(itemView);
                }
            }
        }

        // Get total value of entries in period
        {
            // The total is summed in BigDecimal with each value first rounded to the currency's
            // digits, so 0.1 + 0.2 with 2 digits gives exactly 0.30 instead of the double sum
            // 0.30000000000000004.
            BigDecimal newValue = new BigDecimal(baseValue).setScale(currency.digits, RoundingMode.HALF_EVEN);

            for (Balance entry : window.incomes) {
                double value = entry.value;
                newValue = newValue.add(new BigDecimal(value).setScale(currency.digits, RoundingMode.HALF_EVEN));
            }

            baseValue = newValue.doubleValue();
        }

        window.sumValueView.setText(NumberFormatter.formatWithUnit(currency, baseValue, true));

        window.contentContainer.requestLayout();
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onKeyboardHidden(boolean fallback) {
        super.onKeyboardHidden(fallback);

        if (keyboardPaddingView != null) {
            // The padding is removed when the keyboard hides.
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean fallback) {
        super.onKeyboardShown(fallback);

        if (keyboardPaddingView != null) {
            // While the keyboard is shown the padding is 200 dp (50 + 150), letting the content
            // scroll further; layout is requested only when the height actually changes.
            int height = DimensionUtils.dpToPx(50 + 150);
            if (keyboardPaddingView.getLayoutParams().height != height) {
                keyboardPaddingView.getLayoutParams().height = height;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public void releaseViews() {
        // The keyboard is hidden for the input field when the views are released.
        DimensionUtils.hideKeyboard(getMainActivity(), newExtraValueView);
    }

    /**
     * Holds the value and delete views of one inflated income row; the income passed in is not
     * stored.
     */
    public static class IncomeHolder {
        public TextView valueView;
        public View deleteIconView;

        public IncomeHolder(View itemView, Balance income) {
            this.valueView = (TextView) itemView.findViewById(R.id.valueView);
            this.deleteIconView = itemView.findViewById(R.id.deleteIconView);
        }

    }

}
