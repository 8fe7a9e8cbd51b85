/*
 * Animator update listener that moves the chart dot with id 1 to the current animated angle and
 * refreshes the costs icon on every frame.
 */
package app.widget;

import android.animation.ValueAnimator;

import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;

public class BudgetChartUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BudgetChartView chart;

    public BudgetChartUpdateListener(BudgetChartView chart) {
        this.chart = chart;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MaterialProgressDrawable drawable = chart.chartDrawable;
        // The animator must produce Float values. After the dot moves, the dots are re-sorted by
        // angle and the arc groups are laid out again so they stay in order.
        float angle = (Float) animation.getAnimatedValue();
        MaterialProgressDrawable.Dot dot = drawable.findDotById(1);
        if (dot != null) {
            dot.angle = angle;
            drawable.sortDotsByAngle(drawable.dots);
            drawable.layoutArcGroups();
        }
        // Runs even when no dot has id 1.
        chart.updateCostsIcon();
    }
}
