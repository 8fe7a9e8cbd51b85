package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Locale;

import app.widget.CustomNumberPickerFocusListener;

/**
 * NumberPicker that reports value changes with itself as the picker and tells its parent when a
 * wheel scroll begins and ends, so the parent can make room for the wheel meanwhile.
 */
public class CustomNumberPicker extends NumberPicker {

    public interface OnValueChangedListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnParentInteraction {
        void onScrollBegin();

        void onScrollEnd(boolean changePerformed);
    }

    public EditText inputText;
    public Formatter formatter;
    public OnValueChangedListener valueChangedListener;
    public OnParentInteraction parentInteraction;
    public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    public int valueAtScrollStart;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputText = findEditText(this);
        if (inputText != null) {
            inputText.setOnFocusChangeListener(new CustomNumberPickerFocusListener(this));
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChange(oldVal, newVal);
            }
        });
        setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                // A scroll begins when the wheel leaves the idle state and ends when it returns.
                if (scrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
                    valueAtScrollStart = getValue();
                    if (parentInteraction != null) {
                        parentInteraction.onScrollBegin();
                    }
                } else if (scrollState != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE) {
                    if (parentInteraction != null) {
                        parentInteraction.onScrollEnd(getValue() != valueAtScrollStart);
                    }
                }
                scrollState = state;
            }
        });
    }

    public static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setOnParentInteraction(OnParentInteraction interaction) {
        parentInteraction = interaction;
    }

    @Override
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        super.setFormatter(formatter);
    }

    public final void notifyChange(int oldVal, int newVal) {
        if (valueChangedListener != null) {
            valueChangedListener.onValueChange(this, oldVal, newVal);
        }
    }

    /**
     * Shows the current value in the input field, formatted as the wheel shows it.
     */
    public void updateInputText() {
        if (inputText == null) {
            return;
        }
        int value = getValue();
        String[] displayed = getDisplayedValues();
        String text;
        if (displayed != null) {
            text = displayed[value - getMinValue()];
        } else if (formatter != null) {
            text = formatter.format(value);
        } else {
            text = String.valueOf(value);
        }
        inputText.setText(text);
    }

    /**
     * Sets the value, wrapped into range when the wheel wraps and clamped otherwise, and reports
     * a change to the listener when notify is set.
     */
    public void setValueInternal(int value, boolean notify) {
        int min = getMinValue();
        int max = getMaxValue();
        if (getWrapSelectorWheel()) {
            int range = max - min + 1;
            value = min + (((value - min) % range) + range) % range;
        } else {
            value = Math.max(min, Math.min(value, max));
        }
        int old = getValue();
        super.setValue(value);
        updateInputText();
        if (notify && old != value) {
            notifyChange(old, value);
        }
    }

    /**
     * Reads typed text as a value: a displayed value matched by its start, ignoring case, or a
     * number. Text that matches nothing gives the minimum value.
     */
    public int parseValue(String text) {
        String[] displayed = getDisplayedValues();
        if (displayed != null) {
            String lower = text.toLowerCase(Locale.getDefault());
            for (int i = 0; i < displayed.length; i++) {
                if (displayed[i].toLowerCase(Locale.getDefault()).startsWith(lower)) {
                    return getMinValue() + i;
                }
            }
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return getMinValue();
        }
    }
}
