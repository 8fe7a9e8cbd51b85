/*
 * Formats animated numbers in the chart's currency and calls updateValueView when the value equals
 * chart.budget exactly.
 */
package app.widget;

import app.util.AnimatedNumberText;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class BudgetChartValueFormatter implements AnimatedNumberText.ValueFormatter {
    public final BudgetChartView chart;

    public BudgetChartValueFormatter(BudgetChartView view) {
        this.chart = view;
    }

    @Override
    public CharSequence format(double value) {
        // The check runs before formatting, so the view update happens in the frame whose value
        // hits the budget.
        if (Double.compare(value, chart.budget) == 0) chart.updateValueView();
        return NumberFormatter.formatNumberWith(chart.currency, value, true, true);
    }
}
