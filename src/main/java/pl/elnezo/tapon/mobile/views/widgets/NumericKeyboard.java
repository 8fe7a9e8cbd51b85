package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import app.widget.PressRippleDrawable;
import app.widget.RippleTouchTarget;

import androidx.core.content.res.ResourcesCompat;

import pl.elnezo.tapon.mobile.MainActivity;
import app.json.KeyboardVisibilityListener;
import pl.elnezo.tapon.mobile.R;

import app.screens.AnimatorUtil;
import app.screens.BaseLocationFragment;

import app.util.ColorUtils;
import app.util.DimensionUtils;

/**
 * View widget which encapsulates a numeric keyboard layout containing
 * keys for digits 0-9, backspace and confirm.
 */
public class NumericKeyboard extends FrameLayout implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0x0000;

    /**
     * Callback interface for key click callbacks
     */
    public interface OnKeyClickListener {
        void onDigit(Character digit);
        void onBackspace();
        void onConfirm();
        /**
         * Called on the first key press after {@code clearAfterPress} was set.
         */
        void onKeyPressed();
    }

    /**
     * Listener for keyboard visibility changes
     */
    public interface OnKeyboardVisibilityChangeListener {
    }

    /**
     * Listener for key click operations
     */
    public OnKeyClickListener keyClickListener;

    /**
     * Listener for keyboard visibility operations
     */
    public OnKeyboardVisibilityChangeListener visibilityListener;

    /**
     * Ripple color for ripple effect
     */
    public int rippleColor;

    /**
     * Set if the next key press should first notify {@code onKeyPressed}
     */
    public boolean clearAfterPress;

    /**
     * Set while the keyboard is in its hiding animation
     */
    public boolean hiding;

    /**
     * Forced width of keyboard view
     */
    public int keyboardWidth;

    /**
     * The keyboard is made clickable so that touches landing between keys are consumed here and do
     * not reach views underneath. keyboardWidth starts at 280dp and is applied to the rows each
     * time a layout is added.
     */
    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setClickable(true);

        //Configure keyboard layout clip properties
        this.setClipChildren(false);
        this.setClipToPadding(false);

        //Configure keyboard appearance
        Resources resources = getResources();
        this.rippleColor = ResourcesCompat.getColor(resources, R.color.colorAccent, null);
        // Keeps the RGB of the resolved color and forces its alpha to 128, about 50% opacity. For
        // example, 0xFF3366CC becomes 0x803366CC.
        this.rippleColor = Color.argb(128, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        this.hiding = false;
        this.clearAfterPress = false;
        this.keyboardWidth = DimensionUtils.dpToPx(280);
    }

    /**
     * Repeats backspace while the backspace key is held
     */
    public Runnable repeatRunnable = new Runnable() {
        // Each run sends one backspace and reposts itself 100 ms later, so a held key deletes
        // about ten characters per second. The chain ends when backTouchListener removes it
        // on ACTION_UP or ACTION_CANCEL, or when setEnabled(false) removes it. Repeats bypass
        // onClick, so they neither check isEnabled()
        // nor consume clearAfterPress.
        @Override
        public void run() {
            if (keyClickListener != null) {
                keyClickListener.onBackspace();
            }

            //Schedules again same runnable to keep repeat sequence
            postDelayed(repeatRunnable, 100);
        }
    };

    /**
     * Triggers key ripple and haptic feedback for digit and confirm keys
     */
    public View.OnTouchListener digitTouchListener = new View.OnTouchListener() {
        // Returns false so that the key still runs its own click handling. Digits and confirm are
        // delivered by onClick, and this listener only adds feedback. On release, the offset array
        // passed to findRippleParent is thrown away, because only the parent lookup is needed.
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startKeyRipple(NumericKeyboard.this, v);
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (v instanceof RippleTouchTarget) {
                    RippleLinearLayout rippleParent = findRippleParent(v, new float[2]);
                    if (rippleParent != null) {
                        rippleParent.fadeOutRipple();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Triggers key ripple, haptic feedback and backspace repetition for the backspace key
     */
    public View.OnTouchListener backTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Starts repeating after 500 ms. A tap released sooner removes the callback before it
            // fires, so it deletes one character through onClick only. A long hold gets repeats
            // plus one more backspace from the click on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Starts additional backspace callback
                postDelayed(repeatRunnable, 500);
                startKeyRipple(NumericKeyboard.this, v);
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // This must run on both UP and CANCEL, or repeatRunnable keeps reposting itself
                // and deleting.
                removeCallbacks(repeatRunnable);
                if (v instanceof RippleTouchTarget) {
                    RippleLinearLayout rippleParent = findRippleParent(v, new float[2]);
                    if (rippleParent != null) {
                        rippleParent.fadeOutRipple();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Immediately starts ripple effect for keyboard key
     *
     * @param rootKeyboard Object instance
     * @param touchTarget  ripple touch target key
     */
    public static void startKeyRipple(NumericKeyboard rootKeyboard, View touchTarget) {
        // Starts the ripple at the key's center, not at the touch point, using the coordinates of
        // the nearest RippleLinearLayout ancestor. It does nothing when the target is not a
        // RippleTouchTarget, when no such ancestor exists, or when that ancestor has no drawable.
        if (touchTarget != null && touchTarget instanceof RippleTouchTarget) {
            RippleTouchTarget rippleTouchTarget = (RippleTouchTarget) touchTarget;

            float[] parentOffset = new float[]{0f, 0f};
            // The division is done in integers before the float conversion. A width of 75 gives
            // 37, not 37.5.
            float viewX = touchTarget.getWidth() / 2;
            float viewY = touchTarget.getHeight() / 2;

            RippleLinearLayout rippleParent = rootKeyboard.findRippleParent(touchTarget, parentOffset);
            if (rippleParent != null) {
                // Example: a 100x80 key at left 20, top 10, inside a row at left 0, top 160 of the
                // ripple layout. The offset is (20, 170) and the hotspot is (70, 210).
                float rippleX = viewX + parentOffset[0];
                float rippleY = viewY + parentOffset[1];
                PressRippleDrawable drawable = rippleParent.rippleDrawable;
                if (drawable != null) {
                    // Cancelling first lets a rapid second tap restart from radius 0 instead of
                    // continuing the previous ripple.
                    drawable.cancelAnimation();
                    drawable.centerX = rippleX;
                    drawable.centerY = rippleY;
                    drawable.invalidateSelf();

                    //Ripple radius grows from the key center, opacity follows after a short delay
                    ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(drawable, PressRippleDrawable.RADIUS, 0.0F, drawable.maxRadius);
                    radiusAnimator.setInterpolator(PressRippleDrawable.DECELERATE_INTERPOLATOR);
                    radiusAnimator.setDuration(drawable.maxDuration);
                    ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(drawable, PressRippleDrawable.RIPPLE_ALPHA, 1.0F);
                    AnimatorSet opacitySet = AnimatorUtil.withDuration(opacityAnimator, 50L);
                    opacitySet.playSequentially(opacityAnimator);
                    drawable.animatorSet = new AnimatorSet();
                    drawable.animatorSet.playTogether(radiusAnimator, opacitySet);
                    drawable.animatorSet.start();
                }
            }
        }
    }

    /**
     * Moves the ripple hotspot of the parent {@code RippleLinearLayout} to the
     * last touch position of the given key.
     *
     * @param view Clicked/touched view
     */
    private void setHotspotAnim(View view) {
        // Unlike startKeyRipple, this uses the key's last touch position and only moves the
        // hotspot without starting any animation.
        if (view != null && view instanceof RippleTouchTarget) {
            RippleTouchTarget rippleTouchTarget = (RippleTouchTarget) view;

            float[] parentOffset = new float[]{0f, 0f};
            float viewX = rippleTouchTarget.getLastX();
            float viewY = rippleTouchTarget.getLastY();

            RippleLinearLayout rippleParent = findRippleParent(view, parentOffset);

            if (rippleParent != null) {
                float rippleX = viewX + parentOffset[0];
                float rippleY = viewY + parentOffset[1];
                PressRippleDrawable drawable = rippleParent.rippleDrawable;
                if (drawable != null) {
                    drawable.centerX = rippleX;
                    drawable.centerY = rippleY;
                    drawable.invalidateSelf();
                }
            }
        }
    }

    /**
     * Convenience method for adding click listeners for ripple view
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // This runs for every added child. findViewById searches the whole subtree, so keys are
        // found whichever child holds them. Setting listeners again just replaces the previous
        // ones.
        super.addView(child, index, params);

        //Find required elements after layout is changed, add click listeners to add
        //digits or backspace
        if (getChildCount() > 0) {
            View key0 = findViewById(R.id.numericKeyboardKey0);
            if (key0 != null) {
                key0.setOnClickListener(this);
            }

            View key1 = findViewById(R.id.numericKeyboardKey1);
            if (key1 != null) {
                key1.setOnClickListener(this);
            }

            View key2 = findViewById(R.id.numericKeyboardKey2);
            if (key2 != null) {
                key2.setOnClickListener(this);
            }

            View key3 = findViewById(R.id.numericKeyboardKey3);
            if (key3 != null) {
                key3.setOnClickListener(this);
            }

            View key4 = findViewById(R.id.numericKeyboardKey4);
            if (key4 != null) {
                key4.setOnClickListener(this);
            }

            View key5 = findViewById(R.id.numericKeyboardKey5);
            if (key5 != null) {
                key5.setOnClickListener(this);
            }

            View key6 = findViewById(R.id.numericKeyboardKey6);
            if (key6 != null) {
                key6.setOnClickListener(this);
            }

            View key7 = findViewById(R.id.numericKeyboardKey7);
            if (key7 != null) {
                key7.setOnClickListener(this);
            }

            View key8 = findViewById(R.id.numericKeyboardKey8);
            if (key8 != null) {
                key8.setOnClickListener(this);
            }

            View key9 = findViewById(R.id.numericKeyboardKey9);
            if (key9 != null) {
                key9.setOnClickListener(this);
            }

            View keyBack = findViewById(R.id.numericKeyboardKeyBack);
            if (keyBack != null) {
                keyBack.setOnClickListener(this);
            }

            View keyConfirm = findViewById(R.id.numericKeyboardKeyConfirm);
            if (keyConfirm != null) {
                keyConfirm.setOnClickListener(this);
            }

            // The back key carries both listeners. The click listener sends a single backspace,
            // and this touch listener drives feedback and repetition.
            View keyBackspace = findViewById(R.id.numericKeyboardKeyBack);
            if (keyBackspace != null) {
                keyBackspace.setOnTouchListener(backTouchListener);
            }

            View key_0 = findViewById(R.id.numericKeyboardKey0);
            if (key_0 != null) {
                key_0.setOnTouchListener(digitTouchListener);
            }

            View key_1 = findViewById(R.id.numericKeyboardKey1);
            if (key_1 != null) {
                key_1.setOnTouchListener(digitTouchListener);
            }

            View key_2 = findViewById(R.id.numericKeyboardKey2);
            if (key_2 != null) {
                key_2.setOnTouchListener(digitTouchListener);
            }

            View key_3 = findViewById(R.id.numericKeyboardKey3);
            if (key_3 != null) {
                key_3.setOnTouchListener(digitTouchListener);
            }

            View key_4 = findViewById(R.id.numericKeyboardKey4);
            if (key_4 != null) {
                key_4.setOnTouchListener(digitTouchListener);
            }

            View key_5 = findViewById(R.id.numericKeyboardKey5);
            if (key_5 != null) {
                key_5.setOnTouchListener(digitTouchListener);
            }

            View key_6 = findViewById(R.id.numericKeyboardKey6);
            if (key_6 != null) {
                key_6.setOnTouchListener(digitTouchListener);
            }

            View key_7 = findViewById(R.id.numericKeyboardKey7);
            if (key_7 != null) {
                key_7.setOnTouchListener(digitTouchListener);
            }

            View key_8 = findViewById(R.id.numericKeyboardKey8);
            if (key_8 != null) {
                key_8.setOnTouchListener(digitTouchListener);
            }

            View key_9 = findViewById(R.id.numericKeyboardKey9);
            if (key_9 != null) {
                key_9.setOnTouchListener(digitTouchListener);
            }

            View key_Confirm = findViewById(R.id.numericKeyboardKeyConfirm);
            if (key_Confirm != null) {
                key_Confirm.setOnTouchListener(digitTouchListener);
            }

            // Re-applied because the rows of a newly added layout keep their own width until
            // overwritten.
            setKeyboardWidth(this.keyboardWidth);
            // Ripples on individual keys are switched off, and the root layout's own ripple is
            // disabled too. Visible feedback comes from the parent drawable that startKeyRipple
            // animates.
            setKeysRippleEnabled(false);
            if (getChildAt(0) instanceof RippleLinearLayout) {
                RippleLinearLayout rootLayout = (RippleLinearLayout) getChildAt(0);    //Default ripple color
                int dull_cyan = ColorUtils.getColor(getContext(), R.color.dull_cyan);
                rootLayout.setRippleEnabled(false);
                rootLayout.setRippleColor(dull_cyan);
                rootLayout.setRippleAlpha(40);
                rootLayout.setRippleBackgroundAlpha(0);
                rootLayout.setRippleDuration(3000);
            }
        }
    }

    /**
     * Sets enabled property for keyboard digit keys
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Child views do not inherit the parent's enabled state, so each key is disabled
        // explicitly. A disabled key also stops calling its touch listener, so no new ripple,
        // haptic or repeat starts.
        super.setEnabled(enabled);
        if (!enabled) {
            removeCallbacks(repeatRunnable);
        }

        View key0 = findViewById(R.id.numericKeyboardKey0);
        if (key0 != null) {
            key0.setEnabled(enabled);
        }

        View key1 = findViewById(R.id.numericKeyboardKey1);
        if (key1 != null) {
            key1.setEnabled(enabled);
        }

        View key2 = findViewById(R.id.numericKeyboardKey2);
        if (key2 != null) {
            key2.setEnabled(enabled);
        }

        View key3 = findViewById(R.id.numericKeyboardKey3);
        if (key3 != null) {
            key3.setEnabled(enabled);
        }

        View key4 = findViewById(R.id.numericKeyboardKey4);
        if (key4 != null) {
            key4.setEnabled(enabled);
        }

        View key5 = findViewById(R.id.numericKeyboardKey5);
        if (key5 != null) {
            key5.setEnabled(enabled);
        }

        View key6 = findViewById(R.id.numericKeyboardKey6);
        if (key6 != null) {
            key6.setEnabled(enabled);
        }

        View key7 = findViewById(R.id.numericKeyboardKey7);
        if (key7 != null) {
            key7.setEnabled(enabled);
        }

        View key8 = findViewById(R.id.numericKeyboardKey8);
        if (key8 != null) {
            key8.setEnabled(enabled);
        }

        View key9 = findViewById(R.id.numericKeyboardKey9);
        if (key9 != null) {
            key9.setEnabled(enabled);
        }

        View keyBack = findViewById(R.id.numericKeyboardKeyBack);
        if (keyBack != null) {
            keyBack.setEnabled(enabled);
        }

        View keyConfirm = findViewById(R.id.numericKeyboardKeyConfirm);
        if (keyConfirm != null) {
            keyConfirm.setEnabled(enabled);
        }
    }

    /**
     * Returns parent of ripple view from touch event view, accumulating
     * the offset of the touch view within it
     */
    public final RippleLinearLayout findRippleParent(View touchTarget, float[] offset) {
        // Walks up from touchTarget, adding the left/top of the target and of every ancestor below
        // the RippleLinearLayout. The result is the target's origin in that layout's coordinates.
        // The values are added to offset, not assigned, so callers must pass zeros. touchTarget
        // itself is never returned, since the type check happens after stepping to the parent.
        // Returns null when no ancestor matches.
        View current = touchTarget;

        do {
            if (current != null) {
                offset[0] += current.getLeft();
                offset[1] += current.getTop();
                Object parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }

            if (current instanceof RippleLinearLayout) {
                return (RippleLinearLayout) current;
            }
        } while (current != null);

        return null;
    }

    /**
     * Hides the keyboard with a slide-down animation and notifies the
     * visibility listener when done
     */
    public void hide() {
        // Keys are disabled before sliding so no input is taken while hiding. The view moves down
        // by its own height and is set GONE only when the animation ends. visibilityListener must
        // be a KeyboardVisibilityListener, or the cast throws ClassCastException. The
        // fragment is notified only when it is active and has a content view.
        setEnabled(false);
        hiding = true;
        animate().translationY(getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                hiding = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                hiding = false;
                setVisibility(GONE);
                if (visibilityListener != null) {
                    KeyboardVisibilityListener listener = (KeyboardVisibilityListener) visibilityListener;
                    MainActivity activity = listener.activity;
                    activity.setDrawerEnabled(false);
                    BaseLocationFragment fragment = activity.currentWindow;
                    if (fragment != null && fragment.getView() != null && fragment.viewCreated) {
                        // setDrawerEnabled(true) follows the earlier setDrawerEnabled(false) only when the
                        // window allows the drawer.
                        if (fragment.layoutFlags.showLogo) {
                            activity.setDrawerEnabled(true);
                        }
                        activity.currentWindow.onKeyboardHidden(true);
                    }
                }
            }
        }).start();
    }

    /**
     * Set enabled state for given ripple view
     *
     * @param view    which is {@code RippleTouchTarget} instance
     * @param enabled enabled state
     */
    public final void setViewRippleEnabled(View view, boolean enabled) {
        if (view != null && view instanceof RippleTouchTarget) {
            ((RippleTouchTarget) view).setRippleEnabled(enabled);
        }
    }

    /**
     * Sets enabled state for keys
     */
    public void setKeysRippleEnabled(boolean enabled) {
        View key0 = findViewById(R.id.numericKeyboardKey0);
        setViewRippleEnabled(key0, enabled);

        View key1 = findViewById(R.id.numericKeyboardKey1);
        setViewRippleEnabled(key1, enabled);

        View key2 = findViewById(R.id.numericKeyboardKey2);
        setViewRippleEnabled(key2, enabled);

        View key3 = findViewById(R.id.numericKeyboardKey3);
        setViewRippleEnabled(key3, enabled);

        View key4 = findViewById(R.id.numericKeyboardKey4);
        setViewRippleEnabled(key4, enabled);

        View key5 = findViewById(R.id.numericKeyboardKey5);
        setViewRippleEnabled(key5, enabled);

        View key6 = findViewById(R.id.numericKeyboardKey6);
        setViewRippleEnabled(key6, enabled);

        View key7 = findViewById(R.id.numericKeyboardKey7);
        setViewRippleEnabled(key7, enabled);

        View key8 = findViewById(R.id.numericKeyboardKey8);
        setViewRippleEnabled(key8, enabled);

        View key9 = findViewById(R.id.numericKeyboardKey9);
        setViewRippleEnabled(key9, enabled);

        View keyBack = findViewById(R.id.numericKeyboardKeyBack);
        setViewRippleEnabled(keyBack, enabled);

        View keyConfirm = findViewById(R.id.numericKeyboardKeyConfirm);
        setViewRippleEnabled(keyConfirm, enabled);
    }

    /**
     * Controls visibility of confirm key
     *
     * @param visibility visible if {@code true} or {@code View.INVISIBLE} if {@code false}
     */
    public void setConfirmVisible(boolean visibility) {
        // INVISIBLE, not GONE, so the confirm key keeps its space and the other keys do not shift.
        View keyConfirm = findViewById(R.id.numericKeyboardKeyConfirm);
        if (keyConfirm != null) {
            keyConfirm.setVisibility(visibility ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shows the keyboard with a slide-up animation and optionally hides the
     * soft input of the given {@code inputView}
     *
     * @param inputView input view, the soft input is hidden from it
     */
    public void show(View inputView) {
        // Made visible and enabled before the slide, so keys accept input while it animates. The
        // fragment callback waits for the animation, and the same listener-type rule as hide()
        // applies.
        setVisibility(VISIBLE);
        setEnabled(true);
        animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (visibilityListener != null) {
                    KeyboardVisibilityListener listener = (KeyboardVisibilityListener) visibilityListener;
                    MainActivity activity = listener.activity;
                    activity.setDrawerEnabled(false);
                    BaseLocationFragment fragment = activity.currentWindow;
                    if (fragment != null && fragment.getView() != null && fragment.viewCreated) {
                        fragment.onKeyboardShown(true);
                    }
                }
            }
        }).start();

        // The soft input is hidden immediately, not after the animation. Nothing is hidden when
        // inputView is null.
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Handles click events from user on keyboard
     */
    @Override
    public void onClick(View v) {
        // Ignored while disabled, for example during hide().
        if (!isEnabled())
            return;

        // Consumed by the first click of any key, including backspace and confirm, even when no
        // listener is set. onKeyPressed fires before the key's own callback, so a listener can
        // clear the input and then receive the digit.
        if (clearAfterPress) {
            clearAfterPress = false;
            if (keyClickListener != null) {
                keyClickListener.onKeyPressed();
            }
        }

        switch (v.getId()) {
            case R.id.numericKeyboardKey0:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('0');
                }
                break;
            case R.id.numericKeyboardKey1:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('1');
                }
                break;
            case R.id.numericKeyboardKey2:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('2');
                }
                break;
            case R.id.numericKeyboardKey3:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('3');
                }
                break;
            case R.id.numericKeyboardKey4:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('4');
                }
                break;
            case R.id.numericKeyboardKey5:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('5');
                }
                break;
            case R.id.numericKeyboardKey6:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('6');
                }
                break;
            case R.id.numericKeyboardKey7:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('7');
                }
                break;
            case R.id.numericKeyboardKey8:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('8');
                }
                break;
            case R.id.numericKeyboardKey9:
                if (keyClickListener != null) {
                    keyClickListener.onDigit('9');
                }
                break;
            case R.id.numericKeyboardKeyBack:
                if (keyClickListener != null) {
                    keyClickListener.onBackspace();
                }
                break;
            case R.id.numericKeyboardKeyConfirm:
                if (keyClickListener != null) {
                    keyClickListener.onConfirm();
                }
                break;
        }
    }

    /**
     * Sets flag to notify {@code onKeyPressed} at first keypress from user
     *
     * @param clearAfterPress Boolean
     */
    public void setClearAfterPress(boolean clearAfterPress) {
        this.clearAfterPress = clearAfterPress;
    }

    /**
     * Convenience method to create new keyboard view for keyboard layout id
     *
     * @param layoutResId Layout id to be used
     */
    public void setKeyboardLayout(int layoutResId) {
        // Inflated with this view as parent but not attached, so matching LayoutParams are
        // generated. The View overload then replaces any current child, and addView wires the
        // keys.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View keyboardLayout = inflater.inflate(layoutResId, this, false);
        setKeyboardLayout(keyboardLayout);
    }

    /**
     * Replaces current keyboard view by new keyboard layout
     *
     * @param layout Instance of view for new keyboard
     */
    public void setKeyboardLayout(View layout) {
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }

        // A null layout only clears the keyboard.
        if (layout != null) {
            this.addView(layout);
        }
    }

    /**
     * Sets keyboard width on visible keyboard view
     *
     * @param width new keyboard width
     */
    public void setKeyboardWidth(int width) {
        // The width is stored even with no layout present, and addView applies it later. It is set
        // on each direct child of the first child, which are the rows, not on the keyboard itself.
        // Zero or a negative value means WRAP_CONTENT.
        this.keyboardWidth = width;

        //Set visible keyboard view width
        int keyboardWidth = this.keyboardWidth > 0 ? this.keyboardWidth
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        View currentKeyboard = getChildAt(0);
        if (currentKeyboard instanceof ViewGroup) {
            ViewGroup keyboardView = (ViewGroup) currentKeyboard;
            for (int i = 0; i < keyboardView.getChildCount(); i++) {
                View tableRowView = keyboardView.getChildAt(i);
                tableRowView.getLayoutParams().width = keyboardWidth;
            }
            keyboardView.requestLayout();
        }
    }

    /**
     * Accessor for key click callback listener
     */
    public void setOnKeyClickListener(OnKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    /**
     * Accessor for visibility property callback listener
     */
    public void setOnKeyboardVisibilityChange(OnKeyboardVisibilityChangeListener visibilityChange) {
        // For show() and hide(), this must be a KeyboardVisibilityListener.
        this.visibilityListener = visibilityChange;
    }
}
