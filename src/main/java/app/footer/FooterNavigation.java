/*
 * Drives a bottom bar of five image tab buttons. The constructor finds the buttons, loads a normal
 * and a white icon for each, and layers one shared HighlightDrawable into the footer background.
 * Touches add and fade highlight rectangles on that drawable. Clicks go through selectButton,
 * which resets every icon, highlights the chosen button, starts a ripple on the enclosing
 * RippleLinearLayout and records selectedId. onClick then uses the activity from the
 * MainNavListener to switch windows or report a reselect, while hide and show slide the root
 * vertically by its own height.
 */
package app.footer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

import app.widget.HighlightDrawable;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.view.ViewCompat;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.MainActivity.MainNavListener;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleImageView;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.screens.CompaniesNewslettersFragment;
import app.screens.LoyaltyCardsWindow;
import app.screens.MainPromotionsWindow;
import app.screens.ReceiptsFoldersFragment;
import app.screens.ShoppingListsFragment;

public class FooterNavigation implements View.OnClickListener {

    public View root;
    public OnTabSelectedListener listener;
    public RippleImageView myCardsButton;
    public RippleImageView newslettersButton;
    public Drawable myCardsIcon;
    public Drawable myCardsIconWhite;
    public Drawable newslettersIcon;
    public Drawable newslettersIconWhite;
    public Drawable shoppingIcon;
    public Drawable shoppingIconWhite;
    public Drawable receiptsIcon;
    public Drawable receiptsIconWhite;
    public RippleImageView shoppingListsButton;
    public RippleImageView receiptsButton;
    public Drawable homeIcon;
    public Drawable homeIconWhite;
    public RippleImageView homeButton;

    /**
     * Shared highlight layer for all five buttons; the touch listener, expandRect, selectButton,
     * resetIcons and RippleRemoveTask all act on this one instance.
     */
    public HighlightDrawable touchRipple;
    /**
     * Id of the last button passed to selectButton, or -1 before any selection, so the first
     * selection of a RippleImageView counts as a change and starts a ripple.
     */
    public int selectedId = -1;

    public FooterNavigation(View root) {
        this.root = root;

        Resources res = root.getContext().getResources();

        myCardsButton = root.findViewById(R.id.myCardsMainButton);
        newslettersButton = root.findViewById(R.id.newslettersMainButton);
        homeButton = root.findViewById(R.id.homeMainButton);
        shoppingListsButton = root.findViewById(R.id.shoppingListsMainButton);
        receiptsButton = root.findViewById(R.id.receiptsMainButton);

        RippleLinearLayout footerBox = root.findViewById(R.id.footerBox);
        // The footer's automatic ripple is turned off; selectButton starts it explicitly with
        // startRipple at the last touch point.
        footerBox.setRippleEnabled(false);
        footerBox.setRippleColor(0xFFFFFFFF);
        footerBox.setRippleAlpha(40);
        footerBox.setRippleBackgroundAlpha(0);
        touchRipple = new HighlightDrawable();
        // insert the highlight drawable just below the top background layer
        if (footerBox.getBackground() instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) footerBox.getBackground();
            // With one layer or none, the background is left as it is and touchRipple is not added
            // to it.
            if (drawable.getNumberOfLayers() > 1) {
                Drawable[] drawables = new Drawable[drawable.getNumberOfLayers()+1];
                for (int i=0; i<drawable.getNumberOfLayers(); i++) drawables[i] = drawable.getDrawable(i);
                // For a two-layer background [A, B] the new array goes from [A, B, null] to [A,
                // touchRipple, B]: the last slot copies the top layer, then its old slot takes the
                // highlight.
                drawables[drawables.length-1] = drawables[drawables.length-2];
                drawables[drawables.length-2] = touchRipple;
                LayerDrawable newDrawable = new LayerDrawable(drawables);
                // Replaces the whole background, so the new LayerDrawable reuses the same layer
                // drawables plus the highlight.
                ViewCompat.setBackground(footerBox, newDrawable);
            }
        }

        myCardsIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_my_cards_32dp, null);
        myCardsIconWhite = ResourcesCompat.getDrawable(res, R.drawable.ic_my_cards_white_32dp, null);

        newslettersIcon  = ResourcesCompat.getDrawable(res, R.drawable.ic_newsletters_32dp, null);
        newslettersIconWhite  = ResourcesCompat.getDrawable(res, R.drawable.ic_newsletters_white_32dp, null);

        homeIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_home_32dp, null);
        homeIconWhite  = ResourcesCompat.getDrawable(res, R.drawable.ic_home_white_32dp, null);

        shoppingIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_shopping_lists_32dp, null);
        shoppingIconWhite = ResourcesCompat.getDrawable(res, R.drawable.ic_shopping_lists_white_32dp, null);

        receiptsIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_receipts_32dp, null);
        receiptsIconWhite = ResourcesCompat.getDrawable(res, R.drawable.ic_receipts_white_32dp, null);

        // Per-button ripples are disabled; touch feedback comes from the shared touchRipple layer
        // instead.
        myCardsButton.setRippleEnabled(false);
        newslettersButton.setRippleEnabled(false);
        homeButton.setRippleEnabled(false);
        shoppingListsButton.setRippleEnabled(false);
        receiptsButton.setRippleEnabled(false);

        // One listener serves all five buttons. ACTION_DOWN adds a highlight at the button's
        // bounds, and UP or CANCEL looks up a highlight by those same bounds and fades it if
        // found.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect r = HighlightDrawable.boundsOf(v);
                    touchRipple.addHighlight(r);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Rect r = HighlightDrawable.boundsOf(v);
                    HighlightDrawable.Highlight hl = touchRipple.findHighlight(r);
                    if (hl != null) HighlightDrawable.Highlight.fadeOut(hl);
                }
                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs and reaches onClick.
                return false;
            }
        };
        myCardsButton.setOnTouchListener(listener);
        newslettersButton.setOnTouchListener(listener);
        homeButton.setOnTouchListener(listener);
        shoppingListsButton.setOnTouchListener(listener);
        receiptsButton.setOnTouchListener(listener);

        myCardsButton.setOnClickListener(this);
        newslettersButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shoppingListsButton.setOnClickListener(this);
        receiptsButton.setOnClickListener(this);
    }

    /**
     * Widens the button's bounds by percent of its width on each side, adds that as a highlight
     * and returns it. For a 100 px button at left 200 and right 300 with percent 1.0, offs is 100
     * and the rect becomes 100 to 400.
     */
    public final Rect expandRect(View button, float percent) {
        final Rect r = HighlightDrawable.boundsOf(button);
        int offs = (int)(button.getWidth() * percent);
        r.left -= offs;
        r.right += offs;
        touchRipple.addHighlight(r);
        return r;
    }

    public void hide(boolean animated) {
        // Any running translation is cancelled first, so an unfinished show cannot keep moving the
        // bar after this call.
        root.animate().cancel();
        int height;
        // Before the first layout getHeight is 0, so the root is measured at the full screen width
        // with unbounded height to find how far down it must slide.
        if (ViewCompat.isLaidOut(root)) {
            height = root.getHeight();
        } else {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            root.measure(widthSpec, heightSpec);
            height = root.getMeasuredHeight();
        }
        if (animated) {
            // When the root already sits at that offset there is nothing to animate, so it is
            // hidden at once.
            if (root.getTranslationY() != height) {
                // GONE is applied only after the 200 ms slide ends, so the bar stays visible while
                // it moves.
                root.animate().translationY(height).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                root.setVisibility(View.GONE);
            }
        } else {
            root.setTranslationY(height);
            root.setVisibility(View.GONE);
        }
    }

    /**
     * resetIcons runs first, so after this call only the chosen button shows its white icon and
     * the highlight.
     */
    public final void selectButton(View button) {
        resetIcons();
        // An id other than the five buttons matches no case and leaves every icon in its normal
        // state.
        switch (button.getId()) {
        case R.id.myCardsMainButton: {
            // A laid-out button gets a highlight widened by its full width on each side. Before
            // layout its bounds are unknown, so the button and a shift of 1 are stored on
            // touchRipple instead.
            if (ViewCompat.isLaidOut(myCardsButton)) {
                expandRect(myCardsButton, 1.0f);
            } else {
                touchRipple.targetView = myCardsButton;
                touchRipple.shift = 1;
            }
            myCardsButton.setImageDrawable(myCardsIconWhite);
            break;
        }
        case R.id.receiptsMainButton: {
            if (ViewCompat.isLaidOut(receiptsButton)) {
                expandRect(receiptsButton, 1.0f);
            } else {
                touchRipple.targetView = receiptsButton;
                touchRipple.shift = 1;
            }
            receiptsButton.setImageDrawable(receiptsIconWhite);
            break;
        }
        case R.id.shoppingListsMainButton: {
            if (ViewCompat.isLaidOut(shoppingListsButton)) {
                expandRect(shoppingListsButton, 1.0f);
            } else {
                touchRipple.targetView = shoppingListsButton;
                touchRipple.shift = 1;
            }
            shoppingListsButton.setImageDrawable(shoppingIconWhite);
            break;
        }
        case R.id.newslettersMainButton: {
            if (ViewCompat.isLaidOut(newslettersButton)) {
                expandRect(newslettersButton, 1.0f);
            } else {
                touchRipple.targetView = newslettersButton;
                touchRipple.shift = 1;
            }
            newslettersButton.setImageDrawable(newslettersIconWhite);
            break;
        }
        case R.id.homeMainButton: {
            if (ViewCompat.isLaidOut(homeButton)) {
                expandRect(homeButton, 1.0f);
            } else {
                touchRipple.targetView = homeButton;
                touchRipple.shift = 1;
            }
            homeButton.setImageDrawable(homeIconWhite);
            break;
        }
        }
        // A ripple starts only when the selection changes and the view is a RippleImageView;
        // selecting the same tab again draws only the highlight.
        if (selectedId != button.getId() && button instanceof RippleImageView) {
            float[] offsets = new float[] { 0, 0 };
            float rx = ((RippleImageView)button).getLastX();
            float ry = ((RippleImageView)button).getLastY();
            View v = button;
            RippleLinearLayout parent = null;
            // walk up to the nearest RippleLinearLayout, summing the offsets on the way
            while (v != null) {
                // getLastX and getLastY are relative to the button, so each view's left and top
                // are added until the ripple layout is reached, whose own offset is not added. A
                // touch at x 20 in a button at left 150 directly inside it gives a ripple at x
                // 170.
                offsets[0] += v.getLeft();
                offsets[1] += v.getTop();
                v = v.getParent() instanceof View ? (View)v.getParent() : null;
                if (v instanceof RippleLinearLayout) {
                    parent = (RippleLinearLayout) v;
                    break;
                }
            }
            // If no RippleLinearLayout ancestor exists, the walk ends at the top of the view tree
            // and no ripple is started.
            if (parent != null) parent.startRipple(rx + offsets[0], ry + offsets[1]);
        }
        // Stored after the ripple check, so the comparison above sees the previous selection.
        selectedId = button.getId();
    }

    /**
     * Fades every current highlight instead of removing it, and clears the targetView and shift
     * that selectButton sets before layout.
     */
    public final void resetIcons() {
        for (int i=0; i<touchRipple.highlights.size(); i++)
            HighlightDrawable.Highlight.fadeOut(touchRipple.highlights.get(i));
        touchRipple.targetView = null;
        touchRipple.shift = 0;
        myCardsButton.setImageDrawable(myCardsIcon);
        newslettersButton.setImageDrawable(newslettersIcon);
        homeButton.setImageDrawable(homeIcon);
        shoppingListsButton.setImageDrawable(shoppingIcon);
        receiptsButton.setImageDrawable(receiptsIcon);
    }

    @Override
    public void onClick(View v) {
        // The visual selection runs first and runs even when no listener is set.
        switch (v.getId()) {
        case R.id.homeMainButton:
            selectButton(homeButton);
            break;
        case R.id.myCardsMainButton:
            selectButton(myCardsButton);
            break;
        case R.id.newslettersMainButton:
            selectButton(newslettersButton);
            break;
        case R.id.receiptsMainButton:
            selectButton(receiptsButton);
            break;
        case R.id.shoppingListsMainButton:
            selectButton(shoppingListsButton);
            break;
        }
        if (listener != null) {
            int id = v.getId();
            // The navigation below needs listener to be a MainNavListener, because it is cast
            // without a check.
            MainNavListener navListener = (MainNavListener) listener;
            MainActivity activity = navListener.activity;
            // open the tapped tab's screen, or notify the activity when it is already shown
            if (id == R.id.homeMainButton) {
                // When home is not already showing, the stack is popped with popWindowsTo and then
                // popWindow, and no new window is created; the return skips onTabReselected.
                if (!(activity.currentWindow instanceof MainPromotionsWindow)) {
                    activity.popWindowsTo(activity.backStack.size() - 2, true, true);
                    activity.popWindow();
                    return;
                }
            } else if (id == R.id.myCardsMainButton) {
                // The other tabs follow one order: pop to backStack.size() - 2, push a new
                // instance of the tab's screen, then popWindowsTo(1), and return.
                if (!(activity.currentWindow instanceof LoyaltyCardsWindow)) {
                    activity.popWindowsTo(activity.backStack.size() - 2, true, true);
                    activity.showWindow(new LoyaltyCardsWindow(), true);
                    activity.popWindowsTo(1, true, true);
                    return;
                }
            } else if (id == R.id.newslettersMainButton) {
                if (!(activity.currentWindow instanceof CompaniesNewslettersFragment)) {
                    activity.popWindowsTo(activity.backStack.size() - 2, true, true);
                    activity.showWindow(new CompaniesNewslettersFragment(), true);
                    activity.popWindowsTo(1, true, true);
                    return;
                }
            } else if (id == R.id.shoppingListsMainButton) {
                if (!(activity.currentWindow instanceof ShoppingListsFragment)) {
                    activity.popWindowsTo(activity.backStack.size() - 2, true, true);
                    activity.showWindow(new ShoppingListsFragment(), true);
                    activity.popWindowsTo(1, true, true);
                    return;
                }
            } else if (id == R.id.receiptsMainButton) {
                if (!(activity.currentWindow instanceof ReceiptsFoldersFragment)) {
                    activity.popWindowsTo(activity.backStack.size() - 2, true, true);
                    activity.showWindow(new ReceiptsFoldersFragment(), true);
                    activity.popWindowsTo(1, true, true);
                    return;
                }
            } else {
                // Ids other than the five buttons return without any navigation or reselect call.
                return;
            }
            // Reached only when the tapped tab's screen is already currentWindow.
            MainActivity.onTabReselected(activity);
        }
    }

    public void show(boolean animated) {
        root.animate().cancel();
        // Made visible before animating so the slide back to translation 0 can be seen; if the
        // root is already at 0, only the visibility changes.
        root.setVisibility(View.VISIBLE);
        if (animated) {
            if (root.getTranslationY() != 0) {
                // The empty listener replaces the GONE listener that hide set on the view's
                // ViewPropertyAnimator, so the end of this slide does not hide the bar again.
                root.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                }).start();
            }
        } else {
            root.setTranslationY(0);
        }
    }

    /**
     * Declares no methods; onClick uses it only as a handle that must be a MainNavListener.
     */
    public interface OnTabSelectedListener {
    }
}
