/*
 * A row of single-character slots, built in code, where each slot is a FrameLayout wrapping a
 * vertical LinearLayout that holds a TfTextView above an underline View. Hardware keys
 * (onKeyDown), NumericKeyboard callbacks and clipboard paste all end up in setDigit, deleteLast or
 * setText, which move the shared currentIndex cursor past locked slots. One ObjectAnimator is
 * retargeted to pulse the underline at currentIndex while the widget has focus. After changes, the
 * text of the leading filled slots goes to an optional TextChangeListener.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.json.AttrIds;

import app.widget.NumericInputLongClickListener;

import pl.elnezo.tapon.mobile.R;

import app.util.ColorUtils;
import app.util.DimensionUtils;

/**
 * Widget for entering a fixed number of digits, each shown in its own slot above an underline.
 */
public class NumericInput extends LinearLayout implements NumericKeyboard.OnKeyClickListener {
    public static final int defaultValue = 0;

    /**
     * A single animator shared by all slots; setTargetToAnimFocus moves it to the underline under
     * the cursor instead of creating one per slot.
     */
    public ObjectAnimator focusAnimator;

    /**
     * Raw value from the attribute, added to inputWidth to give each slot container's width.
     */
    public int spacing;
    public int inputWidth;
    public int lineHeight;
    public int thickLineHeight;
    public int underlineColor;
    public int accentColor;
    public int errorColor;
    public boolean initialized;
    public boolean hasFocus;
    public boolean inputEnabled;
    /**
     * Cursor for the next slot to fill: -1 when there are no slots (or no unlocked slot behind the
     * cursor after deleteLast), childCount when every slot up to the end is filled or locked.
     */
    public int currentIndex;
    public int textColor;

    public char maskChar;

    /**
     * At most one paste menu is kept; showPasteMenu dismisses any previous one before creating
     * another.
     */
    public PopupMenu popupMenu;

    /**
     * Receives focus changes forwarded by internalFocusListener, because the
     * setOnFocusChangeListener override only stores it here.
     */
    public OnFocusChangeListener focusChangeListener;
    public TextChangeListener textChangeListener;

    public NumericInput (final Context context, final AttributeSet attrs) {
        super (context, attrs);

        // Attribute indices follow AttrIds.switchAttrs: 0 spacing, 1 slot count, 2 mask
        // character, 3 text color. The array must be recycled, hence the finally.
        final TypedArray a = context.getTheme ().obtainStyledAttributes (attrs, AttrIds.switchAttrs, 0, 0);

        final int dColor = ColorUtils.getColor (context, R.color.black);
        int numInputs;
        try {
            // With no attribute the widget gets 6 slots.
            numInputs = a.getInteger (1, 6);
            textColor = a.getColor (3, dColor);
            // The default of 20dp is converted to pixels first, so the default and an attribute
            // value are both in pixels.
            spacing = a.getInt (0, DimensionUtils.dpToPx (20));
            final String maskChar = a.getString (2);

            // A missing or empty attribute falls back to a bullet character; otherwise only the
            // first character of the string is used.
            this.maskChar = (TextUtils.isEmpty (maskChar) ? '\u2022' : maskChar.charAt (0));

        } finally {
            a.recycle ();
        }

        setOrientation (HORIZONTAL);
        setFocusable (true);
        setFocusableInTouchMode (true);
        setClickable (true);
        setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Calls super because this class's override only stores the listener and would never
        // install the internal one. Instance initializers run after the super constructor and
        // before this body continues, so internalFocusListener is already non-null here.
        super.setOnFocusChangeListener (internalFocusListener);

        accentColor = ColorUtils.getColor (context, R.color.colorAccent);
        errorColor = ColorUtils.getColor (context, R.color.red);
        lineHeight = DimensionUtils.dpToPx (1);
        thickLineHeight = DimensionUtils.dpToPx (2);
        inputWidth = DimensionUtils.dpToPx (24);
        underlineColor = accentColor;
        inputEnabled = true;
        initialized = true;
        // Starts at -1 so the first addInputSlot call moves it to 0.
        currentIndex = -1;
        hasFocus = false;

        // Created without a target; one is attached only when a focused slot needs pulsing. It
        // fades alpha 0 to 1 and back, 600 ms each way, forever.
        focusAnimator = ObjectAnimator.ofFloat (null, View.ALPHA, 0f, 1f);
        focusAnimator.setDuration (600);
        focusAnimator.setRepeatCount (ValueAnimator.INFINITE);
        focusAnimator.setRepeatMode (ObjectAnimator.REVERSE);
        focusAnimator.setInterpolator (new DecelerateInterpolator ());

        for (int i = 0; i < numInputs; i++) {
            addInputSlot (attrs);
        }

        // Long presses go to NumericInputLongClickListener, which is given this widget.
        setOnLongClickListener (new NumericInputLongClickListener (this));
    }

    private void setTargetToAnimFocus (
            final int animTarget
    ) {
        // Restores full alpha on the previous underline before retargeting, so a slot left
        // mid-pulse does not stay faded.
        final Object animatedTarget = focusAnimator.getTarget ();
        if (animatedTarget != null && animatedTarget instanceof View) {
            ((View) animatedTarget).setAlpha (1f);
        }

        // An index of -1 or childCount (the full state) falls into the else branch and stops the
        // pulse.
        if (animTarget >= 0 && animTarget < getChildCount ()) {
            if (hasFocus) {
                final View focused = getUnderlineView (animTarget);
                focusAnimator.setTarget (focused);

                // setTarget on a running animator switches what it animates, so it only needs
                // starting once.
                if (!focusAnimator.isRunning ()) {
                    focusAnimator.start ();
                }
            }
        } else {
            if (focusAnimator.isRunning ()) {
                focusAnimator.end ();

                // Alpha is forced back to 1 after end() so the last underline is left fully
                // visible.
                final Object oldTarget = focusAnimator.getTarget ();
                if (oldTarget != null && oldTarget instanceof View) {
                    ((View) oldTarget).setAlpha (1);
                }
            }

            focusAnimator.setTarget (null);
        }
    }

    public void clearAll () {
        // Snapshot used to notify the listener at most once, and only if the text actually
        // changed.
        final String before = getText ();
        for (int i = 0; i < getChildCount (); i++) {
            if (!isLocked (i)) {
                // Clears directly instead of through setDigitAt, which avoids one listener call
                // and one fade animation per slot.
                getTextView (i).setText (null);
                setLocked (i, false);
                setUnderlineHeight (i, lineHeight);
            }
        }
        // Restarts at the first unlocked slot.
        currentIndex = 0;
        // Locked slots keep their content and are skipped. With slots [locked, locked, free] the
        // cursor lands on 2; if every slot is locked it ends at childCount and the pulse stops.
        while (currentIndex < getChildCount () && isLocked (currentIndex)) {
            currentIndex++;
        }

        setTargetToAnimFocus (currentIndex);

        final String after = getText ();
        if (!before.equals (after) && textChangeListener != null) {
            textChangeListener.onTextChanged (getText ());
        }
    }

    public void deleteLast () {
        // Also covers currentIndex == childCount, so backspace on a full row clears the last
        // unlocked slot.
        if (currentIndex > 0 && currentIndex <= getChildCount ()) {
            int previousIndex = -1;
            // Searches backward for the nearest unlocked slot. With 4 slots, currentIndex 4 and
            // slot 3 locked, slot 2 is cleared and becomes the cursor. If no unlocked slot is
            // found, the cursor becomes -1 and setDigit ignores input until clearAll or setText
            // resets it.
            for (int i = currentIndex - 1; i >= 0; i--) {
                if (!isLocked (i)) {
                    previousIndex = i;
                    break;
                }
            }
            currentIndex = previousIndex;

            if (currentIndex >= 0) {
                setDigitAt (currentIndex, null);
                setUnderlineHeight (currentIndex, lineHeight);
            }
        }

        setTargetToAnimFocus (currentIndex);
    }

    public String getText () {
        final StringBuilder stringBuilder = new StringBuilder ();
        for (int i = 0; i < getChildCount (); i++) {
            // Reads the stored text, not the masked display, so masked slots still return their
            // real digits.
            final String newLetter = getTextView (i).getText ().toString ();
            // Stops at the first empty slot, so slots "1","2","","4" give "12".
            if (TextUtils.isEmpty (newLetter)) {
                break;
            }

            stringBuilder.append (newLetter);
        }
        return stringBuilder.toString ();
    }

    @Override
    public boolean onKeyDown (
            final int keyCode,
            final KeyEvent event
    ) {
        boolean handled = false;
        // Digits and delete are taken only while both the view and inputEnabled allow it; anything
        // not handled here goes to super.
        if (isEnabled () && inputEnabled) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    setDigit ('0');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_1:
                    setDigit ('1');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_2:
                    setDigit ('2');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_3:
                    setDigit ('3');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_4:
                    setDigit ('4');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_5:
                    setDigit ('5');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_6:
                    setDigit ('6');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_7:
                    setDigit ('7');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_8:
                    setDigit ('8');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_9:
                    setDigit ('9');
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DEL:
                    deleteLast ();
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_PASTE:
                    // Needs a plain paste key with no modifiers and non-empty clipboard text; id 1
                    // matches the paste menu item handled by handlePasteAction.
                    if (event.hasNoModifiers () && getFirstValidTextFromClipboard () != null) {
                        handled = handlePasteAction (1);
                    }
                    break;

                default:
                    break;
            }
        }

        if (handled) {
            return true;
        }

        return super.onKeyDown (keyCode, event);
    }

    public void setDigit (
            final Character value
    ) {
        // A null value or an out-of-range cursor (-1 or full) writes nothing, but the animation
        // target is still refreshed below.
        if (currentIndex >= 0 && currentIndex < getChildCount () && value != null) {
            setDigitAt (currentIndex, value);
            // The thick underline marks a filled slot; clearAll and deleteLast set it back to
            // lineHeight.
            setUnderlineHeight (currentIndex, thickLineHeight);

            int newIndex = currentIndex + 1;
            // Advances past locked slots. With 4 slots, cursor 1 and slot 2 locked, the digit goes
            // to slot 1 and the cursor moves to 3; reaching childCount means the row is full.
            while (newIndex < getChildCount ()) {
                if (!isLocked (newIndex)) {
                    break;
                }
                newIndex++;
            }
            currentIndex = newIndex;
        }

        setTargetToAnimFocus (currentIndex);
    }

    public void setError (
            final boolean hasError
    ) {
        // Goes through the shared underlineColor, so slots added later also use the error or
        // accent color.
        setUnderlineColorInAllViews (hasError ? errorColor : accentColor);
    }

    public void setNumberOfInputs (
            final int howMany
    ) {
        // The pulse is stopped before removeAllViews because its target underline is about to be
        // detached.
        setTargetToAnimFocus (-1);
        removeAllViews ();
        // Reset to -1 so the first new slot sets it to 0; with howMany 0 it stays -1.
        currentIndex = -1;
        for (int i = 0; i < howMany; i++) {
            addInputSlot (null);
        }
        setTargetToAnimFocus (currentIndex);
    }

    @Override
    public void setOnFocusChangeListener (
            final OnFocusChangeListener listener
    ) {
        // stored only; the internal focus listener forwards focus changes to it
        focusChangeListener = listener;
    }

    public void setOnTextChangeListener (
            final TextChangeListener listener
    ) {
        textChangeListener = listener;
    }

    public void setText (
            CharSequence newText
    ) {
        if (TextUtils.isEmpty (newText)) {
            clearAll ();
        } else {
            // Characters beyond the slot count are dropped; they are written as given, with no
            // digit filtering here.
            final int length = Math.min (newText.length (), getChildCount ());

            final boolean hadFocus = hasFocus;
            // Focus is dropped for the rewrite so the animator is not retargeted on every setDigit
            // call, then restored at the final cursor position.
            if (hadFocus) {
                setViewFocus (false);
            }

            clearAll ();
            for (int i = 0; i < length; i++) {
                // Each setDigit goes through setDigitAt, so the text listener fires once per
                // written character, in addition to any call from clearAll.
                setDigit (newText.charAt (i));
            }

            if (hadFocus) {
                setViewFocus (true);
            }
        }
    }

    public void setViewFocus (
            final boolean hasFocus
    ) {
        this.hasFocus = hasFocus;
        // Losing focus passes -1, which ends the pulse; gaining focus resumes it at the current
        // cursor.
        setTargetToAnimFocus (hasFocus ? currentIndex : -1);
    }

    @Override
    public void onKeyPressed () {
        // Any key press reported by the keyboard wipes all unlocked slots.
        clearAll ();
    }

    @Override
    public void onConfirm () {
    }

    @Override
    public void onDigit (
            final Character c
    ) {
        setDigit (c);
    }

    @Override
    public void onBackspace () {
        deleteLast ();
    }

    public final void addInputSlot (
            final AttributeSet attrs
    ) {
        // Only a -1 index is moved to 0, so an existing index is kept when slots are appended.
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        // wrapper
        final FrameLayout frameLayout = new FrameLayout (getContext ());

        // Slot width is inputWidth plus spacing, with 1dp margins on each side.
        final LayoutParams containerParams = new LayoutParams (inputWidth + spacing, LayoutParams.WRAP_CONTENT);
        containerParams.setMargins (DimensionUtils.dpToPx (1), 0, DimensionUtils.dpToPx (1), 0);
        frameLayout.setLayoutParams (containerParams);
        // A Boolean false tag marks the slot as unlocked; isLocked casts this tag, so every child
        // of this layout must carry a Boolean tag.
        frameLayout.setTag (false);

        final LinearLayout holder = new LinearLayout (getContext ());
        final FrameLayout.LayoutParams holderParams = new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        holderParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        holder.setLayoutParams (holderParams);
        holder.setOrientation (VERTICAL);
        holder.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The XML attributes are passed on, so a password input type declared there turns on the
        // masking below.
        final TextView textView = new TfTextView (getContext (), attrs);
        final LayoutParams textViewLayoutParams = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams (textViewLayoutParams);
        textView.setTextColor (textColor);
        if ((textView.getInputType () & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            textView.setTransformationMethod (new MaskTransformation (maskChar));
        }

        final View underline = new View (getContext ());
        // New slots start with a thin underline in the current underlineColor, including the error
        // color if one is set.
        underline.setLayoutParams (new LayoutParams (inputWidth, lineHeight));
        underline.setBackgroundColor (underlineColor);

        // Order matters: getTextView reads child 0 and getUnderlineView reads child 1 of this
        // holder.
        holder.addView (textView);
        holder.addView (underline);
        frameLayout.addView (holder);
        addView (frameLayout);
    }

    public final TfTextView getTextView (
            final int index
    ) {
        // Follows the nesting built by addInputSlot: slot FrameLayout, then holder LinearLayout,
        // then its first child.
        return (TfTextView) ((LinearLayout) ((FrameLayout) getChildAt (index)).getChildAt (0)).getChildAt (0);
    }

    public final View getUnderlineView (
            final int index
    ) {
        return ((LinearLayout) ((FrameLayout) getChildAt (index)).getChildAt (0)).getChildAt (1);
    }

    public final boolean isLocked (
            final int index
    ) {
        return (boolean) getChildAt (index).getTag ();
    }

    public final void setLocked (
            final int index,
            final boolean locked
    ) {
        getChildAt (index).setTag (locked);
        // INVISIBLE rather than GONE keeps the underline's space, so locked slots do not shift the
        // layout.
        getUnderlineView (index).setVisibility (locked ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setDigitAt (
            final int index,
            final Character value
    ) {
        final TextView textView = getTextView (index);

        ObjectAnimator anim;
        if (value != null) {
            // The listener is called after each write, so callers of setDigitAt get one
            // notification per slot change.
            textView.setText (value.toString ());

            if (textChangeListener != null) {
                textChangeListener.onTextChanged (getText ());
            }

            anim = ObjectAnimator.ofFloat (textView, View.ALPHA, 0f, 1f);
        } else {
            textView.setText (null);

            if (textChangeListener != null) {
                textChangeListener.onTextChanged (getText ());
            }

            // On clearing, the text is already empty, so this fade has nothing to show; the alpha
            // left at 0 is reset by the next write, which animates from 0 to 1.
            anim = ObjectAnimator.ofFloat (textView, View.ALPHA, 1f, 0f);
        }
        anim.setDuration (300);
        anim.start ();
    }

    public final void setUnderlineHeight (
            final int index,
            final int heightPx
    ) {
        // Changes the existing LayoutParams object in place; no setLayoutParams or requestLayout
        // call is made here.
        getUnderlineView (index).getLayoutParams ().height = heightPx;
    }

    private CharSequence getFirstValidTextFromClipboard () {
        final ClipboardManager clipboardManager = (ClipboardManager) getContext ().getSystemService (Context.CLIPBOARD_SERVICE);

        if (clipboardManager != null) {
            final ClipData clip = clipboardManager.getPrimaryClip ();
            if (clip != null) {
                // Returns the first item whose text, after coercion, is non-empty. Styled text is
                // turned into a plain String to drop its spans. Returns null if the service, the
                // clip or every item gives nothing.
                for (int i = 0; i < clip.getItemCount (); i++) {
                    final ClipData.Item item = clip.getItemAt (i);
                    final CharSequence clipboardText = item.coerceToText (getContext ());
                    if (clipboardText instanceof Spanned) {
                        final String rawString = clipboardText.toString ();
                        if (!TextUtils.isEmpty (rawString)) {
                            return rawString;
                        }
                    } else {
                        if (!TextUtils.isEmpty (clipboardText)) {
                            return clipboardText;
                        }
                    }
                }
            }
        }

        return null;
    }

    private void setUnderlineColorInAllViews (
            final int color
    ) {
        underlineColor = color;
        for (int i = 0; i < getChildCount (); i++) {
            getUnderlineView (i).setBackgroundColor (color);
        }
    }

    public final boolean handlePasteAction (
            final int id
    ) {
        // Only id 1, the paste menu item, is handled; other ids return false so menu handling can
        // go on.
        switch (id) {
            // paste menu item
            case 1:

                final CharSequence textFromClipboard = getFirstValidTextFromClipboard ();
                if (textFromClipboard != null) {
                    // Keeps digits only: "a1-2b3" becomes "123". Text with no digits becomes
                    // empty, and setText then clears every slot.
                    final String textWithDigitsOnly = textFromClipboard.toString ().replaceAll ("[^\\d]", "");
                    setText (textWithDigitsOnly);
                }
                // Returns true even when the clipboard turned out empty, so the event still counts
                // as consumed.
                return true;

            default:
                return false;
        }
    }

    public void showPasteMenu () {
        if (popupMenu != null) {
            popupMenu.dismiss ();
            popupMenu = null;
        }

        popupMenu = new PopupMenu (getContext (), NumericInput.this);

        // The paste item is added only when the clipboard has usable text; with no item the menu
        // is discarded unshown.
        final boolean hasTextInClipboard = getFirstValidTextFromClipboard () != null;
        if (hasTextInClipboard) {
            popupMenu.getMenu ().add (0, 1, 0, android.R.string.paste)
                    .setAlphabeticShortcut ('v').setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        popupMenu.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {
            @Override
            public boolean onMenuItemClick (
                    final MenuItem item
            ) {
                return handlePasteAction (item.getItemId ());
            }
        });

        popupMenu.setOnDismissListener (new PopupMenu.OnDismissListener () {
            @Override
            public void onDismiss (
                    final PopupMenu menu
            ) {
                // Clears the field on dismissal so the next showPasteMenu does not dismiss a menu
                // that is already gone.
                popupMenu = null;
            }
        });

        if (popupMenu.getMenu ().hasVisibleItems ()) {
            popupMenu.show ();
        } else {
            popupMenu = null;
        }
    }

    public OnFocusChangeListener internalFocusListener = new OnFocusChangeListener () {
        @Override
        public void onFocusChange (
                final View v,
                final boolean hasFocus
        ) {
            // Updates the pulse first, then forwards the change to any listener set through
            // setOnFocusChangeListener.
            setViewFocus (hasFocus);

            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange (v, hasFocus);
            }
        }
    };

    public interface TextChangeListener {
        void onTextChanged (String newText);
    }

    /**
     * Used only on slots whose input type is a password variation, and shows maskChar in place of
     * each character.
     */
    public class MaskTransformation extends PasswordTransformationMethod {
        public Character maskChar;

        public MaskTransformation (final Character maskChar) {
            this.maskChar = maskChar;
        }

        @Override
        public CharSequence getTransformation (
                final CharSequence source,
                final View view
        ) {
            return new MaskedText (source);
        }

        public class MaskedText implements CharSequence {
            public CharSequence text;

            public MaskedText (final CharSequence text) {
                this.text = text;
            }

            @Override
            public char charAt (final int index) {
                // Ignores the index: every position shows the mask character while length follows
                // the source.
                return MaskTransformation.this.maskChar;
            }

            @Override
            public int length () {
                return text.length ();
            }

            @Override
            public CharSequence subSequence (final int start, final int end) {
                // Keeps masking when the text is sliced for layout or drawing.
                return new MaskedText (text.subSequence (start, end));
            }
        }
    }
}
