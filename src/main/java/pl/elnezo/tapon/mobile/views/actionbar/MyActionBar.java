/*
 * Builds and drives a custom action bar: a vertical LinearLayout holding a white container whose
 * first row is inflated from action_bar_title_layout, followed by a thin shadow view. The first
 * row has a left button drawn by a HamburgerDrawable, a title, and a right container with messages
 * and menu buttons. The bar slides in and out by animating its Y, and the overridden setY reports
 * every position change, each animation frame included, to the registered ScrollListeners.
 * Background color and alpha go through Property objects so ObjectAnimator can tween them, and the
 * shadow's opacity is derived from the background alpha. Title margins are recomputed from the
 * widths of the left button and right container on each measure pass, with a translation that
 * keeps the title from jumping, while the menu button opens a PopupMenu whose items and clicks are
 * routed to the current window of the activity behind the MenuDispatcher.
 */
package pl.elnezo.tapon.mobile.views.actionbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

import app.model.ActionBarConfig;
import app.math.MathUtils;
import app.util.ColorEvaluators;
import app.util.DimensionUtils;
import app.widget.BounceDotsDrawable;
import app.widget.FontLoader;
import app.widget.HamburgerDrawable;
import app.widget.CountProgressDrawable;
import app.widget.OffsetAssignOnEndListener;
import app.widget.CountAssignOnEndListener;
import app.widget.PressCircleDrawable;
import app.widget.ResetOnEndListener;
import app.widget.ResizeAnimation;

import java.util.ArrayList;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

/**
 * Children in order are actionBarContainer, then shadowView. Inside the container, index 0 holds
 * firstRow, which the row methods never remove; every child after it is an extra row that
 * removeExtraRows and resetRows may drop.
 */
public class MyActionBar extends LinearLayout {

    /**
     * When non-null it must be a MainActivity.ActionBarMenuDispatcher, because menuClickListener
     * casts it to that type to reach its activity. While it is null the popup gets no items and so
     * is never shown.
     */
    public MenuDispatcher menuDispatcher;
    /**
     * Non-null only while a popup is open; menuClickListener returns early while it is set, and
     * the dismiss listener or an empty menu resets it to null.
     */
    public PopupMenu popupMenu;

    /**
     * Plays a fade-out, a bounds change and a fade-in at the same time over 200 ms; with the
     * private constructor, instances come only from inside MyActionBar, and the shown code makes
     * just the shared one below.
     */
    public static class ActionBarTransition extends TransitionSet {
        private ActionBarTransition() {
            setOrdering(ORDERING_TOGETHER);
            setDuration(200);
            addTransition(new Fade(Fade.OUT));
            addTransition(new ChangeBounds());
            addTransition(new Fade(Fade.IN));
        }
    }

    /**
     * Saved state that carries only the bar's Y on top of the superclass state. The float is
     * written after super.writeToParcel and read after super(parcel), and these two orders must
     * stay matched or Y would be read from the wrong bytes.
     */
    public static class ActionBarState extends BaseSavedState {
        public float y;

        /**
         * Required by Parcelable so the framework can rebuild an ActionBarState from a parcel or
         * allocate arrays of it.
         */
        public static final Creator<ActionBarState> CREATOR = new Creator<ActionBarState>() {
            @Override
            public ActionBarState createFromParcel(Parcel parcel) {
                return new ActionBarState(parcel);
            }

            @Override
            public ActionBarState[] newArray(int size) {
                return new ActionBarState[size];
            }
        };

        private ActionBarState(Parcel parcel) {
            super(parcel);
            y = parcel.readFloat();
        }

        public ActionBarState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(y);
        }
    }

    static {
        new OvershootInterpolator(1.0F);
    }

    public static final ActionBarTransition transition = new ActionBarTransition();

    /**
     * onYChanged gets the old and new Y from setY before the move is applied; onOffsetChanged gets
     * the bar's height from notifyScroll while extra rows are being removed.
     */
    public interface ScrollListener {
        void onOffsetChanged(float heightOffset);
        void onYChanged(float oldY, float newY);
    }

    /**
     * Declares no methods; the menu code reaches the activity by casting to
     * MainActivity.ActionBarMenuDispatcher instead.
     */
    public interface MenuDispatcher {

    }

    /**
     * Each value maps to a fixed backDrawable mode in every switch below: NONE to 1, BACK to 2,
     * MENU to 3, CANCEL to 4. Only NONE disables the left button, and only when set as the base
     * action.
     */
    public enum LeftButtonAction {
        NONE,
        CANCEL,
        MENU,
        BACK
    }

    /**
     * Height of the first row without the shadow: with an actionbar_height of 56 dp and the 4 dp
     * shadow it is 52 dp. It sizes the row, the square left button and the title, and is the
     * measure size used in updateTitleOffset.
     */
    public int contentHeight;

    /**
     * Assigned once in the static block below. The constructor and createIconView subtract it
     * from the bar height.
     */
    public static final int shadowHeight;
    /**
     * A strip shadowHeight tall below the container; setBackgroundAlpha keeps its opacity tied to
     * the background alpha.
     */
    public View shadowView;
    public int menuButtonColor;
    /**
     * Translation applied to the title to make up for margin changes; each updateTitleOffset call
     * adds the old left margin minus the new one, and the value returns to 0 when that call
     * animates or is forced.
     */
    public int titleOffsetX;

    /**
     * Cached for the getter that backgroundColorProperty reads, so a color animation starts from
     * the last value set here.
     */
    public int backgroundColor;
    /**
     * Range 0 to 255; it starts at 0, and setBackgroundColor reapplies it after each color change.
     */
    public int backgroundAlpha;

    /**
     * True while the Y animation from show runs; the end listener clears it, and cancelling the
     * animator also reaches that listener.
     */
    public boolean expanding;
    /**
     * Shared by show and hide, so starting either one cancels whichever Y animation is running.
     */
    public ObjectAnimator yAnimator;
    public boolean collapsing;

    /**
     * Non-null while the title slides back into place; updateTitleOffset ignores unforced calls
     * during that time.
     */
    public ObjectAnimator titleAnimator;
    /**
     * Kept so a new background alpha animation cancels the previous one rather than running
     * alongside it.
     */
    public ObjectAnimator alphaAnimator;
    /**
     * Kept so a new background color animation cancels the previous one rather than running
     * alongside it.
     */
    public ObjectAnimator colorAnimator;

    /**
     * Holds firstRow at index 0 and any extra rows after it, and carries the bar's background
     * color and alpha.
     */
    public LinearLayout actionBarContainer;
    public RelativeLayout firstRow;
    public LinearLayout rightContainer;
    public LinearLayout rightInnerContainer;
    public ImageView leftButton;
    public TextView titleView;
    public ImageView messagesButton;
    public ImageView menuButton;
    /**
     * backDrawable draws the left button icon in the mode that follows LeftButtonAction,
     * messagesDrawable draws the messages count and menuDrawable draws the menu icon.
     */
    public HamburgerDrawable backDrawable;
    public CountProgressDrawable messagesDrawable;
    public BounceDotsDrawable menuDrawable;

    /**
     * Icon state shown on the left button; the setLeftButtonAction methods change only this field
     * and the icon.
     */
    public LeftButtonAction leftButtonAction = LeftButtonAction.NONE;
    /**
     * Set only by the setBaseLeftButtonAction methods, which also update leftButtonAction and the
     * button's enabled state; updateTitleOffset reserves the left button's width for the title
     * only when this is not NONE.
     */
    public LeftButtonAction baseLeftButtonAction = LeftButtonAction.NONE;

    /**
     * Lets ObjectAnimator read and write the background alpha as an int through getBackgroundAlpha
     * and setBackgroundAlpha.
     */
    public Property<MyActionBar, Integer> backgroundAlphaProperty = new Property<MyActionBar, Integer>(Integer.class, "backgroundAlpha") {
        @Override
        public Integer get(MyActionBar object) {
            return object.getBackgroundAlpha();
        }

        @Override
        public void set(MyActionBar object, Integer value) {
            object.setBackgroundAlpha(value);
        }
    };

    /**
     * Routes color animation through the overridden setBackgroundColor, so the container gets each
     * color step and the stored alpha is kept.
     */
    public Property<MyActionBar, Integer> backgroundColorProperty = new Property<MyActionBar, Integer>(Integer.class, "backgroundColor") {
        @Override
        public Integer get(MyActionBar object) {
            return object.getBackgroundColor();
        }

        @Override
        public void set(MyActionBar object, Integer value) {
            object.setBackgroundColor(value);
        }
    };

    /**
     * Maps an int from 0 to 255 onto the alpha of rightInnerContainer through the private getter
     * and setter; fadeInRightAlpha animates it.
     */
    public Property<MyActionBar, Integer> rightAlphaProperty = new Property<MyActionBar, Integer>(Integer.class, "rightAlpha") {
        @Override
        public Integer get(MyActionBar object) {
            return object.getRightAlpha();
        }

        @Override
        public void set(MyActionBar object, Integer value) {
            object.setRightAlpha(value);
        }
    };

    /**
     * Along with hasRowAnimation and rowAnimation, true while removeExtraRows is shrinking the
     * bar; the resize end listener clears all three.
     */
    public boolean transitioning;
    public boolean transitionPending;
    public boolean hasRowAnimation;
    /**
     * Height in pixels that extra rows add to the bar; removeExtraRows subtracts it from the
     * current height and resets it to 0.
     */
    public int heightOffset;
    public ResizeAnimation rowAnimation;

    static {
        shadowHeight = DimensionUtils.dpToPx(4);
    }

    /**
     * Notified by setY and notifyScroll in list order; while it is null, no listener is called.
     */
    public ArrayList<ScrollListener> scrollListeners;
    /**
     * Extra child placed in firstRow by setTransitionView, which removes the previous one first.
     */
    public View transitionView;

    /**
     * Builds the view tree in code. Instance fields declared with initializers, such as
     * menuClickListener and the Property objects, are already set when this body runs, so they can
     * be used here.
     */
    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.START);
        // Clears the bar's own background so only actionBarContainer paints a color, which lets
        // the background alpha make the row see-through while the shadow view stays separate.
        setBackgroundResource(0);
        transitionPending = false;
        transitioning = false;
        hasRowAnimation = false;
        heightOffset = 0;
        rowAnimation = null;

        contentHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height) - shadowHeight;

        // 24 dp is the icon size for both count and back drawables: messagesDrawable takes it as a
        // fixed size, and backDrawable is scaled to 70 percent of it below.
        int backDrawableSize = DimensionUtils.dpToPx(24);

        messagesDrawable = new CountProgressDrawable();
        messagesDrawable.fixedSize = backDrawableSize;
        // The medium Roboto face from the app's assets is used for the count text, and
        // invalidateSelf redraws with it.
        Typeface typeface = FontLoader.loadFont(context.getAssets(), "roboto-medium.ttf");
        messagesDrawable.textPaint.setTypeface(typeface);
        messagesDrawable.invalidateSelf();

        backDrawable = new HamburgerDrawable();

        {
            int size = backDrawableSize;
            double scale = 0.7D;
            // Rounded up: if backDrawableSize is 72 px, 72 × 0.7 = 50.4 and configuredSize becomes
            // 51.
            backDrawable.configuredSize = (int) Math.ceil((double) size * scale);
            if (backDrawable.animateOnResize) {
                backDrawable.onBoundsChange(backDrawable.getBounds());
            }
            backDrawable.invalidateSelf();
            // The size is recalculated only while animateOnResize is on, which is then turned off for
            // this drawable, so the stroke width set below stays.
            backDrawable.animateOnResize = false;
            backDrawable.setLineStrokeWidth(DimensionUtils.dpToPx(2));
        }

        menuDrawable = new BounceDotsDrawable();

        actionBarContainer = new LinearLayout(context);
        actionBarContainer.setOrientation(VERTICAL);
        // Starts opaque white; setBackgroundColor replaces this color and setBackgroundAlpha
        // changes its alpha.
        actionBarContainer.setBackgroundColor(Color.WHITE);

        {
            shadowView = new View(context);
            shadowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, shadowHeight));
            shadowView.setBackgroundResource(R.drawable.elevation_3_top);
        }

        int totalHeight = contentHeight;
        // Inflated against actionBarContainer without attaching, so firstRow gets layout params
        // for that parent and the getLayoutParams calls below return params before addView.
        firstRow = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.action_bar_title_layout, actionBarContainer, false);
        rightContainer = (LinearLayout) firstRow.findViewById(R.id.actionBarRightContainer);
        rightInnerContainer = (LinearLayout) firstRow.findViewById(R.id.actionBarRightInnerContainer);
        leftButton = (ImageView) firstRow.findViewById(R.id.actionBarActionButton);
        messagesButton = (ImageView) firstRow.findViewById(R.id.actionBarMessagesButton);
        menuButton = (ImageView) firstRow.findViewById(R.id.actionBarMenuButton);
        titleView = (TextView) firstRow.findViewById(R.id.actionBarTitleView);

        {
            // Every part of the row takes contentHeight, and the left button is made square at
            // that size.
            firstRow.getLayoutParams().height = totalHeight;
            rightContainer.getLayoutParams().height = totalHeight;
            rightInnerContainer.getLayoutParams().height = totalHeight;
            leftButton.getLayoutParams().width = totalHeight;
            leftButton.getLayoutParams().height = totalHeight;
            ViewCompat.setBackground(leftButton, new PressCircleDrawable(0x22FFFFFF, true));
            leftButton.setImageDrawable(backDrawable);

            messagesButton.getLayoutParams().height = totalHeight;
            ViewCompat.setBackground(messagesButton, new PressCircleDrawable(0x22FFFFFF, true));
            messagesButton.setImageDrawable(messagesDrawable);
            // The messages and menu buttons start hidden; showMessagesButton and showMenuButton
            // reveal them.
            messagesButton.setVisibility(GONE);

            menuButton.getLayoutParams().height = totalHeight;
            ViewCompat.setBackground(menuButton, new PressCircleDrawable(0x22FFFFFF, true));
            menuButton.setImageDrawable(menuDrawable);
            menuButton.setOnClickListener(menuClickListener);
            menuButton.setVisibility(GONE);

            titleView.getLayoutParams().height = totalHeight;
            titleView.setGravity(Gravity.CENTER);
        }

        actionBarContainer.addView(firstRow);
        // The container is added before the shadow so the vertical layout puts the shadow under
        // the row.
        addView(actionBarContainer);
        addView(shadowView);
        if (!isInEditMode()) {
            // Starts fully above its parent, at minus the whole actionbar_height, row plus shadow.
            // Layout previews skip this so the bar stays visible. No ScrollListener hears this
            // move, since scrollListeners is still null here.
            setY(-(contentHeight + shadowHeight));
        }
        // Forced so the title margins are set and any translation is cleared before the first
        // layout.
        updateTitleOffset(false, true);
    }

    /**
     * Builds a tinted icon button 48 dp wide and as tall as contentHeight. The 12 dp padding on
     * each side leaves a 24 dp wide area for the icon, the same size as the bar's own icons, and
     * SRC_IN tinting paints every opaque pixel of the icon in the given color.
     */
    public static ImageView createIconView(Context context, int iconRes, int color) {
        int width = DimensionUtils.dpToPx(48);
        int padding = DimensionUtils.dpToPx(12);
        int height = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - shadowHeight;
        ImageView view = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, 0, 0);
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(params);
        view.setImageResource(iconRes);
        view.setBackground(new PressCircleDrawable(0x22FFFFFF, true));
        return view;
    }

    /**
     * Moves the bar up until its whole measured height, shadow included, sits above Y 0. Any
     * running show or hide animation is cancelled first so the two do not fight over Y.
     */
    public void hide(boolean animated) {
        if (yAnimator != null) {
            yAnimator.cancel();
            yAnimator = null;
        }
        // getCurrentHeight subtracts the shadow, so adding it back gives the full measured height:
        // a 168 px bar with a 12 px shadow gives 156 + 12 = 168 and a target Y of -168. The call
        // also remeasures the bar at screen width.
        int hiddenHeight = getCurrentHeight() + shadowHeight;
        if (animated) {
            // No animation starts when the bar is already at or above the target, so collapsing
            // stays false in that case.
            if (getY() > -hiddenHeight) {
                yAnimator = ObjectAnimator.ofFloat(this, View.Y, -hiddenHeight);
                yAnimator.setDuration(200);
                yAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        yAnimator = null;
                        collapsing = false;
                    }
                });
                collapsing = true;
                yAnimator.start();
            }
        } else {
            setY(-hiddenHeight);
        }
    }

    /**
     * Hides the button at once. When animated and the button had been visible, the drawable runs
     * an animation with direction 1, no delay and 200 ms duration; otherwise the drawable is only
     * set to direction state 0.
     */
    public void hideMenuButton(boolean animated) {
        if (menuButton != null) {
            boolean wasVisible = menuButton.getVisibility() == VISIBLE;
            menuButton.setVisibility(GONE);
            if (!animated || !wasVisible) {
                menuDrawable.applyDirection(0);
                return;
            }
            menuDrawable.applyDirection(0);
            menuDrawable.direction = 1;
            menuDrawable.createAnimator();
            // Delay and duration are written to the drawable's fields and also to its animatorSet
            // when one exists, so the two agree.
            menuDrawable.startDelay = 0;
            if (menuDrawable.animatorSet != null) {
                menuDrawable.animatorSet.setStartDelay(0);
            }
            menuDrawable.duration = 200;
            if (menuDrawable.animatorSet != null) {
                menuDrawable.animatorSet.setDuration(200);
            }
            menuDrawable.start();
        }
    }

    /**
     * Same flow as hideMenuButton for the count drawable, using visibility state 0, animationType
     * 1 and rebuildAnimator.
     */
    public void hideMessagesButton(boolean animated) {
        if (messagesButton != null) {
            boolean wasVisible = messagesButton.getVisibility() == VISIBLE;
            messagesButton.setVisibility(GONE);
            if (!animated || !wasVisible) {
                messagesDrawable.setVisibilityState(0);
                return;
            }
            messagesDrawable.setVisibilityState(0);
            messagesDrawable.animationType = 1;
            messagesDrawable.rebuildAnimator();
            messagesDrawable.startDelay = 0;
            if (messagesDrawable.animatorSet != null) {
                messagesDrawable.animatorSet.setStartDelay(0);
            }
            messagesDrawable.duration = 200;
            if (messagesDrawable.animatorSet != null) {
                messagesDrawable.animatorSet.setDuration(200);
            }
            messagesDrawable.start();
        }
    }

    /**
     * Shrinks the bar back to its first row: extra rows fade out over 100 ms, then the bar's
     * height animates down by heightOffset over 300 ms and resetRows drops the rows. With one row
     * it returns at once, and while a row animation is in progress the call is ignored.
     */
    public void removeExtraRows() {
        if (actionBarContainer.getChildCount() < 2) {
            return;
        }
        if (!transitioning) {
            // Reached only when transitioning is false, so a row animation still recorded here is
            // left over and is cancelled before a new one.
            if (hasRowAnimation && rowAnimation != null) {
                rowAnimation.cancel();
                rowAnimation = null;
                transitionPending = false;
                transitioning = false;
                hasRowAnimation = false;
            }
            int startHeight = getLayoutParams().height;
            for (int a = 1; a < actionBarContainer.getChildCount(); a++) {
                actionBarContainer.getChildAt(a).animate().alpha(0.0f).setDuration(100).start();
            }
            // For example a bar 300 px tall with heightOffset 120 animates from 300 to 180 px.
            int endHeight = startHeight - heightOffset;
            heightOffset = 0;
            // When heightOffset was 0 the height does not change, so the rows are removed at once
            // without animation.
            if (startHeight != endHeight) {
                int w = getMeasuredWidth();
                rowAnimation = new ResizeAnimation(this, w, startHeight, w, endHeight);
                rowAnimation.listener = new ResizeAnimation.ResizeListener() {
                    @Override
                    public void onResizeUpdate(View view, float x, float y) {
                        // Listeners receive the animated height through onOffsetChanged on each
                        // step.
                        notifyScroll(y);
                    }

                    @Override
                    public void onResizeEnd(View view) {
                        resetRows();
                        hasRowAnimation = false;
                        transitioning = false;
                        rowAnimation = null;
                    }
                };
                rowAnimation.setDuration(300);
                // The 100 ms start offset matches the fade, so the resize begins as the rows
                // finish fading.
                rowAnimation.setStartOffset(100);
                for (int a = 1; a < actionBarContainer.getChildCount(); a++) {
                    // Zero height with weight 1 makes the extra rows share whatever space the
                    // shrinking bar leaves after the first row, so they collapse along with it.
                    actionBarContainer.getChildAt(a).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
                }
                hasRowAnimation = true;
                transitioning = true;
                startAnimation(rowAnimation);
            } else {
                // Keeps index 0, the first row, and removes the rest.
                actionBarContainer.removeViews(1, actionBarContainer.getChildCount() - 1);
                getLayoutParams().height = endHeight;
                notifyScroll(endHeight);
            }
        }
    }

    /**
     * Slides the bar to Y 0 over 200 ms after cancelling any running Y animation; if Y is already
     * 0 or more, no animation starts and expanding stays false. Without animation it jumps to 0.
     */
    public void show(boolean animated) {
        if (yAnimator != null) {
            yAnimator.cancel();
            yAnimator = null;
        }
        if (animated) {
            if (getY() < 0) {
                yAnimator = ObjectAnimator.ofFloat(this, View.Y, 0);
                yAnimator.setDuration(200);
                yAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        yAnimator = null;
                        expanding = false;
                    }
                });
                expanding = true;
                yAnimator.start();
            }
        } else {
            setY(0);
        }
    }

    /**
     * Shows the button at once. When animated and the button was hidden, the drawable starts in
     * direction state 1 and animates with direction 0 after a 200 ms delay, as long as the hide
     * animation lasts. Otherwise the drawable is set to state 0 unless an animation is running,
     * which is left to finish.
     */
    public void showMenuButton(boolean animated) {
        if (menuButton != null) {
            boolean wasGone = menuButton.getVisibility() != VISIBLE;
            menuButton.setVisibility(VISIBLE);
            if (!animated || !wasGone) {
                if (!menuDrawable.running) {
                    menuDrawable.applyDirection(0);
                }
                return;
            }
            menuDrawable.applyDirection(1);
            menuDrawable.direction = 0;
            menuDrawable.createAnimator();
            menuDrawable.startDelay = 200;
            if (menuDrawable.animatorSet != null) {
                menuDrawable.animatorSet.setStartDelay(200);
            }
            menuDrawable.duration = 200;
            if (menuDrawable.animatorSet != null) {
                menuDrawable.animatorSet.setDuration(200);
            }
            menuDrawable.start();
        }
    }

    /**
     * Same flow as showMenuButton for the count drawable: state 1, animationType 0, 200 ms delay
     * and 200 ms duration.
     */
    public void showMessagesButton(boolean animated) {
        if (messagesButton != null) {
            boolean wasGone = messagesButton.getVisibility() != VISIBLE;
            messagesButton.setVisibility(VISIBLE);
            if (!animated || !wasGone) {
                if (!messagesDrawable.running) {
                    messagesDrawable.setVisibilityState(0);
                }
                return;
            }
            messagesDrawable.setVisibilityState(1);
            messagesDrawable.animationType = 0;
            messagesDrawable.rebuildAnimator();
            messagesDrawable.startDelay = 200;
            if (messagesDrawable.animatorSet != null) {
                messagesDrawable.animatorSet.setStartDelay(200);
            }
            messagesDrawable.duration = 200;
            if (messagesDrawable.animatorSet != null) {
                messagesDrawable.animatorSet.setDuration(200);
            }
            messagesDrawable.start();
        }
    }

    /**
     * Sets both the base and current action and the icon without animation; NONE also disables the
     * button. The title's left margin depends on the base action, so it changes on the next
     * measure pass, when onMeasure calls updateTitleOffset.
     */
    public void setBaseLeftButtonAction(LeftButtonAction value) {
        baseLeftButtonAction = value;
        switch (value) {
            case NONE:
                backDrawable.mode = 1;
                backDrawable.applyModeState(1);
                backDrawable.invalidateSelf();
                leftButton.setEnabled(false);
                break;
            case CANCEL:
                backDrawable.mode = 4;
                backDrawable.applyModeState(4);
                backDrawable.invalidateSelf();
                leftButton.setEnabled(true);
                break;
            case MENU:
                backDrawable.mode = 3;
                backDrawable.applyModeState(3);
                backDrawable.invalidateSelf();
                leftButton.setEnabled(true);
                break;
            case BACK:
                backDrawable.mode = 2;
                backDrawable.applyModeState(2);
                backDrawable.invalidateSelf();
                leftButton.setEnabled(true);
                break;
        }
        leftButtonAction = value;
    }

    /**
     * Changes only the icon and leftButtonAction; the base action, the enabled state and the title
     * margin stay as they are.
     */
    public void setLeftButtonAction(LeftButtonAction value) {
        switch (value) {
            case NONE:
                backDrawable.mode = 1;
                backDrawable.applyModeState(1);
                backDrawable.invalidateSelf();
                break;
            case CANCEL:
                backDrawable.mode = 4;
                backDrawable.applyModeState(4);
                backDrawable.invalidateSelf();
                break;
            case MENU:
                backDrawable.mode = 3;
                backDrawable.applyModeState(3);
                backDrawable.invalidateSelf();
                break;
            case BACK:
                backDrawable.mode = 2;
                backDrawable.applyModeState(2);
                backDrawable.invalidateSelf();
                break;
        }
        leftButtonAction = value;
    }

    /**
     * Animates a count change on the drawable as a sequence of two animators. While an earlier
     * animation is running, or when the count is unchanged, the value is just stored with no
     * animation.
     */
    public void setMessagesCount(int value) {
        if (messagesDrawable != null) {
            boolean countChanged = messagesDrawable.count != value;
            if (messagesDrawable.running || !countChanged) {
                messagesDrawable.count = value;
                return;
            }
            ArrayList<Animator> animators = new ArrayList<>();
            messagesDrawable.setScale(1.0f);
            int oldCount = messagesDrawable.count;
            // From 0 to a positive count: the count is stored first, the angle turns to 360, and
            // the text then scales up to 1 with an overshoot.
            if (oldCount == 0 && value > 0) {
                messagesDrawable.count = value;
                ObjectAnimator angle = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.angleProperty, 360.0f);
                ObjectAnimator messageScale = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.textScaleProperty, 1.0f);
                messageScale.setInterpolator(CountProgressDrawable.OVERSHOOT_INTERPOLATOR);
                animators.add(angle);
                animators.add(messageScale);
            } else if (oldCount > 0 && value == 0) {
                ObjectAnimator messageScale = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.textScaleProperty, 0.0f);
                messageScale.addListener(new OffsetAssignOnEndListener(messagesDrawable, value));
                ObjectAnimator angle = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.angleProperty, 0.0f);
                animators.add(messageScale);
                animators.add(angle);
            } else {
                ObjectAnimator messageScale = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.textScaleProperty, 0.0f);
                messageScale.addListener(new CountAssignOnEndListener(messagesDrawable, value));
                ObjectAnimator angle = ObjectAnimator.ofFloat(messagesDrawable, messagesDrawable.textScaleProperty, 1.0f);
                angle.setInterpolator(CountProgressDrawable.OVERSHOOT_INTERPOLATOR);
                animators.add(messageScale);
                animators.add(angle);
            }
            messagesDrawable.finished = true;
            messagesDrawable.animatorSet = new AnimatorSet();
            // playSequentially runs the list in order, so the second animator starts only when the
            // first ends.
            messagesDrawable.animatorSet.playSequentially(animators);
            messagesDrawable.animatorSet.addListener(new ResetOnEndListener(messagesDrawable));
            messagesDrawable.animatorSet.start();
        }
    }

    /**
     * A resId of 0 hides the title and leaves its previous text in place; any other id shows the
     * title with that string.
     */
    public void setTitle(int resId) {
        if (titleView != null) {
            boolean useText = resId != 0;
            titleView.setVisibility(useText ? VISIBLE : GONE);
            if (useText) {
                titleView.setText(resId);
            }
        }
    }

    /**
     * Null or empty text hides the title; the text is still assigned, so null clears it.
     */
    public void setTitle(String text) {
        if (titleView != null) {
            boolean useText = !TextUtils.isEmpty(text);
            if (titleView != null) {
                titleView.setVisibility(useText ? VISIBLE : GONE);
            }
            titleView.setText(text);
        }
    }

    /**
     * Converts view alpha to the 0 to 255 range by truncation, so 0.5 reads as 127; returns 0 when
     * the container is missing.
     */
    private int getRightAlpha() {
        return rightInnerContainer != null ? (int) (rightInnerContainer.getAlpha() * 255.0f) : 0;
    }

    private void setRightAlpha(int value) {
        if (rightInnerContainer != null) {
            rightInnerContainer.setAlpha(value / 255.0f);
        }
    }

    /**
     * A view that already has a parent is detached first, since a view can belong to only one
     * parent and addView would throw otherwise. A wider right container changes the title margins
     * on the next measure pass.
     */
    public void addRightView(View view) {
        if (rightInnerContainer != null) {
            if (view == null) {
                return;
            }
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rightInnerContainer.addView(view);
        }
    }

    /**
     * Snaps the right-side views to transparent, then fades them to opaque over 200 ms after a 200
     * ms wait.
     */
    public void fadeInRightAlpha() {
        setRightAlpha(0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(this, rightAlphaProperty, 255);
        alphaAnim.setStartDelay(200);
        alphaAnim.setDuration(200);
        alphaAnim.start();
    }

    /**
     * Swaps the title to a new style in two halves: fade to 0 over duration / 2, change text,
     * gravity, margins, color and caps at the midpoint, then fade back over the other half. With
     * 401 ms each half is 200 ms, since the division truncates.
     */
    public void animateTitleChange(ActionBarConfig.Style style, int duration) {
        int perDuration = duration / 2;
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(titleView, View.ALPHA, 0.0f);
        alpha.setDuration(perDuration);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String text = style.text;
                // A nonzero titleResId is looked up as a string resource and replaces style.text. If
                // the lookup throws, style.text is kept.
                if (style.titleResId != 0) {
                    try {
                        text = getContext().getResources().getString(style.titleResId);
                    } catch (Exception ignored) {

                    }
                }
                setTitle(text);
                if (titleView != null) {
                    // Gravity changes before the offset update, since updateTitleOffset gives
                    // equal margins only for Gravity.CENTER; the forced, animated call slides the
                    // title to its new margins.
                    titleView.setGravity(style.gravity);
                    updateTitleOffset(true, true);
                }
                setTitleColor(style.textColor);
                // style.bold controls all caps here, not the typeface.
                setAllCap(style.bold);
                // iconColor is used as the target alpha out of 255: 255 gives full opacity, 128
                // about 0.5. When it is 0 no fade-in runs and the title stays at the alpha 0
                // reached in the first half.
                if (style.iconColor != 0) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(titleView, View.ALPHA, style.iconColor / 255f);
                    alpha.setDuration(perDuration);
                    alpha.start();
                }
            }
        });
        alpha.start();
    }

    /**
     * Drops every row after the first and pins the bar's layout height to what it measures at its
     * current width with no height limit, so the layout height stays a concrete pixel value.
     */
    public final void resetRows() {
        actionBarContainer.removeViews(1, actionBarContainer.getChildCount() - 1);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        getLayoutParams().height = getMeasuredHeight();
    }

    /**
     * Places the title between the left button and the right container. Unless forced, it does
     * nothing while titleAnimator runs, so measure passes do not disturb a slide.
     */
    public final void updateTitleOffset(boolean animate, boolean forceReset) {
        if ((titleView != null && leftButton != null && rightContainer != null) && (titleAnimator == null || forceReset)) {
            // The square left button and the right container's height are both measured at
            // contentHeight; the right width is unbounded, so it reports the space its children
            // need.
            int widthMeasure = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
            leftButton.measure(widthMeasure, widthMeasure);
            rightContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), widthMeasure);
            // With no base action, only 8 dp is kept free on the left.
            int leftMargin = baseLeftButtonAction != LeftButtonAction.NONE ? leftButton.getMeasuredWidth() : DimensionUtils.dpToPx(8);
            int rightMargin = rightContainer.getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            int oldLeftMargin = layoutParams.leftMargin;
            // Only an exact Gravity.CENTER gets equal margins, the larger of the two, so the text
            // stays centered on the bar: left 156 px and right 288 px give 288 on both sides. Any
            // other gravity, such as CENTER_VERTICAL | START, takes the separate margins.
            if (titleView.getGravity() == Gravity.CENTER) {
                layoutParams.rightMargin = layoutParams.leftMargin = Math.max(leftMargin, rightMargin);
            } else {
                layoutParams.leftMargin = leftMargin;
                layoutParams.rightMargin = rightMargin;
            }
            titleView.requestLayout();
            // Keep the title visually in place while its margins change
            titleOffsetX += oldLeftMargin - layoutParams.leftMargin;
            titleView.setTranslationX(titleOffsetX);
            // For example, the left margin going from 24 px to 156 px adds -132 to titleOffsetX,
            // so the title first stays where it was, then slides 132 px right to translation 0
            // over 200 ms. Without animate or forceReset the offset is kept, and the title holds
            // its old spot.
            if (animate && titleOffsetX != 0) {
                if (titleAnimator != null) {
                    titleAnimator.cancel();
                }
                titleOffsetX = 0;
                titleAnimator = ObjectAnimator.ofFloat(titleView, View.TRANSLATION_X, 0.0f);
                titleAnimator.setDuration(200);
                titleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Once the slide ends, a forced call applies the margins again and clears
                        // any offset left.
                        titleAnimator = null;
                        updateTitleOffset(false, true);
                    }
                });
                titleAnimator.start();
            } else if (forceReset) {
                titleOffsetX = 0;
                titleView.setTranslationX(0);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateTitleOffset(false, false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ActionBarState savedState = (ActionBarState) state;
        setY(savedState.y);
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        ActionBarState savedState = new ActionBarState(super.onSaveInstanceState());
        savedState.y = getY();
        return savedState;
    }

    /**
     * Passes the action's drawable mode and val to backDrawable using the same mapping as the
     * setters; neither leftButtonAction nor the base action changes.
     */
    public void setTransitionProgress(LeftButtonAction action, float val) {
        switch (action) {
            case NONE:
                backDrawable.setTransitionProgress(1, val);
                break;
            case CANCEL:
                backDrawable.setTransitionProgress(4, val);
                break;
            case MENU:
                backDrawable.setTransitionProgress(3, val);
                break;
            case BACK:
                backDrawable.setTransitionProgress(2, val);
                break;
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public LeftButtonAction getBaseLeftButtonAction() {
        return baseLeftButtonAction;
    }

    public static int getShadowHeight() {
        return shadowHeight;
    }

    /**
     * Measures the bar at the full display width with unbounded height and returns the result
     * without the shadow. Calling it replaces the measured size until the next measure pass.
     */
    public int getCurrentHeight() {
        int widthSpec = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight() - shadowHeight;
    }

    public RelativeLayout getFirstRow() {
        return firstRow;
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public LeftButtonAction getLeftButtonAction() {
        return leftButtonAction;
    }

    public ImageView getMenuButton() {
        return menuButton;
    }

    public int getMenuButtonColor() {
        return menuButtonColor;
    }

    public ImageView getMessagesButton() {
        return messagesButton;
    }

    /**
     * Only onOffsetChanged is called; removeExtraRows uses it to report the bar's height while
     * rows are removed.
     */
    public final void notifyScroll(float val) {
        if (scrollListeners != null) {
            for (int a = 0; a < scrollListeners.size(); a++) {
                ScrollListener listener = scrollListeners.get(a);
                listener.onOffsetChanged(val);
            }
        }
    }

    /**
     * Tweens from the stored alpha to the target. A running alpha animation is cancelled first,
     * and its end listener clears the field before the new animator is assigned.
     */
    public void animateBackgroundAlpha(int alpha, int duration) {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        alphaAnimator = ObjectAnimator.ofInt(this, backgroundAlphaProperty, alpha);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                alphaAnimator = null;
            }
        });
        alphaAnimator.start();
    }

    /**
     * Tweens from the stored color using the ColorEvaluators evaluator instead of plain integer
     * steps; a running color animation is cancelled first.
     */
    public void animateBackgroundColor(int color, int duration) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
        colorAnimator = ObjectAnimator.ofInt(this, backgroundColorProperty, color);
        colorAnimator.setEvaluator(new ColorEvaluators());
        colorAnimator.setDuration(duration);
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                colorAnimator = null;
            }
        });
        colorAnimator.start();
    }

    public void setAllCap(boolean allCap) {
        if (titleView != null) {
            titleView.setAllCaps(allCap);
        }
    }

    /**
     * The alpha reaches the container only when its background is a ColorDrawable, which the
     * constructor's white and setBackgroundColor both provide.
     */
    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        if (actionBarContainer != null) {
            Drawable background = actionBarContainer.getBackground();
            if (background instanceof ColorDrawable) {
                background.setAlpha(backgroundAlpha);
            }
        }
        if (shadowView != null) {
            // The shadow fades in over the last 55 alpha steps of the background
            float backgroundA = alpha < 200 ? 0.0f :
                    MathUtils.clamp((int) ((backgroundAlpha - 200) * 255.0f / 55.0f), 0, 255) / 255.0f;
            // For example alpha 230 gives (230 - 200) × 255 / 55 = 139 after truncation, about
            // 0.55 opacity; 255 gives 1, and anything under 200 gives 0.
            shadowView.setAlpha(backgroundA);
        }
    }

    /**
     * Overrides the View method without calling it, so the color goes to actionBarContainer and
     * the bar's own background stays empty. Setting the container color replaces any alpha applied
     * to its ColorDrawable, so the stored backgroundAlpha is applied again; while that is still 0,
     * the new color is drawn fully transparent.
     */
    @Override
    public void setBackgroundColor(int background) {
        backgroundColor = background;
        if (actionBarContainer != null) {
            actionBarContainer.setBackgroundColor(backgroundColor);
            Drawable backgroundDrawable = actionBarContainer.getBackground();
            if (backgroundDrawable instanceof ColorDrawable) {
                backgroundDrawable.setAlpha(backgroundAlpha);
            }
        }
    }

    /**
     * Animated counterpart of setBaseLeftButtonAction: the drawable moves to the new mode, while
     * the enabled state and both actions change at once.
     */
    public void setBaseLeftButtonActionWithAnim(LeftButtonAction value) {
        baseLeftButtonAction = value;
        switch (value) {
            case NONE:
                backDrawable.animateToMode(1);
                leftButton.setEnabled(false);
                break;
            case CANCEL:
                backDrawable.animateToMode(4);
                leftButton.setEnabled(true);
                break;
            case MENU:
                backDrawable.animateToMode(3);
                leftButton.setEnabled(true);
                break;
            case BACK:
                backDrawable.animateToMode(2);
                leftButton.setEnabled(true);
                break;
        }
        leftButtonAction = value;
    }

    /**
     * Animated counterpart of setLeftButtonAction; the base action and enabled state are
     * untouched.
     */
    public void setLeftButtonActionWithAnim(LeftButtonAction value) {
        switch (value) {
            case NONE:
                backDrawable.animateToMode(1);
                break;
            case CANCEL:
                backDrawable.animateToMode(4);
                break;
            case MENU:
                backDrawable.animateToMode(3);
                break;
            case BACK:
                backDrawable.animateToMode(2);
                break;
        }
        leftButtonAction = value;
    }

    public void setLeftButtonColor(int color) {
        backDrawable.setLineColor(color);
    }

    /**
     * Animates the line color over 400 ms, starting from the color read through
     * leftButtonColorProperty.
     */
    public void setLeftButtonColorWithAnim(int color) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, leftButtonColorProperty, color);
        animator.setEvaluator(ColorEvaluators.EVALUATOR);
        animator.setDuration(400);
        animator.start();
    }

    public Property<MyActionBar, Integer> leftButtonColorProperty = new Property<MyActionBar, Integer>(Integer.class, "leftButtonColor") {
        @Override
        public Integer get(MyActionBar object) {
            // The current color is read from the top line's paint only and serves as an
            // animation's starting value.
            return object.backDrawable.topLine.paint.getColor();
        }

        @Override
        public void set(MyActionBar object, Integer value) {
            object.backDrawable.setLineColor(value);
        }
    };

    /**
     * Tints the menu icon with SRC_IN, so every opaque pixel takes this color.
     */
    public void setMenuButtonColor(int value) {
        menuButtonColor = value;
        menuButton.setColorFilter(menuButtonColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Animates from menuButtonColor, which is 0 until setMenuButtonColor is first called, to the
     * new color over 400 ms.
     */
    public void setMenuButtonColorWithAnim(int color) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, menuButtonColorProperty, color);
        animator.setEvaluator(ColorEvaluators.EVALUATOR);
        animator.setDuration(400);
        animator.start();
    }

    public Property<MyActionBar, Integer> menuButtonColorProperty = new Property<MyActionBar, Integer>(Integer.class, "menuButtonColor") {
        @Override
        public Integer get(MyActionBar object) {
            return object.getMenuButtonColor();
        }

        @Override
        public void set(MyActionBar object, Integer value) {
            object.setMenuButtonColor(value);
        }
    };

    public void setMenuDispatcher(final MenuDispatcher dispatcher) {
        this.menuDispatcher = dispatcher;
    }

    /**
     * Opens the popup anchored to the menu button, with items filled in by the current window of
     * the dispatcher's activity.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (popupMenu != null) {
                return;
            }
            view.requestLayout();
            popupMenu = new PopupMenu(view.getContext(), view);
            if (menuDispatcher != null) {
                MenuBuilder menu = (MenuBuilder) popupMenu.getMenu();
                MainActivity activity = ((MainActivity.ActionBarMenuDispatcher) menuDispatcher).activity;
                // The window prepares the menu only when the activity is neither mid-transition
                // nor paused and the window exists, has created its view and returns a
                // MainActivity; otherwise the menu stays empty and is not shown.
                if (!activity.transitionPending && !activity.paused && activity.currentWindow != null && activity.currentWindow.viewCreated && activity.currentWindow.getMainActivity() != null) {
                    activity.currentWindow.onPrepareOptionsMenu(menu);
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuDispatcher != null) {
                        MainActivity activity = ((MainActivity.ActionBarMenuDispatcher) menuDispatcher).activity;
                        boolean result = false;
                        // Item clicks pass the same checks; the popup gets the window's result,
                        // false when the checks fail, and true when there is no dispatcher.
                        if (!activity.transitionPending && !activity.paused && activity.currentWindow != null && activity.currentWindow.viewCreated && activity.currentWindow.getMainActivity() != null) {
                            result = activity.currentWindow.onOptionsItemSelected(menuItem);
                        }
                        if (!result) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    popupMenu = null;
                }
            });
            // An empty menu is never shown, and popupMenu is cleared so the next click tries
            // again.
            if (popupMenu.getMenu().hasVisibleItems()) {
                popupMenu.show();
            } else {
                popupMenu = null;
            }
        }
    };

    public void setOnClickListenerToBackButton(OnClickListener listener) {
        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setOnClickListenerToMessagesButton(OnClickListener listener) {
        if (messagesButton != null) {
            messagesButton.setOnClickListener(listener);
        }
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * Converts 0 to 255 into view alpha, so 128 becomes about 0.5.
     */
    public void setTitleAlpha(int value) {
        if (titleView != null) {
            titleView.setAlpha(value / 255f);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * The view must not be null, since ViewGroup.addView rejects a null child, and it must not
     * already have a parent, which addView also rejects.
     */
    public void setTransitionView(View view) {
        if (transitionView != null && firstRow != null) {
            firstRow.removeView(transitionView);
        }
        transitionView = view;
        if (firstRow != null) {
            firstRow.addView(transitionView);
        }
    }

    @Override
    public void setY(float y) {
        if (scrollListeners != null) {
            for (int a = 0; a < scrollListeners.size(); a++) {
                ScrollListener listener = scrollListeners.get(a);
                listener.onYChanged(getY(), y);
            }
        }
        super.setY(y);
    }
}
