/*
 * Builds an input as a vertical layout holding a TfEditText and a thin line under it. The line's
 * color marks the state: idle when empty and unfocused, active when focused or filled, plus a
 * separate error color. The inner field is created from this view's own XML attributes, so hint,
 * input type and font set here reach it. Its default background is removed so only the line shows.
 * A focus listener on the inner field switches the line color and forwards the event to any
 * listener set from outside. Most setters forward to child 0.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.json.AttrIds;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;

public class UnderlineEditText extends LinearLayout {

    /**
     * Shared by all instances: each new field takes the next of ten ids, so the eleventh field
     * gets the same id as the first.
     */
    public static int nextId = R.id.hintEditText0;

    public View.OnFocusChangeListener focusListener;
    /**
     * Listener given through setOnFocusChangeListener; focusListener calls it for the inner
     * field's focus changes.
     */
    public View.OnFocusChangeListener externalFocusListener;

    public int idleLineColor;
    public int errorLineColor;
    public int hintColor;
    public int textColor;
    public int activeLineColor;

    public UnderlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        int padding = DimensionUtils.dpToPx(5);
        int bottomPadding = DimensionUtils.dpToPx(3);

        int idleLineColor = ColorUtils.getColor(context, R.color.gray_300);
        int hintColor = ColorUtils.getColor(context, R.color.gray_600);
        int textColor = ColorUtils.getColor(context, R.color.black);
        int errorLineColor = ColorUtils.getColor(context, R.color.red);
        int activeLineColor = ColorUtils.getColor(context, R.color.colorAccent);

        // Skipped for code-built instances, which keep the resource colors above.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.rippleAttrs, 0, 0);
            try {
                idleLineColor = a.getColor(4, idleLineColor);
                hintColor = a.getColor(2, hintColor);
                textColor = a.getColor(3, textColor);
                errorLineColor = a.getColor(1, errorLineColor);
                activeLineColor = a.getColor(0, activeLineColor);
            } finally {
                a.recycle();
            }
        }

        this.idleLineColor = idleLineColor;
        this.hintColor = hintColor;
        this.textColor = textColor;
        this.errorLineColor = errorLineColor;
        this.activeLineColor = activeLineColor;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(padding, padding, padding, padding);

        //create a new EditText
        TfEditText editText = null;
        // With no attrs the one-argument constructor is used, which does not load a font.
        if (attrs == null) {
            editText = new TfEditText(context);
        } else {
            editText = new TfEditText(context, attrs);
        }
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty field starts with the idle line, a prefilled one with the active line.
        boolean isEmpty = editText.getText().toString().length() == 0;
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        // Removes the field's own background so the separate line is the only underline.
        editText.setBackgroundResource(0);
        editText.setPadding(0, 0, 0, bottomPadding);
        editText.setSingleLine(true);
        // Replaces any android:id the shared attributes gave the inner field, so it does not
        // repeat this layout's id.
        editText.setId(getNextId());

        focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reads the text when focus changes, since it may have changed since construction.
                EditText ed = getEditTextOf(UnderlineEditText.this);
                boolean isEmpty = ed.getText().toString().length() == 0;
                // Losing focus with text keeps the active color; only an empty field goes back to
                // idle.
                if (hasFocus) {
                    activateLine();
                } else if (isEmpty) {
                    deactivateLine();
                }
                if (externalFocusListener != null) {
                    externalFocusListener.onFocusChange(v, hasFocus);
                }
            }
        };
        editText.setOnFocusChangeListener(focusListener);

        this.addView(editText);

        View line = new View(context);
        // The height of 2 is in pixels, not dp, because layout params take pixel sizes.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        line.setId(View.NO_ID); //first line
        line.setBackgroundColor(isEmpty ? idleLineColor : activeLineColor);

        this.addView(line);
    }

    /**
     * Focus on this layout or its field (hasFocus covers children) or any text gives the active
     * line, and non-empty text also moves the caret to its end; null and empty both count as
     * empty.
     */
    public void setText(String text) {
        getEditText().setText(text);
        boolean isEmpty = text == null || text.length() == 0;
        boolean hideHint = hasFocus() || !isEmpty;
        if (hideHint) {
            getLine().setBackgroundColor(activeLineColor);
            if (!isEmpty) {
                getEditText().setSelection(getEditText().getText().toString().length());
            }
        } else {
            if (isEmpty) {
                getLine().setBackgroundColor(idleLineColor);
            }
        }
    }

    public static EditText getEditTextOf(UnderlineEditText uet) {
        return uet.getEditText();
    }

    private EditText getEditText() {
        return ((EditText) getChildAt(0));
    }

    private View getLine() {
        return getChildAt(1);
    }

    /**
     * Advances before returning: from the initial hintEditText0 the first call returns
     * hintEditText1, and after hintEditText9 it wraps to hintEditText0; any other value also
     * restarts at hintEditText0.
     */
    private static int getNextId() {
            switch (nextId) {
                case R.id.hintEditText0:
                    nextId = R.id.hintEditText1;
                    break;
                case R.id.hintEditText1:
                    nextId = R.id.hintEditText2;
                    break;
                case R.id.hintEditText2:
                    nextId = R.id.hintEditText3;
                    break;
                case R.id.hintEditText3:
                    nextId = R.id.hintEditText4;
                    break;
                case R.id.hintEditText4:
                    nextId = R.id.hintEditText5;
                    break;
                case R.id.hintEditText5:
                    nextId = R.id.hintEditText6;
                    break;
                case R.id.hintEditText6:
                    nextId = R.id.hintEditText7;
                    break;
                case R.id.hintEditText7:
                    nextId = R.id.hintEditText8;
                    break;
                case R.id.hintEditText8:
                    nextId = R.id.hintEditText9;
                    break;
                default:
                    nextId = R.id.hintEditText0;
            }
            return nextId;
    }


    public String getText() {
        return ((EditText) getChildAt(0)).getText().toString();
    }


    public void setTextSize(float size) {
        ((EditText) getChildAt(0)).setTextSize(size);
    }

    public void setTextColor(int color) {
        ((EditText) getChildAt(0)).setTextColor(color);
    }

    /**
     * Unlike setText(String), leaves the line color as it is.
     */
    public void setText(int resId) {
        getEditText().setText(resId);
    }

    @Override
    public void setNextFocusDownId(int id) {
        ((EditText) getChildAt(0)).setNextFocusDownId(id);
    }

    public void setInputType(int type) {
        ((EditText) getChildAt(0)).setInputType(type);
    }

    public void setImeOptions(int options) {
        ((EditText) getChildAt(0)).setImeOptions(options);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        getEditText().addTextChangedListener(textWatcher);
    }

    public EditText getInputView() {
        return getEditText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        getEditText().setOnEditorActionListener(listener);
    }

    /**
     * Clearing an error picks the color from the text alone, ignoring focus, so an empty focused
     * field shows the idle line.
     */
    public void setError(boolean error) {
        if (error) {
            getLine().setBackgroundColor(errorLineColor);
        } else {
            getLine().setBackgroundColor(getText().isEmpty() ? idleLineColor : activeLineColor);
        }
    }

    public void activateLine() {
        getLine().setBackgroundColor(activeLineColor);
    }

    public void deactivateLine() {
        getLine().setBackgroundColor(idleLineColor);
    }

    /**
     * Forwards to the inner field so disabling the layout also stops input.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getEditText().setEnabled(enabled);
    }

    /**
     * The same listener also gets the inner field's focus changes through focusListener, with the
     * field passed as v.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        externalFocusListener = l;
        super.setOnFocusChangeListener(l);
    }

}
