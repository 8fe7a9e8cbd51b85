/*
 * Shows one centered, upper-case line made of the step string, a space and active/total, so step 2
 * of 5 ends in 2/5, at reduced opacity. Setters for the active step and the step count rebuild the
 * text at once. With autoHide on, the view is hidden whenever there is at most one step.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.json.AttrIds;

import pl.elnezo.tapon.mobile.R;

public class StepsTextView extends TfTextView {

    public int numberOfSteps;
    public int activeStep;
    public boolean autoHide;
    public String stepText;

    public StepsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults used when the XML omits these values, giving a text ending in 1/2.
        int numberOfSteps = 2;
        int defSelectedStep = 1;
        boolean autoHide = false;


        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.chipAttrs, 0, 0);
        try {
            numberOfSteps = a.getInt(2, numberOfSteps);
            defSelectedStep = a.getInt(0, defSelectedStep);
            autoHide = a.getBoolean(1, autoHide);
        } finally {
            a.recycle();
        }

        setMaxLines(1);
        setGravity(Gravity.CENTER);
        setAllCaps(true);
        setAlpha(0.6f);

        this.numberOfSteps = numberOfSteps;
        this.activeStep = defSelectedStep;
        this.autoHide = autoHide;

        int w = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // Only a zero horizontal padding is replaced, by twice spacing_small, so any padding set
        // in XML is kept.
        if (left == 0) {
            left = 2 * w;
        }
        if (right == 0) {
            right = 2 * w;
        }

        setPadding(left, top, right, bottom);

        this.stepText = getResources().getString(R.string.step);

        // Runs last, once stepText and the step fields are all set.
        updateText();
    }

    public final void updateText() {
        setText(stepText + " " + activeStep + "/" + numberOfSteps);

        if (autoHide) {
            // Zero or negative counts hide the view too; when autoHide is off, visibility is left
            // as it is.
            if (numberOfSteps <= 1) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }


    public void setActiveStep(int selectedStep) {
        this.activeStep = selectedStep;
        updateText();
    }

    /**
     * Does not refresh visibility itself; the new setting takes effect on the next setActiveStep
     * or setNumberOfSteps call.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setNumberOfSteps(int numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
        updateText();
    }

}
