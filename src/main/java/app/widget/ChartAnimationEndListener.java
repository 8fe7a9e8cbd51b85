/*
 * Drops the chart's primaryMarkerAnimator reference when the animation ends, which also happens
 * after a cancel, leaving the field null.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class ChartAnimationEndListener extends AnimatorListenerAdapter {
    public final BudgetChartView chart;

    public ChartAnimationEndListener(BudgetChartView chart) {
        this.chart = chart;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        chart.primaryMarkerAnimator = null;
    }
}
