/*
 * Click listener that makes the budget chart show its initial icons whenever the attached view is
 * clicked.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class BudgetChartClickListener implements View.OnClickListener {
    public final BudgetChartView chart;

    public BudgetChartClickListener(BudgetChartView chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        chart.showInitialIcons();
    }
}
