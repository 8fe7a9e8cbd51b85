/*
 * Builds a floating-label text field: a vertical layout holding a RelativeLayout, in which a
 * spacer, a hint label and the inner edit are stacked, with a 1dp underline below it. The
 * constructor moves the edit's own hint into the label, and refreshPositions places the label over
 * the edit's row. Focus changes and setText call floatHint or restoreHint, which animate the label
 * up and shrink it or bring it back, and recolour the underline. hasText records which of the two
 * states is current. Focus listeners set on this widget are held and called by the inner edit's
 * own listener.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.AttrIds;

import pl.elnezo.tapon.mobile.R;

import app.util.DimensionUtils;
import app.util.ColorUtils;

public class HintEditText extends LinearLayout {

    /**
     * Shared by every instance and holds the id handed out last. It starts at hintEditText0, so
     * the first field gets hintEditText1, the ninth gets hintEditText9, the tenth gets
     * hintEditText0 and the eleventh gets hintEditText1 again.
     */
    public static int lastId = R.id.hintEditText0;

    // Hands out the next of the reserved hintEditText ids, wrapping around after the last one.
    private static int getNextId() {
        switch (lastId) {
            case R.id.hintEditText0:
                lastId = R.id.hintEditText1;
                break;
            case R.id.hintEditText1:
                lastId = R.id.hintEditText2;
                break;
            case R.id.hintEditText2:
                lastId = R.id.hintEditText3;
                break;
            case R.id.hintEditText3:
                lastId = R.id.hintEditText4;
                break;
            case R.id.hintEditText4:
                lastId = R.id.hintEditText5;
                break;
            case R.id.hintEditText5:
                lastId = R.id.hintEditText6;
                break;
            case R.id.hintEditText6:
                lastId = R.id.hintEditText7;
                break;
            case R.id.hintEditText7:
                lastId = R.id.hintEditText8;
                break;
            case R.id.hintEditText8:
                lastId = R.id.hintEditText9;
                break;
            default:
                lastId = R.id.hintEditText0;
                break;
        }
        return lastId;
    }

    public OnFocusChangeListener externalFocusListener;
    /**
     * Installed on the inner edit. Gaining focus always floats the label, and losing focus
     * restores it only when the edit is empty, so a filled field keeps its label up. The external
     * listener runs afterwards, with the inner edit as v.
     */
    public OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            boolean isTextEmtpy = inputView.getText().toString().length() == 0;
            if(hasFocus)
                floatHint();
            else if(isTextEmtpy)
                restoreHint();
            if(externalFocusListener != null)
                externalFocusListener.onFocusChange(v, hasFocus);
        }
    };

    public TfTextView hintView;
    public TfEditText inputView;
    public View underlineView, spacerView;
    /**
     * Resting y of the label, equal to the edit's measured height. refreshPositions sets it and
     * restoreHint uses it.
     */
    public float hintOffset;

    public int underlineColor, hintColor;
    public int textColor, errorColor;
    public int activeColor;

    /**
     * True while the label is floated. floatHint and restoreHint check it so each animation runs
     * only on a real change, and the colour setters use it to choose activeColor or
     * underlineColor.
     */
    public boolean hasText;

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);


        int padding = DimensionUtils.dpToPx(5);
        int textVSpacing = DimensionUtils.dpToPx(3);

        setOrientation(LinearLayout.VERTICAL);

        setPadding(padding, padding, padding, padding);

        int defaultUnderlineColor = ColorUtils.getColor(context,R.color.gray_300);
        int defaultHintColor = ColorUtils.getColor(context, R.color.gray_600);
        int defaultTextColor = ColorUtils.getColor(context, R.color.black);
        int defaultErrorColor = ColorUtils.getColor(context, R.color.red);
        int defaultActiveColor = ColorUtils.getColor(context, R.color.colorAccent);

        if (attrs != null) {
            // Index 0 gives the active colour, 1 the error, 2 the hint, 3 the text and 4 the
            // underline colour. Any index the layout leaves unset keeps the resource colour chosen
            // above.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.tabAttrs, 0, 0);
            try {
                defaultUnderlineColor = a.getColor(4, defaultUnderlineColor);
                defaultHintColor = a.getColor(2, defaultHintColor);
                defaultTextColor = a.getColor(3, defaultTextColor);
                defaultErrorColor = a.getColor(1, defaultErrorColor);
                defaultActiveColor = a.getColor(0, defaultActiveColor);

            } finally {
                a.recycle();
            }
        }

        underlineColor = defaultUnderlineColor;
        hintColor = defaultHintColor;
        textColor = defaultTextColor;
        errorColor = defaultErrorColor;
        activeColor = defaultActiveColor;

        hasText = false;

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hintView = new TfTextView(context);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintView.setLayoutParams(hintParams);

        spacerView = new View(context);
        RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerView.setLayoutParams(spaceParams);
        spacerView.setBackgroundColor(0x00000000);

        if (attrs == null) {
            inputView = new TfEditText(context);
        } else {
            // The same attribute set goes to the inner edit, whose hint and text are then read
            // back below.
            inputView = new TfEditText(context, attrs);
        }

        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputView.setLayoutParams(inputParams);

        // Text already present starts the label floated: it is scaled to 0.8 here, and
        // refreshPositions places it at y 0 because it reads hasText.
        hasText = inputView.getText().toString().length() != 0;
        if (hasText) {
            hintView.setScaleX(0.8f);
            hintView.setScaleY(0.8f);
        }

        hintView.setTextColor(hintColor);

        hintView.setBackgroundResource(0);

        // With the pivot on the left edge, scaling shrinks the label toward its start. The
        // vertical pivot is set in refreshPositions.
        hintView.setPivotX(0);

        hintView.setSingleLine(true);

        inputView.setTextColor(textColor);
        inputView.setBackgroundResource(0);
        inputView.setPadding(0, 0, 0, textVSpacing);

        inputView.setSingleLine(true);
        inputView.setId(getNextId());
        inputView.setOnFocusChangeListener(focusChangeListener);
        inputView.setFocusableInTouchMode(true);

        // The label copies the edit's typeface, hint and pixel text size so that it looks like the
        // hint it replaces. The edit's own hint is then cleared so that only the label shows.
        hintView.setTypeface(inputView.getTypeface());
        hintView.setText(inputView.getHint());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputView.getTextSize());

        inputView.setHint(null);

        // Runs before the views are attached. refreshPositions measures with unspecified specs, so
        // it needs no parent.
        refreshPositions();

        // The children have no placement rules, so their y values place them. The spacer, at twice
        // the edit's height, gives the RelativeLayout its height.
        layout.addView(spacerView);
        layout.addView(hintView);
        layout.addView(inputView);

        addView(layout);

        underlineView = new View(context);
        LinearLayout.LayoutParams underlineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DimensionUtils.dpToPx(1));
        underlineView.setLayoutParams(underlineParams);
        underlineView.setBackgroundColor(hasText ? activeColor : underlineColor);

        addView(underlineView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void disableTextEditing() {

        inputView.setLongClickable(false);
        inputView.setFocusable(false);
        inputView.setClickable(false);
        inputView.setLongClickable(false);

        // On each touch the input type is briefly switched to TYPE_NULL while the event is passed
        // on. The old type is then restored and the edit made focusable again. Returning true
        // stops the edit's own onTouchEvent from running a second time.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int key = inputView.getInputType();
                inputView.setInputType(InputType.TYPE_NULL); //disable the keyboard entering
                inputView.onTouchEvent(event); //manually call this method

                //restore the editText and its properties
                inputView.setInputType(key);
                inputView.setFocusable(true);
                return true;
            }
        });

        android.view.ActionMode.Callback callback = new  android.view.ActionMode.Callback() {

            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            // Returning false makes Android abort the action mode, so the cut, copy and paste
            // toolbar never opens.
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(android.view.ActionMode mode,
                                               MenuItem item) {
                return false;
            }
        };


        inputView.setCustomSelectionActionModeCallback(callback);
    }

    public void restoreHint() {
        if (hasText) {

            // Moves the label back down to hintOffset at full size over 100ms and restores the
            // idle underline colour.
            hintView.animate().y(hintOffset).scaleX(1f).scaleY(1f).setDuration(100).start();
            underlineView.setBackgroundColor(underlineColor);

            hasText = false;
        }
    }

    public void floatHint() {
        if (!hasText) {
            // Lifts the label to y 0 at 0.8 scale over 100ms and paints the underline in the
            // active colour.
            hintView.animate().y(0).scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
            underlineView.setBackgroundColor(activeColor);
            hasText = true;
        }
    }

    /**
     * This method is final because the constructor calls it. Measuring with 0, 0 gives the edit's
     * natural height. Example: if the edit measures 60px, the edit sits at y 60 and the label at y
     * 60 (resting) or 0 (floated), with its vertical pivot at 60. The spacer becomes 120px, which
     * is room for the floated label's row plus the edit's row.
     */
    public final void refreshPositions() {
        inputView.measure(0, 0);
        int inputHeight = inputView.getMeasuredHeight();
        hintOffset = inputHeight;

        inputView.setY(inputHeight);
        hintView.setY(hasText ? 0 : inputHeight);
        hintView.setPivotY(inputHeight);

        spacerView.getLayoutParams().height = inputHeight * 2;
    }

    public EditText getInputView() {
        return inputView;
    }

    public String getText() {
        return inputView.getText().toString();
    }

    /**
     * The underline changes at once only while the label is floated. Otherwise the new colour
     * shows at the next floatHint.
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        underlineView.setBackgroundColor(hasText ? activeColor : underlineColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputView.setEnabled(enabled);
        underlineView.setEnabled(enabled);
        spacerView.setEnabled(enabled);
        hintView.setEnabled(enabled);

        // A disabled field always shows the idle underline colour, even with its label floated.
        underlineView.setBackgroundColor(enabled && hasText ? activeColor : underlineColor);
    }

    public void setError(boolean error) {
        // true paints the underline in errorColor and false paints it in activeColor, whatever
        // hasText is.
        underlineView.setBackgroundColor(error ? errorColor : activeColor);
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

    public void setHint(int resid) {
        hintView.setText(resid);
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
        hintView.setTextColor(hintColor);
    }

    public void setImeOptions(int imeOptions) {
        inputView.setImeOptions(imeOptions);
    }

    public void setInputType(int type) {
        inputView.setInputType(type);
    }

    @Override
    public void setNextFocusDownId(int resId) {
        inputView.setNextFocusDownId(resId);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        inputView.setOnEditorActionListener(l);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        externalFocusListener = l;
    }

    public void setText(int resId) {
        // Unlike setText(CharSequence), this leaves the label where it is. The label moves on the
        // next focus change.
        inputView.setText(resId);
    }

    /**
     * hasFocus() is true while the inner edit holds focus, so a focused field keeps its label up
     * even when cleared. Example: setText("abc") on an unfocused field floats the label and puts
     * the caret after position 3, while setText("") on it restores the label.
     */
    public void setText(CharSequence text) {
        inputView.setText(text);
        boolean isTextEmtpy = text == null || text.length() == 0;

        if(hasFocus() || !isTextEmtpy) {

            floatHint();

            if(!isTextEmtpy) {
                inputView.setSelection(inputView.getText().toString().length());
            }

        } else if (isTextEmtpy) {
            restoreHint();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        inputView.setTextColor(textColor);
    }

    /**
     * size uses TextView's default unit, scaled pixels, unlike the pixel size copied in the
     * constructor. refreshPositions then measures again so that the label and spacer follow the
     * new height.
     */
    public void setTextSize(float size) {
        inputView.setTextSize(size);
        hintView.setTextSize(size);
        refreshPositions();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        underlineView.setBackgroundColor(hasText ? activeColor : underlineColor);
    }
}
