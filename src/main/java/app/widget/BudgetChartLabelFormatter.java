/*
 * Formats animated numbers as text in the chart's currency and asks the chart to update its value
 * view when the value equals computeNewValue for the chart.
 */
package app.widget;

import app.util.AnimatedNumberText;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class BudgetChartLabelFormatter implements AnimatedNumberText.ValueFormatter {
    public final BudgetChartView chart;

    public BudgetChartLabelFormatter(BudgetChartView chart) {
        this.chart = chart;
    }

    @Override
    public CharSequence format(double value) {
        // Double.compare matches only an exact value, so intermediate frames skip the update.
        if (Double.compare(value, BudgetChartView.computeNewValue(chart)) == 0) chart.updateValueView();

        return NumberFormatter.formatNumberWith(chart.currency, value, true, true);
    }
}
