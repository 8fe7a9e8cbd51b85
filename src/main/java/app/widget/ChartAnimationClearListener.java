/*
 * Drops the chart's savingsMarkerAnimator reference when the animation ends, which also happens
 * after a cancel, leaving the field null.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class ChartAnimationClearListener extends AnimatorListenerAdapter {
    public final BudgetChartView chart;

    public ChartAnimationClearListener(BudgetChartView chart) {
        this.chart = chart;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        chart.savingsMarkerAnimator = null;
    }
}
