package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.AssetTypefaceView;

import com.google.android.material.textfield.TextInputLayout;

import pl.elnezo.tapon.mobile.R;

/**
 * Text field built from an AssetTypefaceView plus a 2 px underline view. The underline shows
 * focusedColor while the field is focused or holds text, and unfocusedColor otherwise.
 */
public class AutoCompleteHintTextView extends TextInputLayout {

    public AssetTypefaceView inputView;

    public int textColor;
    public int focusedColor;
    public int unfocusedColor;
    public int errorColor;
    public View underlineView;
    public OnFocusChangeListener externalFocusListener;
    public boolean underlineActive;

    //region interface
    public OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String text = inputView.getText().toString();
            boolean noText = (text == null || text.length() == 0);
            // Gaining focus always lights the underline. Losing focus dims it only when the field
            // is empty, so a filled field keeps the focused color. The underlineActive flag skips
            // recoloring when the state does not change.
            if (hasFocus) {
                if (!underlineActive) {
                    underlineView.setBackgroundColor(focusedColor);
                    underlineActive = true;
                }
            }
            else if (noText) {
                if (underlineActive) {
                    underlineView.setBackgroundColor(unfocusedColor);
                    underlineActive = false;
                }
            }
            // Listeners set through setOnFocusChangeListener are called here, after the underline
            // update, with the inner input view as v.
            if (externalFocusListener != null)
                externalFocusListener.onFocusChange(v, hasFocus);
        }
    };

    public AutoCompleteHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int padding = DimensionUtils.dpToPx(4);
        int innerPadding = DimensionUtils.dpToPx(4);

        setPadding(padding, padding, padding, padding);
        setHintTextAppearance(R.style.AutoCompleteHintAppearance);

        unfocusedColor = ColorUtils.getColor(context, R.color.gray_300);
        textColor = ColorUtils.getColor(context, R.color.black);
        errorColor = ColorUtils.getColor(context, R.color.red);
        focusedColor = ColorUtils.getColor(context, R.color.colorAccent);

        // The inner view gets the same attrs, so XML text attributes set on this layout also apply
        // to it.
        inputView = new AssetTypefaceView(context, attrs);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The initial underline state comes from any text that arrived through the shared attrs.
        String text = inputView.getText().toString();
        underlineActive = !(text == null || text.length() == 0);

        inputView.setTextColor(textColor);
        inputView.setBackgroundResource(0);
        inputView.setPadding(0, innerPadding, 0, innerPadding);
        inputView.setSingleLine(true);
        // The shared attrs would otherwise give the inner view this layout's id, putting two views
        // with one id in the hierarchy.
        inputView.setId(NO_ID);
        // This goes straight to the inner view. The overridden setOnFocusChangeListener of this
        // layout only stores an external listener and cannot replace it.
        inputView.setOnFocusChangeListener(focusListener);
        inputView.setFocusableInTouchMode(true);
        // Clears any hint picked up from the shared attrs, so the inner view draws no second hint.
        inputView.setHint(null);

        // Index 0 keeps the input before the underline, which is appended later.
        addView(inputView, 0, inputParams);

        underlineView = new View(context);

        LinearLayout.LayoutParams underlineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        underlineView.setLayoutParams(underlineParams);
        underlineView.setBackgroundColor(underlineActive ? focusedColor : unfocusedColor);
        addView(underlineView);
    }

    /**
     * Set the text of this {@link AutoCompleteHintTextView}.
     * @param text Text to be displayed.
     */
    public void setText(CharSequence text) {

        inputView.setText(text);

        boolean noText = (text == null  || text.length() == 0);

        // Focus or non-empty text lights the underline. With text, the caret moves to its end.
        if (hasFocus() || !noText) {
            if (!underlineActive) {
                underlineView.setBackgroundColor(focusedColor);
                underlineActive = true;
            }
            if (!noText)
                inputView.setSelection(inputView.getText().toString().length());
        }
        else if (noText) {
            if (underlineActive) {
                underlineView.setBackgroundColor(unfocusedColor);
                underlineActive = false;
            }
        }

    }

    /**
     * Returns input view used in this layout.
     *
     * @return {@link AssetTypefaceView}
     */
    public AssetTypefaceView getInputView() {

        return inputView;
    }

    /**
     * Retrieve the text of the {@link AutoCompleteHintTextView}.
     * @return Text contained in the view.
     */
    public String getText() {

        return inputView.getText().toString();
    }

    /**
     * Control whether this {@link AutoCompleteHintTextView} is enabled.
     * @param enabled True if this view is enabled, false otherwise.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        inputView.setEnabled(enabled);
        this.underlineView.setEnabled(enabled);
    }

    /**
     * Colors the underline of this {@link AutoCompleteHintTextView} as erroneous or focused.
     * @param isError True to show the error color, false to show the focused color.
     */
    public void setError(boolean isError) {

        // Clearing the error always shows focusedColor, even when the field is unfocused and
        // empty. underlineActive is left unchanged.
        this.underlineView.setBackgroundColor(isError ? errorColor : focusedColor);
    }

    /**
     * Set the IME options of this {@link AutoCompleteHintTextView}.
     * @param imeOptions IME options.
     */
    public void setImeOptions(int imeOptions) {

        inputView.setImeOptions(imeOptions);
    }

    /**
     * Set the input type of this {@link AutoCompleteHintTextView}.
     * @param inputType Input type.
     */
    public void setInputType(int inputType) {

        inputView.setInputType(inputType);
    }

    /**
     * Set next down focus identifier of this view.
     * @param nextFocusDownId Next down focus identifier.
     */
    @Override
    public void setNextFocusDownId(int nextFocusDownId) {

        inputView.setNextFocusDownId(nextFocusDownId);
    }

    /**
     * Set the listener capable of responding to user 'editor' actions like pressing 'Done'.
     * @param listener Listener which will be called for editor actions.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {

        inputView.setOnEditorActionListener(listener);
    }

    /**
     * Sets listener to receive events when the focus has changed.
     * @param listener Listener to be notified.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {

        // Stored only; focusListener forwards to it. Installing it on the inner view would replace
        // the underline logic.
        externalFocusListener = listener;
    }

    /**
     * Set the text of this {@link AutoCompleteHintTextView}.
     * @param resId {@link String} resource id.
     */
    public void setText(int resId) {

        setText(getContext().getText(resId));
    }

    //endregion

}
