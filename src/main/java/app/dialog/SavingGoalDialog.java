/*
 * Shows a dialog that asks for an amount in a given currency, checks it against a minimum and
 * maximum as the user types, and passes a confirmed nonzero value to a ValueListener. onCreate
 * sets up the input with a decimal filter and a TextWatcher. The watcher shows a too-much or
 * too-small message and enables confirm only for valid values. Cancel and confirm both close the
 * dialog, and dismiss hides the keyboard first.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.transition.TransitionManager;

import app.model.Currency;
import app.util.DecimalInputFilter;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

import androidx.appcompat.app.AppCompatDialog;

import pl.elnezo.tapon.mobile.R;

public class SavingGoalDialog extends AppCompatDialog implements View.OnClickListener {
    public View confirmButton;
    public TextView errorView;
    public ValueListener listener;
    public double maxValue;
    public double minValue;
    public ViewGroup rootLayout;
    public Currency savingGoal;
    public EditText valueInput;

    public interface ValueListener {
        void onValueConfirmed(double value);
    }

    public SavingGoalDialog(Context context, Currency currency, double maxValue, double minValue) {
        super(context, 0);
        this.savingGoal = currency;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /**
     * Returns 0 when the input does not exist yet or its text is empty or not a number, so callers
     * treat 0 as no value.
     */
    public final double getEnteredValue() {
        EditText editText = this.valueInput;
        if (editText == null) {
            return 0.0d;
        }
        try {
            return Double.valueOf(editText.getText().toString()).doubleValue();
        } catch (Exception e) {
            return 0.0d;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.cancelButton) {
            if (id == R.id.confirmButton) {
                double enteredValue = getEnteredValue();
                // A zero or unparsable value keeps the dialog open without calling the listener.
                if (enteredValue == 0.0d) {
                    return;
                }
                ValueListener valueListener = this.listener;
                if (valueListener != null) {
                    valueListener.onValueConfirmed(enteredValue);
                }
            } else if (id != R.id.maxValueView) {
                return;
            } else {
                try {
                    // Fills in maxValue; setText fires the TextWatcher, which revalidates the
                    // value and sets the confirm state.
                    this.valueInput.setText(String.valueOf(this.maxValue));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getWindow() != null) {
            InsetDrawable insetDrawable = new InsetDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_round_rect_white_10dp, null), DimensionUtils.dpToPx(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0 : 24));
            getWindow().setBackgroundDrawable(insetDrawable);
        }
        setContentView(R.layout.dialog_shopping_goal_saving);
        View confirmView = findViewById(R.id.confirmButton);
        this.confirmButton = confirmView;
        View cancelView = findViewById(R.id.cancelButton);
        this.errorView = (TextView) findViewById(R.id.errorInfoView);
        View maxValueView = findViewById(R.id.maxValueView);
        this.rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        EditText editText = (EditText) findViewById(R.id.valueView);
        this.valueInput = editText;
        // The hint shows zero formatted for this currency.
        editText.setHint(NumberFormatter.formatNumber(this.savingGoal, 0.0d, true));
        double maxAmount = this.savingGoal.getMaxAmount();
        // The filter gets bounds of plus and minus the currency's max amount and the currency's
        // digit count, independent of minValue and maxValue.
        this.valueInput.setFilters(new InputFilter[]{new DecimalInputFilter(-maxAmount, maxAmount, this.savingGoal.digits)});
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        maxValueView.setOnClickListener(this);
        this.valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                double enteredValue = SavingGoalDialog.this.getEnteredValue();
                // A value of 0 never enables confirm, even when it lies inside the range.
                boolean valid = enteredValue != 0.0d;
                // Example with min 10 and max 500: 600 shows the too-much message, 5 or empty text
                // shows the too-small message, and 250 hides the error and enables confirm.
                if (enteredValue > SavingGoalDialog.this.maxValue) {
                    // The transition only runs when the error view changes
                    // visibility.
                    if (SavingGoalDialog.this.errorView.getVisibility() != View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(SavingGoalDialog.this.rootLayout, null);
                    }
                    SavingGoalDialog.this.errorView.setVisibility(View.VISIBLE);
                    SavingGoalDialog.this.errorView.setText(R.string.window_shopping_goal_details_dialog_too_much);
                    valid = false;
                } else if (enteredValue < SavingGoalDialog.this.minValue) {
                    if (SavingGoalDialog.this.errorView.getVisibility() != View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(SavingGoalDialog.this.rootLayout, null);
                    }
                    SavingGoalDialog.this.errorView.setVisibility(View.VISIBLE);
                    SavingGoalDialog.this.errorView.setText(R.string.window_shopping_goal_details_dialog_too_small);
                    valid = false;
                } else {
                    if (SavingGoalDialog.this.errorView.getVisibility() == View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(SavingGoalDialog.this.rootLayout, null);
                    }
                    SavingGoalDialog.this.errorView.setVisibility(View.GONE);
                    SavingGoalDialog.this.errorView.setText((CharSequence) null);
                }
                SavingGoalDialog.this.confirmButton.setEnabled(valid);
                SavingGoalDialog.this.confirmButton.setAlpha(valid ? 1.0f : 0.4f);
            }
        });
        // Confirm starts disabled because the watcher has not yet run for the empty field.
        this.confirmButton.setEnabled(false);
        this.confirmButton.setAlpha(0.4f);
        this.valueInput.requestFocus();
        DimensionUtils.showKeyboard(getContext(), this.valueInput);
        // The error starts hidden; the watcher shows it on the first text change that falls out of
        // range.
        this.errorView.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // valueInput is null if the dialog is dismissed before onCreate runs, and the keyboard
        // step is skipped then.
        if (this.valueInput != null) {
            DimensionUtils.hideKeyboard(getContext(), this.valueInput);
        }
        super.dismiss();
    }
}
