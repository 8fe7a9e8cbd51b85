/*
 * Runs a queue of one-shot tutorial hints, shown as a speech bubble on a root overlay view.
 * Callers enqueue hints with a key, a target view and an optional callback. Keys already saved as
 * shown in the JSON preference are refused. showNext pops the head of the queue; if the hint has a
 * callback, the callback scrolls and finds the target again after a delay. showHint then places
 * the bubble above or below the target, animates it in and saves the key as shown. Tapping the
 * overlay, tapping skip, or running out of hints hides everything through hideAll.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

import app.widget.ArrowBubbleDrawable;
import app.util.ColorUtils;
import app.util.DimensionUtils;

public class TutorialManager {
    /**
     * Pending hints in order. showNext removes the head, and hideAll clears the whole list.
     */
    public ArrayList<HintItem> hintQueue;
    /**
     * Maps each key to its shown flag. It is loaded from and saved to the mintAppTutorial
     * preference as a JSON array of key/value objects.
     */
    public HashMap<String, Boolean> shownHints;
    /**
     * Maps each hint key to its localized message, filled once in the constructor. A key not
     * listed here gives a hint with null text.
     */
    public HashMap<String, String> hintTexts;
    public MainActivity activity;
    public ViewGroup rootView;
    public Rect paddingRect;
    public TextView messageView;
    public TextView nextView;
    public View hintView;
    public ArrowBubbleDrawable bubbleDrawable;
    public int maxMessageWidth;
    public int bubblePadding;
    /**
     * Distance from either screen edge within which the bubble can't be centered on its target. It
     * sums the arrow offset, walls, padding and 8 dp, about 41 dp in all.
     */
    public float bubbleExtent;
    public int screenWidth;
    public int screenHeight;
    /**
     * The delayed step posted by showNext, kept so that skip, hideAll and the next showNext can
     * cancel it.
     */
    public Runnable pendingRunnable;
    public Handler handler;
    /**
     * Set when the overlay is tapped.
     */
    public boolean dismissed;
    /**
     * Loaded from and saved to the mintAppTutorialSkip preference.
     */
    public boolean skipped;

    public TutorialManager(MainActivity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.hintQueue = new ArrayList<HintItem>();
        this.shownHints = new HashMap<String, Boolean>();
        this.hintTexts = new HashMap<String, String>();
        this.handler = new Handler();
        // The bubble has its own click listener, so this only fires for taps on the overlay around
        // it. Such a tap ends the tutorial and drops every queued hint.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed = true;
                hideAll();
            }
        });

        // Load all shown hints from JSON
        Context context = this.activity;
        HashMap<String, Boolean> shownHints = this.shownHints;
        // When nothing is saved, the string is null and parsing throws. The catch then leaves the
        // map empty, so every hint counts as unseen.
        String savedHints = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("mintAppTutorial", null);
        try {
            JSONArray array = new JSONArray(savedHints);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    // Entries that aren't objects are skipped. A missing value reads as false,
                    // which still lets that hint show.
                    shownHints.put(json.optString("key"), json.optBoolean("value"));
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        Context hintContext = this.activity;
        HashMap<String, String> texts = this.hintTexts;
        texts.put("actionbarSideMenuIcon", hintContext.getString(R.string.tutorial_actionbar_side_menu_icon));
        texts.put("actionbarSpotlightIcon", hintContext.getString(R.string.tutorial_actionbar_spotlight_icon));
        texts.put("actionbarMessagesIcon", hintContext.getString(R.string.tutorial_actionbar_messages_icon));
        texts.put("footerPromotionsIcon", hintContext.getString(R.string.tutorial_footer_promotions_icon));
        texts.put("footerMyCardIcon", hintContext.getString(R.string.tutorial_footer_loyalty_cards_icon));
        texts.put("footerReceiptsIcon", hintContext.getString(R.string.tutorial_footer_receipts_icon));
        texts.put("mainWindowPromotionCompanyLogo", hintContext.getString(R.string.tutorial_main_window_promotion_company_logo));
        texts.put("mainWindowPromotionCover", hintContext.getString(R.string.tutorial_main_window_promotion_cover));
        texts.put("myCardWindowAddReceiptButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_add_receipt_button));
        texts.put("myCardWindowCompanyLogo", hintContext.getString(R.string.tutorial_loyalty_cards_window_company_logo));
        texts.put("myCardWindowRemoveProgramButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_remove_program_button));
        texts.put("myCardWindowUserStatisticsButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_user_statistics_button));
        texts.put("myCardWindowUserGiftCardButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_user_gift_card_button));
        texts.put("myCardWindowAddReceiptFromCompanyButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_add_receipt_from_company_button));
        texts.put("myCardWindowAddProgramButton", hintContext.getString(R.string.tutorial_loyalty_cards_window_add_program_button));
        texts.put("receiptsWindowStatisticsIcon", hintContext.getString(R.string.tutorial_receipts_window_statistics_icon));
        texts.put("receiptsWindowMonthlyStatistics", hintContext.getString(R.string.tutorial_receipts_window_monthly_statistics));
        texts.put("receiptsWindowBudgetsIcon", hintContext.getString(R.string.tutorial_receipts_window_budgets_icon));
        texts.put("receiptsWindowAddReceiptButton", hintContext.getString(R.string.tutorial_receipts_window_add_receipt_button));
        texts.put("receiptsWindowAddFolderButton", hintContext.getString(R.string.tutorial_receipts_window_add_folder_button));
        this.skipped = this.activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getBoolean("mintAppTutorialSkip", false);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        int radius = DimensionUtils.dpToPx(15);
        int dp8 = DimensionUtils.dpToPx(8);
        int color = ColorUtils.getColor(rootView.getContext(), R.color.light_blue);
        int walls = DimensionUtils.dpToPx(15);
        int width = DimensionUtils.dpToPx(8);
        this.bubblePadding = DimensionUtils.dpToPx(10);
        this.bubbleExtent = width + walls + this.bubblePadding + dp8;
        // Message width is the screen width minus bubbleExtent on both sides, capped at 280 dp.
        this.maxMessageWidth = (int) Math.min(this.screenWidth - this.bubbleExtent * 2.0F, DimensionUtils.dpToPx(280));
        this.paddingRect = new Rect();
        final ArrowBubbleDrawable bubble = new ArrowBubbleDrawable(color, walls, radius, dp8);
        this.bubbleDrawable = bubble;
        bubble.offset = width;
        bubble.updatePadding();
        bubble.invalidateSelf();
        // The overlay must hold only the hint bubble, so any existing children are removed before
        // the bubble is inflated and added.
        rootView.removeAllViews();
        this.hintView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.tutorial_hint_layout, rootView, false);
        this.messageView = (TextView) hintView.findViewById(R.id.hintTextView);
        this.nextView = (TextView) hintView.findViewById(R.id.hintNextView);
        View skipView = hintView.findViewById(R.id.hintSkipView);
        rootView.addView(hintView);
        this.messageView.setMaxWidth(maxMessageWidth);
        ViewCompat.setBackground(hintView, bubbleDrawable);
        ViewCompat.setElevation(hintView, 20.0F);

        // Skip
        skipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels the pending step here itself, because hideAll cancels only while the
                // overlay is visible. commit writes the skip flag synchronously.
                handler.removeCallbacks(pendingRunnable);
                skipped = true;
                SharedPreferences.Editor editor = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();
                editor.putBoolean("mintAppTutorialSkip", true);
                editor.commit();
                hideAll();
            }
        });

        // Next
        this.hintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNext();
            }
        });
        this.nextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNext();
            }
        });
    }

    /**
     * Queues a hint unless its target is null or its key is already marked shown, and returns true
     * only when it was queued. Only shownHints is checked, so an unseen key can be queued more
     * than once.
     */
    public final boolean enqueueHint(String key, View hintTarget, HintCallback callback) {
        if (hintTarget == null) return false;
        Boolean shown = shownHints.get(key);
        boolean newId;
        // A stored false counts as unseen, the same as an absent key.
        if (shown != null) {
            newId = !shown;
        } else {
            newId = true;
        }
        if (newId) {
            CharSequence text = hintTexts.get(key);
            HintItem hintItem = new HintItem();
            hintItem.key = key;
            hintItem.target = hintTarget;
            hintItem.text = text;
            hintItem.callback = callback;
            return hintQueue.add(hintItem);
        }
        return false;
    }

    /**
     * Fills and sizes the bubble, places it at the target's center in window coordinates and
     * points the arrow at that center. It then animates the bubble in and saves the key as shown.
     * last only changes the button label.
     */
    public final void showHint(HintItem hintItem, final boolean last) {
        final View hintTarget = hintItem.target;
        this.messageView.setText(hintItem.text);

        this.nextView.setText(last ? R.string.close : R.string.next);
        this.hintView.setVisibility(View.VISIBLE);
        // Measures with the width at most maxMessageWidth and the height unbounded. It then fixes
        // the layout width to the measured width, so the next layout pass keeps that size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(this.maxMessageWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.hintView.measure(widthSpec, heightSpec);
        this.hintView.getLayoutParams().width = this.hintView.getMeasuredWidth();
        this.hintView.requestLayout();
        int width = this.hintView.getMeasuredWidth();
        int height = this.hintView.getMeasuredHeight();
        int[] location = new int[2];
        hintTarget.getLocationInWindow(location);
        Rect targetRect = new Rect(location[0], location[1], location[0] + hintTarget.getWidth(), location[1] + hintTarget.getHeight());

        // Place above target if there is no room below but room above
        int targetX = targetRect.centerX();
        int targetY = targetRect.centerY();
        boolean placeAbove;
        // Below is preferred, with the bubble's top at the target's center. The bubble goes above,
        // its bottom at the center, only when it would pass screenHeight below and still fits
        // above. For example, with screenHeight 2000, height 300 and center y 1800: 2100 overflows
        // and 1500 > 0, so y becomes 1500. If it fits neither way, it stays below.
        boolean fitsBelow = (targetY + height < this.screenHeight);
        placeAbove = !fitsBelow && ((targetY - height) > 0);

        targetY = placeAbove ? targetRect.centerY() - height : targetRect.centerY();

        // left positioning
        int hintLeft;
        int pointerX;
        // Near the left edge, the bubble starts at the target's center (at least bubblePadding in)
        // and the arrow sits at its left edge. Near the right edge, it ends at the center and the
        // arrow sits at its right edge.
        if (targetX < this.bubbleExtent) {
            hintLeft = Math.max(targetX, this.bubblePadding);
            pointerX = 0;
        } else if (targetX > this.screenWidth - this.bubbleExtent) {
            hintLeft = Math.min(targetX - width, this.screenWidth - this.bubblePadding - width);
            pointerX = width;
        } else { // center
            // Centers the bubble on the target, clamped to bubblePadding from both sides, and puts
            // the arrow at the target's offset inside the bubble. For example, with screen 1080,
            // padding 30, width 600 and targetX 900: min(600, 450) gives left 450, so the arrow is
            // at 450.
            hintLeft = Math.max(Math.min(targetX - width / 2, this.screenWidth - this.bubblePadding - width), this.bubblePadding);
            pointerX = targetX - hintLeft;
        }
        int mintTutorialTheme;
        ArrowBubbleDrawable bubble = this.bubbleDrawable;
        // arrowSide is 1 when the bubble sits above the target and 0 when below. The same value
        // later picks the bottom padding and the vertical pivot.
        bubble.arrowSide = mintTutorialTheme = (placeAbove ? 1 : 0);
        bubble.arrowPosition = pointerX;
        bubble.updatePadding();
        bubble.updatePath();
        bubble.invalidateSelf();
        this.hintView.setX(hintLeft);
        this.hintView.setY(targetY);
        this.bubbleDrawable.getPadding(this.paddingRect);
        // Bottom padding is zero when the bubble is below, and half the drawable's bottom padding
        // when above.
        this.hintView.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, mintTutorialTheme == 0 ? 0 : this.paddingRect.bottom / 2);

        // Animation
        this.hintView.setPivotX(pointerX);
        this.hintView.setPivotY(mintTutorialTheme == 0 ? 0.0F : height);
        this.hintView.setScaleX(0.5F);
        this.hintView.setScaleY(0.5F);
        this.hintView.setAlpha(0.0F);
        this.hintView.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setInterpolator(new OvershootInterpolator(1.2F)).setDuration(300L).start();

        // Update shown hints
        this.shownHints.put(hintItem.key, true);
        Context context = this.activity;
        HashMap<String, Boolean> shownHints = this.shownHints;
        SharedPreferences.Editor editor = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, Boolean> entry : shownHints.entrySet()) {
                JSONObject json = new JSONObject();
                json.put("key", entry.getKey());
                json.put("value", entry.getValue());
                array.put(json);
            }
        } catch (Exception e) {
            // Ignore
        }

        editor.putString("mintAppTutorial", array.toString());
        editor.commit();
    }

    /**
     * Pops the head of the queue and shows it, or hides everything when the queue is empty. last
     * is computed after the removal, so it is true when the popped hint was the only one left.
     */
    public final void showNext() {
        HintItem item = null;
        if (!this.hintQueue.isEmpty()) {
            item = this.hintQueue.get(0);
            this.hintQueue.remove(0);
        }

        boolean last = this.hintQueue.isEmpty();
        // Cancels any step still waiting from an earlier call, so two delayed steps can't both
        // show a bubble.
        this.handler.removeCallbacks(this.pendingRunnable);
        if (item == null) {
            this.hideAll();
        } else {
            HintCallback callback = item.callback;
            // With a callback, detachTarget runs at once and the bubble is hidden. After getDelay
            // milliseconds, attachTarget sets the target again; a null target moves on to the
            // following hint instead.
            if (callback != null) {
                HintItem hintItem = item;
                callback.detachTarget(item);
                this.hintView.setVisibility(View.GONE);
                Runnable runnable = new Runnable() {
                    public void run() {
                        HintItem hint = hintItem;
                        hint.callback.attachTarget(hint);
                        HintItem current = hintItem;
                        if (current.target != null) {
                            showHint(current, last);
                        } else {
                            showNext();
                        }
                        pendingRunnable = null;
                    }
                };
                this.pendingRunnable = runnable;
                this.handler.postDelayed(runnable, item.callback.getDelay());
            } else {
                // Without a callback, the target given at enqueue time is shown right away.
                this.showHint(item, last);
            }
        }
    }

    /**
     * Acts only while the overlay is visible, so a repeated call does nothing. It empties the
     * queue, cancels any delayed step and hides both the bubble and the overlay.
     */
    public void hideAll() {
        if (rootView.getVisibility() == View.VISIBLE) {
            this.hintQueue.clear();
            this.handler.removeCallbacks(this.pendingRunnable);
            this.hintView.setVisibility(View.GONE);
            this.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * detachTarget runs first. attachTarget runs after getDelay milliseconds and must set
     * hintItem.target, or leave it null so the hint is skipped.
     */
    public interface HintCallback {
        long getDelay();
        void attachTarget(HintItem hintItem);
        void detachTarget(HintItem hintItem);
    }

    /**
     * A queued hint: the key under which it is saved, the view the bubble points at, its message
     * text and an optional callback.
     */
    public class HintItem {
        public String key;
        public View target;
        public CharSequence text;
        public HintCallback callback;
    }
}
