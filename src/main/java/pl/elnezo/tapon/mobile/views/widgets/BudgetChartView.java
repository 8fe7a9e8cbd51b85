/*
 * Shows a budget chart: an inflated layout whose background view draws a MaterialProgressDrawable,
 * with value, info, min and max labels and two marker icons placed over dots on the drawable.
 * setValues stores extra costs, budget, costs and savings. It then drives the label animators, the
 * drawable's start and end progress, and dot 1 (costs) and dot 2 (savings), either animated or set
 * at once. The mode picks which figure the central label shows and which message and colors apply.
 * onLayout sizes the drawable to the background view and repositions icons and labels, so dot and
 * label positions depend on layout having run.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Currency;
import app.util.AnimatedNumberText;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.BudgetChartClickListener;
import app.widget.BudgetChartFadeListener;
import app.widget.BudgetChartLabelFormatter;
import app.widget.BudgetChartUpdateListener;
import app.widget.BudgetChartValueFormatter;
import app.widget.ChartAnimationClearListener;
import app.widget.ChartAnimationEndListener;
import app.widget.CenterUpdateListener;
import app.widget.MaterialProgressDrawable;
import app.widget.CenterResetListener;
import app.widget.ProgressUpdateListener;

import androidx.core.view.ViewCompat;

import pl.elnezo.tapon.mobile.R;

public class BudgetChartView extends FrameLayout {

    public static final int ZERO_VALUE = 0;

    /**
     * Selects the formula in getNewValue: total spent, what remains of the budget, or what remains
     * after savings are set aside.
     */
    public enum ChartMode {
        ALL_VALUE,
        BUDGET_VALUE,
        SAVINGS_VALUE
    }

    public Rect chartBounds = new Rect();
    public View backgroundView;
    public TextView valueView;
    public TextView infoView;
    public TextView minValueView;
    public TextView maxValueView;
    public ImageView costsIconView;
    public ImageView savingsIconView;
    public MaterialProgressDrawable chartDrawable;
    public Currency currency;

    // values of the chart
    public double extraCosts = 0, budget = 0, costs = 0, savings = 0;

    /**
     * Marker icon size in pixels (32 dp scaled by density). Half of it offsets the icons so a
     * marker of this size sits centered on its dot, and half is also passed to addDot.
     */
    public float markerSize;
    /**
     * Duration in milliseconds for label and marker animations; the drawable's arc animation uses
     * its own animationDuration.
     */
    public int animationDuration = 600;

    public ChartMode mode = ChartMode.ALL_VALUE;

    // animators
    public AnimatedNumberText valueAnimatedValue;

    public AnimatedNumberText maxAnimatedValue;
    public ValueAnimator primaryMarkerAnimator;
    public ValueAnimator savingsMarkerAnimator;

    public BudgetChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor returns before any child view, drawable or animated
        // label is created.
        if (inflater == null)
            return;

        inflater.inflate(R.layout.layout_budget_chart, this, true);

        // views
        backgroundView = findViewById(R.id.layoutBudgetChartBackgroundView);
        costsIconView = (ImageView) findViewById(R.id.layoutBudgetChartCostsView);
        savingsIconView = (ImageView) findViewById(R.id.layoutBudgetChartSavingsView);
        infoView = (TextView) findViewById(R.id.layoutBudgetChartInfoView);
        valueView = (TextView) findViewById(R.id.layoutBudgetChartValueView);
        minValueView = (TextView) findViewById(R.id.layoutBudgetChartMinValueView);
        maxValueView = (TextView) findViewById(R.id.layoutBudgetChartMaxValueView);

        // chart drawable with whole logic
        float density = getResources().getDisplayMetrics().density;
        chartDrawable = new MaterialProgressDrawable(density);
        backgroundView.setBackground(chartDrawable);

        // Currency defaults to PLN until setCurrency or setValues supplies one.
        currency = Currency.PLN;
        markerSize = 32f * density;

        backgroundView.setOnClickListener(new BudgetChartClickListener(this));

        // Both animated labels start at 0 and format through formatters that are given this view.
        valueAnimatedValue = new AnimatedNumberText(valueView, 0.0, new BudgetChartLabelFormatter(this));
        maxAnimatedValue = new AnimatedNumberText(maxValueView, 0.0, new BudgetChartValueFormatter(this));
    }

    //region private methods

    /**
     * Returns new value of the chart calculated by current mode of the given view.
     */
    public static double computeNewValue(BudgetChartView view) {

        // Static entry point to the private getNewValue, for code outside the class that holds a
        // chart reference.
        return view.getNewValue();
    }

    /**
     * Returns new value of the chart calculated by current mode.
     */
    private double getNewValue() {

        // Example with budget 1000, costs 300, extraCosts 100 and savings 200: SAVINGS_VALUE gives
        // 1000 − 200 − 400 = 400, BUDGET_VALUE gives 600 and ALL_VALUE gives 400. A negative
        // result means the budget or the savings target is exceeded.
        switch (mode) {
            case SAVINGS_VALUE:
                return budget - savings - (costs + extraCosts);

            case BUDGET_VALUE:
                return budget - (costs + extraCosts);

            case ALL_VALUE:
                return costs + extraCosts;
        }

        return 0;
    }

    /**
     * Returns primary chart value in range of <0; 1>.
     */
    private float getPrimaryValue() {

        // NaN means there is no primary arc. setValues then adds no costs dot and animates the arc
        // from or to 0. Example: costs 300 of budget 1000 gives 0.3, and costs 1500 clamps to 1.
        if (budget <= 0 || costs <= 0)
            return Float.NaN;

        return (float) clamp(costs / budget, 0, 1);
    }

    /**
     * Returns secondary chart value in range of <0; 1>.
     */
    private float getSecondaryValue() {

        // Includes costs plus extra costs, so when both values exist it is never below the primary
        // value; costs 300, extra 100 and budget 1000 give 0.4.
        if (budget <= 0 || extraCosts <= 0)
            return Float.NaN;

        return (float) clamp((costs + extraCosts) / budget, 0, 1);
    }

    /**
     * Update positions of savings icon.
     */
    public final void updateSavingsIcon() {

        // Dot id 2 is the savings dot. A null position means the dot does not exist, so the icon
        // is hidden with GONE.
        PointF dot = chartDrawable.getDotPosition(2);

        if (dot != null) {
            savingsIconView.setVisibility(VISIBLE);
            // Subtracting half the marker size moves the icon's top-left corner so that its center
            // lands on the dot.
            savingsIconView.setTranslationX(dot.x - markerSize / 2f);
            savingsIconView.setTranslationY(dot.y - markerSize / 2f);
        }
        else {
            savingsIconView.setVisibility(GONE);
        }
    }

    /**
     * Update positions of costs icon.
     */
    public final void updateCostsIcon() {

        // Same placement as updateSavingsIcon, for costs dot id 1.
        PointF dot = chartDrawable.getDotPosition(1);

        if (dot != null) {
            costsIconView.setVisibility(VISIBLE);
            costsIconView.setTranslationX(dot.x - markerSize / 2f);
            costsIconView.setTranslationY(dot.y - markerSize / 2f);
        }
        else {
            costsIconView.setVisibility(GONE);
        }
    }

    /**
     * Update positions of min label.
     */
    public final void updateMinValueView() {

        // The min label always shows zero in the current currency.
        minValueView.setText(NumberFormatter.formatNumberWith(currency, 0, true, true));

        // calculate position
        PointF position = new PointF();
        chartDrawable.computeDotPosition(150f, position);
        float margin = DimensionUtils.dpToPx(4);
        // Measuring with UNSPECIFIED gives the label's natural width for the new text even before
        // layout, and the centering below needs that width.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        minValueView.measure(measureSpec, measureSpec);
        float offsetX = minValueView.getMeasuredWidth() / 2f;
        // Centers the label horizontally on the computed point, then nudges it 4 dp right and 4 dp
        // down; the max label is nudged left instead.
        minValueView.setTranslationX(position.x - offsetX + margin);
        minValueView.setTranslationY(position.y + margin);
    }

    /**
     * Update positions of max label.
     */
    public final void updateMaxValueView() {

        maxValueView.setText(NumberFormatter.formatNumberWith(currency, budget, true, true));
        // Uses the same color as negative values when costs plus extra costs exceed the budget.
        maxValueView.setTextColor(isOverBudget() ? 0xFFEE4B5C : 0xFF424242);

        // calculate position
        PointF position = new PointF();
        chartDrawable.computeDotPosition(30f, position);
        float margin = DimensionUtils.dpToPx(4);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        maxValueView.measure(measureSpec, measureSpec);
        float offsetX = maxValueView.getMeasuredWidth() / 2f;
        maxValueView.setTranslationX(position.x - offsetX - margin);
        maxValueView.setTranslationY(position.y + margin);
    }

    /**
     * Updates text displayed in value label with animation.
     */
    public final void updateValueView() {

        // Refreshes the min and max labels first, then writes the final value text directly,
        // without animation, and recolors it by mode.
        updateMaxValueView();
        updateMinValueView();
        double value = getNewValue();
        valueView.setText(NumberFormatter.formatNumberWith(currency, value, true, true));

        switch (mode) {
            case ALL_VALUE:
                // ALL_VALUE shows a total, so its color follows isOverBudget. The other modes
                // color by the sign of what remains, with zero counted as not exceeded.
                valueView.setTextColor(isOverBudget() ? 0xFFEE4B5C : 0xFF424242);
                break;

            case BUDGET_VALUE: {
                valueView.setTextColor(value >= 0 ? 0xFF424242 : 0xFFEE4B5C);
                break;
            }

            case SAVINGS_VALUE: {
                valueView.setTextColor(value >= 0 ? 0xFF424242 : 0xFFEE4B5C);
                break;
            }
        }

        updateInfoText();
    }

    /**
     * Update info label text according to current conditions.
     */
    public final void updateInfoText() {

        // Every mode branch below sets text and color together, so each one overrides the color
        // set here.
        infoView.setTextColor(isOverBudget() ? 0xFFEE4B5C : 0xFF7BA6A0);

        double value = getNewValue();
        switch (mode) {
            case ALL_VALUE:
                infoView.setText(R.string.window_receipts_folders_expenses_this_month);
                infoView.setTextColor(isOverBudget() ? 0xFFEE4B5C : 0xFF7BA6A0);
                break;

            case BUDGET_VALUE:
                // Zero counts as money left, not as exceeded.
                if (value >= 0) {
                    infoView.setText(R.string.window_receipts_folders_left_this_month);
                    infoView.setTextColor(0xFF7BA6A0);
                }
                else {
                    infoView.setText(R.string.window_receipts_folders_exceeded_this_month);
                    infoView.setTextColor(0xFFEE4B5C);
                }
                break;

            case SAVINGS_VALUE:
                if (value >= 0) {
                    infoView.setText(R.string.window_receipts_folders_left_to_savings);
                    infoView.setTextColor(0xFF7BA6A0);
                }
                else {
                    infoView.setText(R.string.window_receipts_folders_exceeded_savings);
                    infoView.setTextColor(0xFFEE4B5C);
                }
                break;
        }
    }

    /**
     * This method fades the given view out.
     *
     * @param view {@link View} to fade.
     */
    public final void fadeOutIcon(final View view) {

        // Cancelling the running animation and resetting alpha and scale makes a repeated call
        // restart the fade from full opacity and size.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        // The icon stays fully shown for 3 seconds, then over 1 second fades to transparent while
        // shrinking to 10%. It ends INVISIBLE, so it keeps its layout slot.
        view.animate().alpha(0f).scaleX(0.1f).scaleY(0.1f).setStartDelay(3000).setDuration(1000).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.animate().start();
    }

    /**
     * Clamps double value in range.
     *
     * @param value Value to clamp.
     * @param min   Minimal value returned by method.
     * @param max   Maximal value returned by method.
     * @return Clamped value between passed min and max.
     */
    public final double clamp(double value, double min, double max) {

        // Example: clamp(1.2, 0, 1) gives 1, and clamp(-0.5, 0, 1) gives 0.
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Determines whether budget was exceeded.
     */
    public final boolean isOverBudget() {

        // Spending exactly the budget does not count as over budget.
        return costs + extraCosts > budget;
    }

    /**
     * Set on the first changed layout, so the initial icon fade runs only once.
     */
    public boolean initialized;

    public final void showInitialIcons() {

        // An icon fades only when its dot already exists and its underlying amount is positive.
        if (costs > 0 && chartDrawable.getDotPosition(1) != null)
            fadeOutIcon(costsIconView);

        if (savings > 0 && chartDrawable.getDotPosition(2) != null)
            fadeOutIcon(savingsIconView);
    }

    //endregion

    //region publics

    /**
     * Sets current currency.
     */
    public void setCurrency(Currency currency) {

        this.currency = currency;
        // Reformats all labels in the new currency without animation.
        updateValueView();
    }

    /**
     * Sets current mode.
     *
     * @param mode {@link ChartMode}.
     */
    public void setMode(ChartMode mode) {

        // The info text and valueView's color switch at once while the value label animates.
        this.mode = mode;
        updateInfoText();
        double newValue = getNewValue();
        // Applies the same color rules as updateValueView, without touching the min and max
        // labels.
        valueView.setTextColor(mode == ChartMode.ALL_VALUE ? (isOverBudget() ? 0xFFEE4B5C : 0xFF424242) : (newValue >= 0 ? 0xFF424242 : 0xFFEE4B5C));
        // Both labels animate toward the new targets over animationDuration.
        valueAnimatedValue.animateTo(newValue, animationDuration);
        maxAnimatedValue.animateTo(budget, animationDuration);
    }

    /**
     * Returns current mode.
     *
     * @return {@link ChartMode}
     */
    public ChartMode getMode() {

        return mode;
    }

    /**
     * Sets chart values and optionally animates them.
     *
     * @param extraCosts   Extra costs.
     * @param budget       Budget value.
     * @param costs        Costs value.
     * @param savings      Savings value.
     * @param currency     Currency of all values.
     * @param animated     True if chart should animate values.
     */
    public void setValues(double extraCosts, double budget, double costs, double savings, Currency currency, boolean animated) {

        this.currency = currency;
        this.extraCosts = extraCosts;
        // A negative budget is stored as 0, which makes both progress values NaN and suppresses
        // the savings dot.
        this.budget = Math.max(budget, 0);
        this.costs = costs;
        this.savings = savings;

        double newValue = getNewValue();
        // Animated mode hands the new numbers to the label animators; otherwise the animators jump
        // to the targets and the labels are rewritten at once.
        if (animated) {
            valueAnimatedValue.animateTo(newValue, animationDuration);
            maxAnimatedValue.animateTo(this.budget, animationDuration);
        }
        else {
            valueAnimatedValue.setValue(newValue, true);
            maxAnimatedValue.setValue(this.budget, true);
            updateValueView();
        }


        float primaryValue = getPrimaryValue();
        float secondaryValue = getSecondaryValue();

        // The previous arc animation is cancelled first, so it cannot keep writing progress after
        // the new values are applied.
        if (chartDrawable.animator != null)
            chartDrawable.animator.cancel();

        // animate charts
        if (animated) {
            chartDrawable.animator = new AnimatorSet();
            // NaN progress (no arc) is animated as 0, both for the current state and for the
            // target.
            float startFrom = Float.isNaN(chartDrawable.startProgress) ? 0f : chartDrawable.startProgress;
            float startTo = Float.isNaN(primaryValue) ? 0f : primaryValue;
            float endFrom = Float.isNaN(chartDrawable.endProgress) ? 0f : chartDrawable.endProgress;
            float endTo = Float.isNaN(secondaryValue) ? 0f : secondaryValue;
            ValueAnimator startAnimator = ValueAnimator.ofFloat(startFrom, startTo);
            ValueAnimator endAnimator = ValueAnimator.ofFloat(endFrom, endTo);
            startAnimator.addUpdateListener(new ProgressUpdateListener(chartDrawable));
            endAnimator.addUpdateListener(new CenterUpdateListener(chartDrawable));
            chartDrawable.animator.setDuration(chartDrawable.animationDuration);
            chartDrawable.animator.playTogether(startAnimator, endAnimator);
            // CenterResetListener receives the raw, possibly NaN, values rather than the targets
            // with 0 substituted.
            chartDrawable.animator.addListener(new CenterResetListener(chartDrawable, primaryValue, secondaryValue));
            chartDrawable.animator.start();
        }
        else {
            // Without animation the raw values, NaN included, go straight into the drawable.
            chartDrawable.startProgress = primaryValue;
            chartDrawable.endProgress = secondaryValue;
            chartDrawable.invalidateSelf();
        }

        // cancel old animators
        if (primaryMarkerAnimator != null)
            primaryMarkerAnimator.cancel();

        // Cancelling the savings marker tween stops an older one from moving dot 2 toward a stale
        // value.
        if (savingsMarkerAnimator != null)
            savingsMarkerAnimator.cancel();

        // update Dots
        if (animated) {
            // A missing costs dot is added directly at its final position and its icon fades. An
            // existing dot is tweened from its current angle to the new value.
            PointF costsPosition = chartDrawable.getDotPosition(1);
            if (!Float.isNaN(primaryValue)) {
                if (costsPosition == null) {
                    chartDrawable.addDot(1, primaryValue, markerSize / 2f);
                    fadeOutIcon(costsIconView);
                }
                else {
                    MaterialProgressDrawable.Dot dot = chartDrawable.findDotById(1);
                    primaryMarkerAnimator = ValueAnimator.ofFloat((dot != null ? dot.angle : 0), primaryValue);
                    primaryMarkerAnimator.setDuration(animationDuration);
                    primaryMarkerAnimator.addUpdateListener(new BudgetChartUpdateListener(this));
                    primaryMarkerAnimator.addListener(new ChartAnimationEndListener(this));
                    primaryMarkerAnimator.start();
                }
            }
            else if (costsPosition != null) {
                // When costs no longer produce a value, the costs dot is removed. The remaining
                // dots are then re-sorted by angle and their arc groups are laid out again.
                MaterialProgressDrawable.Dot dot = chartDrawable.findDotById(1);
                if (dot != null) {
                    chartDrawable.dots.remove(dot);
                    chartDrawable.sortDotsByAngle(chartDrawable.dots);
                    chartDrawable.layoutArcGroups();
                }
            }

            PointF savingsPosition = chartDrawable.getDotPosition(2);

            if (savings > 0 && budget > 0) {
                // The savings dot sits at 1 − savings/budget. Savings of 200 against a budget of
                // 1000 put it at 0.8, and savings above the budget clamp to 0.
                float value = (float) clamp(1.0 - savings / budget, 0, 1);
                if (savingsPosition == null) {
                    chartDrawable.addDot(2, value, markerSize / 2f);
                    fadeOutIcon(savingsIconView);
                }
                else {
                    MaterialProgressDrawable.Dot dot = chartDrawable.findDotById(2);
                    savingsMarkerAnimator = ValueAnimator.ofFloat(dot != null ? dot.angle : 0, value);
                    savingsMarkerAnimator.setDuration(animationDuration);
                    savingsMarkerAnimator.addUpdateListener(new BudgetChartFadeListener(this));
                    savingsMarkerAnimator.addListener(new ChartAnimationClearListener(this));
                    savingsMarkerAnimator.start();
                }
            } else if (savingsPosition != null) {
                MaterialProgressDrawable.Dot dot = chartDrawable.findDotById(2);
                if (dot != null) {
                    chartDrawable.dots.remove(dot);
                    chartDrawable.sortDotsByAngle(chartDrawable.dots);
                    chartDrawable.layoutArcGroups();
                }
            }
        }
        else {
            // Without animation every dot is dropped and rebuilt from the current values.
            chartDrawable.dots.clear();
            if (!Float.isNaN(primaryValue)) {
                chartDrawable.addDot(1, primaryValue, markerSize / 2f);
            }

            double savingsValue = savings;
            double budgetValue = budget;
            if (savingsValue > 0 && budgetValue > 0) {
                float value = (float) clamp(1.0 - savingsValue / budgetValue, 0, 1);
                chartDrawable.addDot(2, value, markerSize / 2f);
            }
        }

        // Runs in both modes, so label text, colors and min/max positions reflect the final
        // values.
        updateValueView();

        // Icon placement needs the drawable bounds set in onLayout; before the first layout,
        // onLayout places the icons itself.
        if (ViewCompat.isLaidOut(this)) {
            updateCostsIcon();
            updateSavingsIcon();
        }
    }

    public void setOnValueClickListener(View.OnClickListener listener) {

        valueView.setOnClickListener(listener);
    }

    public void setOnCostsIconClickListener(View.OnClickListener listener) {

        costsIconView.setOnClickListener(listener);
    }

    public void setOnSavingsIconClickListener(View.OnClickListener listener) {

        savingsIconView.setOnClickListener(listener);
    }

    //endregion

    //region overrides

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Nothing is recomputed when the layout bounds did not change.
        if (changed) {
            // update chart rect and redraw
            chartBounds.set(0, 0, backgroundView.getWidth(), backgroundView.getHeight());
            chartDrawable.setBounds(chartBounds);
            updateCostsIcon();
            updateSavingsIcon();
            updateMinValueView();
            updateMaxValueView();
            // The first changed layout also shows and then fades the initial icons, once the dots
            // have positions from these bounds.
            if (!initialized) {
                initialized = true;
                showInitialIcons();
            }
        }
    }

    //endregion
}
