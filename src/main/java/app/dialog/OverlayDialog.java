package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.MorphingCrossDrawable;
import app.widget.ScalePathDrawable;

import java.util.ArrayList;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.util.DimensionUtils;
import app.util.ColorUtils;

public class OverlayDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shared interpolators used by the pulse, the opening scale-up (ACCELERATE) and the closing
	 * scale-down (DECELERATE).
	 */
	public static final OvershootInterpolator OVERSHOOT = new OvershootInterpolator();
	public static final AccelerateInterpolator ACCELERATE = new AccelerateInterpolator();
	public static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();

	/**
	 * Called from onClick with the itemId stored as the clicked row's tag, just before the dialog
	 * starts its animated dismiss.
	 */
	public interface OnItemClickListener {

		void onItemClick(int itemId);

	}

	/**
	 * Restores the anchor button once the dialog goes away.
	 */
	public interface Transition {

		void restore();

	}

	/**
	 * A row to build in onCreate; an empty or null label turns the row into a 1dp grey divider,
	 * and its icon and itemId are then ignored.
	 */
	public class Item {

		public Item(Drawable icon, int itemId, String label) {
			this.icon = icon;
			this.itemId = itemId;
			this.label = label;
		}

		public Drawable icon;

		public int itemId;

		public String label;

	}

	/**
	 * Read once in onCreate, so items must be added before the dialog is first shown; each row is
	 * inserted at index 0, so the last item added ends up at the top.
	 */
	public ArrayList<Item> items = new ArrayList<>();

	/**
	 * The 400dp top radius and the 200dp or 400dp bottom radius round the small, scaled container
	 * into a pill while it opens and closes; cornerRadius (10dp) is its shape when fully open.
	 */
	public int topCornerRadius;
	public int bottomCornerRadius;
	public int cornerRadius;
	/**
	 * Set by animateDismiss so that the later dismiss() call does not run restoreAnchor a second
	 * time.
	 */
	public boolean dismissing;
	public Transition transition;
	public OnItemClickListener itemListener;

	public View attachedView;
	public ScalePathDrawable attachedBackground;
	public RippleLinearLayout buttonsContainer;
	public AnimatedButton floatingButton;
	public View sourceView;
	public TextView anchorView;
	public float anchorFraction;
	public Drawable anchorDrawable;
	public ViewTreeObserver layoutObserver;

	/**
	 * Keeps the floating copy and the menu aligned with the anchor: when the anchor's window Y
	 * changes, the floating button is moved and the container is laid out again. It relies on
	 * floatingButton, which exists because the listener is only registered at the end of onCreate.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (anchorView != null) {
				int[] loc = new int[2];
				anchorView.getLocationInWindow(loc);
				if (floatingButton.getY() != loc[1]) {
					floatingButton.setY(loc[1]);
					layoutContainer();
				}
			}
		}

	};

	/**
	 * Grows the view to 1.2x over 200ms, then shrinks it back to 1x over 300ms, both with
	 * overshoot, after a 100ms start delay: about 600ms in total. Callers may override the outer
	 * delay, as onCreate does.
	 */
	public static AnimatorSet createPulseAnimatorSet(View view) {
		ObjectAnimator scaleA1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 1.2f);
		scaleA1.setInterpolator(OVERSHOOT);
		scaleA1.setDuration(200);

		ObjectAnimator scaleA2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 1.2f);
		scaleA2.setInterpolator(OVERSHOOT);
		scaleA2.setDuration(200);

		ObjectAnimator scaleB1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.2f, 1);
		scaleB1.setInterpolator(OVERSHOOT);
		scaleB1.setDuration(300);

		ObjectAnimator scaleB2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.2f, 1);
		scaleB2.setInterpolator(OVERSHOOT);
		scaleB2.setDuration(300);

		AnimatorSet setA = new AnimatorSet();
		setA.playTogether(scaleA1, scaleA2);

		AnimatorSet setB = new AnimatorSet();
		setB.playTogether(scaleB1, scaleB2);

		AnimatorSet setC = new AnimatorSet();
		setC.playSequentially(setA, setB);

		AnimatorSet setD = new AnimatorSet();
		setD.playTogether(setC);
		setD.setStartDelay(100);
		return setD;
	}

	/**
	 * Reverses the opening: the rows fade out at once, the corners return to pill radii, and the
	 * container shrinks to zero (and slides toward the source view's centre if one is set) over
	 * 200ms after a 100ms delay. The real dismiss() runs only when that scale animation ends.
	 */
	public final void animateDismiss() {
		dismissing = true;
		restoreAnchor();
		for (int v = 0; v < buttonsContainer.getChildCount(); v++) {
			animateItemAlpha(buttonsContainer.getChildAt(v), 0, false);
		}

		buttonsContainer.setCornersAnimationStartDelay(100);
		buttonsContainer.setCornersAnimationDuration(200);
		buttonsContainer.animateCorners(topCornerRadius, topCornerRadius, bottomCornerRadius, bottomCornerRadius);
		buttonsContainer
			.animate()
			.scaleX(0.0f).scaleY(0.0f)
			.setStartDelay(100)
			.setInterpolator(DECELERATE)
			.setDuration(200)
			.setListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					dismiss();
				}

			});

		if (sourceView != null) {
			PointF offset = getCenterOffset(sourceView);
			buttonsContainer.animate().translationX(offset.x).translationY(offset.y);
		}

		buttonsContainer.animate().start();

		// The delay and duration are written both to the drawable's fields and to its animatorSet
		// when one exists, before start() is called.
		attachedBackground.animateTo(1);
		attachedBackground.startDelay = 100;
		if (attachedBackground.animatorSet != null) {
			attachedBackground.animatorSet.setStartDelay(100);
		}
		attachedBackground.duration = 200;
		if (attachedBackground.animatorSet != null) {
			attachedBackground.animatorSet.setDuration(200);
		}
		attachedBackground.start();
	}

	public final void restoreAnchor() {
		if (transition != null) {
			transition.restore();
		}
	}

	/**
	 * Switches the dialog to the centred, anchorless mode; once the views exist,
	 * syncFloatingButton hides the floating button because anchorView is now null.
	 */
	public void setSourceView(View view) {
		anchorView = null;
		anchorDrawable = null;
		anchorFraction = 0.0f;
		syncFloatingButton();
		sourceView = view;
	}

	/**
	 * The dialog then opens from a button: a floating copy of the button is drawn over the anchor
	 * and the menu grows out of it. Call this before show(), since onCreate reads anchorView to
	 * choose the bottom radius and the layout mode.
	 */
	public void attachAnchor(View view) {
		final AnimatedButton anchor = view instanceof AnimatedButton ? (AnimatedButton) view : null;
		final float initialFraction = anchor == null ? 0.0f : anchor.getFraction();
		MorphingCrossDrawable drawable = null;
		sourceView = null;
		if (anchor != null) {
			Drawable d = anchor.getDrawable();
			// Copies the anchor's cross drawable field by field into a new instance, so the
			// floating copy can morph without changing the drawable the anchor itself shows.
			if (d instanceof MorphingCrossDrawable) {
				MorphingCrossDrawable source = (MorphingCrossDrawable) d;
				drawable = new MorphingCrossDrawable(source.innerDrawable);
				drawable.state = source.state;
				drawable.centerX = source.centerX;
				drawable.centerY = source.centerY;
				drawable.size = source.size;
				drawable.angle = source.angle;
				drawable.endAngle = source.endAngle;
				drawable.scale = source.scale;
				drawable.backgroundAlpha = source.backgroundAlpha;
				drawable.dirX = source.dirX;
				drawable.dirY = source.dirY;
				drawable.outerRatio = source.outerRatio;
				drawable.innerRatio = source.innerRatio;
				drawable.explicitSize = source.explicitSize;
			}
			if (drawable != null) {
				drawable.applyState(1, true);
			}
			float fraction = anchor.getFraction();
			anchorView = anchor;
			anchorDrawable = drawable;
			anchorFraction = fraction;
			// Before onCreate, floatingButton is still null and this call does nothing; onCreate
			// calls it again once the views exist.
			syncFloatingButton();
			if (drawable != null) {
				drawable.animateToState(2);
			}

			// Disabled until the dialog is shown, so the anchor cannot be tapped again in the
			// meantime.
			anchor.setEnabled(false);
		}

		// Once shown, the real anchor is hidden behind its floating copy; if it was partly or
		// fully open (fraction above 0), it is snapped to 0 and animated closed so it is already
		// closed when it comes back.
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (anchor != null) {
					anchor.setVisibility(View.INVISIBLE);
					anchor.setEnabled(true);
					if (initialFraction > 0) {
						anchor.setFraction(0);
						anchor.animateToClosed();
					}
				}
			}

		});

		// Brings the anchor back after any dismiss and reopens it if it was open when the dialog
		// was attached.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (anchor != null) {
					anchor.setVisibility(View.VISIBLE);
					anchor.setEnabled(true);
					if (initialFraction > 0) {
						anchor.animateToOpen();
					}
				}
			}

		});

		final MorphingCrossDrawable finalDrawable = drawable;
		// Run at the start of the exit (or from dismiss() when no animated exit ran): the anchor
		// becomes visible, the floating copy stops taking clicks, the copy's drawable takes the
		// saved drawable's values and animates to state 1, and both buttons pulse.
		transition = new Transition() {

			@Override
			public void restore() {
				if (anchor != null) {
					anchor.setVisibility(View.VISIBLE);
					floatingButton.setEnabled(false);
					if (finalDrawable != null) {
						Drawable d = floatingButton.getDrawable();
						if (d instanceof MorphingCrossDrawable) {
							MorphingCrossDrawable drawable = (MorphingCrossDrawable) d;
							MorphingCrossDrawable source = finalDrawable;
							drawable.state = source.state;
							drawable.centerX = source.centerX;
							drawable.invalidateSelf();
							drawable.centerY = source.centerY;
							drawable.invalidateSelf();
							drawable.size = source.size;
							drawable.invalidateSelf();
							drawable.angle = source.angle;
							drawable.invalidateSelf();
							drawable.endAngle = source.endAngle;
							drawable.scale = source.scale;
							drawable.setBackgroundAlpha(source.backgroundAlpha);
							drawable.dirX = source.dirX;
							drawable.dirY = source.dirY;
							drawable.outerRatio = source.outerRatio;
							drawable.innerRatio = source.innerRatio;
							drawable.explicitSize = source.explicitSize;
							drawable.animateToState(1);
						}
					}
					createPulseAnimatorSet(anchor).start();
					createPulseAnimatorSet(floatingButton).start();
				}
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow() != null) {
			// Semi-transparent black scrim behind the menu.
			getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.overlay_dialog);
		floatingButton = findViewById(R.id.baseFloatingButton);
		floatingButton.setOnClickListener(this);
		buttonsContainer = findViewById(R.id.buttonsContainer);
		attachedView = findViewById(R.id.buttonsAttachedView);
		View rootLayout = findViewById(R.id.rootLayout);
		topCornerRadius = DimensionUtils.dpToPx(400);
		cornerRadius = DimensionUtils.dpToPx(10);
		// With an anchor the bottom corners start at 200dp instead of 400dp.
		bottomCornerRadius = DimensionUtils.dpToPx(anchorView != null ? 200 : 400);
		buttonsContainer.setRippleEnabled(false);
		buttonsContainer.setBaseBackgroundColor(0xffffffff);
		buttonsContainer.setCorners(topCornerRadius, topCornerRadius, bottomCornerRadius, bottomCornerRadius);
		buttonsContainer.setScaleX(0);
		buttonsContainer.setScaleY(0);
		attachedBackground = new ScalePathDrawable();
		attachedBackground.scale = 0.0f;
		attachedBackground.invalidateSelf();
		attachedView.setBackground(attachedBackground);
		rootLayout.setOnClickListener(this);

		syncFloatingButton();

		buttonsContainer.removeAllViews();
		// A zero-size UNSPECIFIED spec lets each row report its natural width; dividers are not
		// measured.
		int maxWidth = 0;
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int a = 0; a < items.size(); a++) {
			View view;
			if (TextUtils.isEmpty(items.get(a).label)) {
				view = new View(getContext());
				view.setBackgroundColor(0xffeeeeee);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(1));
				params.setMargins(0, DimensionUtils.dpToPx(8), 0, DimensionUtils.dpToPx(8));
				view.setLayoutParams(params);
			} else {
				Item item = items.get(a);
				view = LayoutInflater.from(getContext()).inflate(R.layout.overlay_dialog_item, buttonsContainer, false);
				TextView textView = view.findViewById(R.id.overlayDialogItemName);
				if (textView != null) {
					textView.setText(item.label);
				}
				ImageView icon = view.findViewById(R.id.overlayDialogItemIcon);
				if (icon != null) {
					icon.setImageDrawable(item.icon);
				}
				view.setTag(item.itemId);
				view.setOnClickListener(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.measure(spec, spec);
				if (maxWidth < view.getMeasuredWidth()) {
					maxWidth = view.getMeasuredWidth();
				}
			}
			buttonsContainer.addView(view, 0);
		}

		// Every child, dividers included, gets the widest row's width; rows of 120px and 180px
		// both become 180px. If all rows are dividers, maxWidth stays 0 and the widths are left as
		// set.
		if (maxWidth > 0) {
			for (int a = 0; a < buttonsContainer.getChildCount(); a++) {
				View view = buttonsContainer.getChildAt(a);
				view.getLayoutParams().width = maxWidth;
			}
		}

		// Rows start invisible and fade in after the container has grown.
		for (int a = 0; a < buttonsContainer.getChildCount(); a++) {
			View view = buttonsContainer.getChildAt(a);
			view.setAlpha(0);
		}

		layoutContainer();

		floatingButton.animateToClosed();
		// the opening pulse starts without delay
		AnimatorSet pulse = createPulseAnimatorSet(floatingButton);
		pulse.setStartDelay(0);
		pulse.start();

		for (int a = 0; a < buttonsContainer.getChildCount(); a++) {
			View view = buttonsContainer.getChildAt(a);
			animateItemAlpha(view, 1, true);
		}

		buttonsContainer.setCornersAnimationStartDelay(0);
		buttonsContainer.setCornersAnimationDuration(300);
		buttonsContainer.animateCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
		buttonsContainer.animate()
			.scaleX(1.0f).scaleY(1.0f)
			.setStartDelay(0)
			.setInterpolator(OverlayDialog.ACCELERATE)
			.setDuration(300)
			.setListener(null);
		// Starts the container over the source view's centre and slides it to its laid-out place
		// while it scales up.
		if (sourceView != null) {
			PointF offset = getCenterOffset(sourceView);
			buttonsContainer.setTranslationX(offset.x);
			buttonsContainer.setTranslationY(offset.y);
			buttonsContainer.animate().translationX(0).translationY(0);
		}
		buttonsContainer.animate().start();

		attachedBackground.animateTo(0);
		attachedBackground.startDelay = 0;
		if (attachedBackground.animatorSet != null) {
			attachedBackground.animatorSet.setStartDelay(0);
		}
		attachedBackground.duration = 300;
		if (attachedBackground.animatorSet != null) {
			attachedBackground.animatorSet.setDuration(300);
		}
		attachedBackground.start();

		// Watched only in anchor mode, because only then does the layout follow another view's
		// position.
		if (anchorView != null) {
			layoutObserver = anchorView.getViewTreeObserver();
			layoutObserver.addOnGlobalLayoutListener(layoutListener);
		}
	}

	public OverlayDialog(Context context) {
		// Fullscreen theme, so the scrim and the floating copy cover the whole screen.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	public void addItem(Drawable icon, int itemId, String label) {
		items.add(new Item(icon, itemId, label));
	}

	public final void animateItemAlpha(View view, float alpha, boolean delayed) {
		// The 300ms delay matches the 300ms opening scale, so rows fade in only once the container
		// is full size.
		view.animate().alpha(alpha).setStartDelay(delayed ? 300 : 0).setDuration(200).start();
	}

	@Override
	public void dismiss() {
		removeLayoutListener();
		if (!dismissing) {
			restoreAnchor();
		}
		super.dismiss();
	}

	/**
	 * Returns the view centre's offset from the centre of the visible display frame, used as a
	 * translation. Example: a 1080x1920 frame gives a centre of (540, 960); a 200x100 view at
	 * screen (100, 1700) gives (100-540+100, 1700-960+50) = (-340, 790).
	 */
	public final PointF getCenterOffset(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		int[] loc = new int[2];
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int uiOffsetX = rect.width() / 2;
		int uiOffsetY = rect.height() / 2;
		view.getLocationOnScreen(loc);
		return new PointF(loc[0] - uiOffsetX + width / 2, loc[1] - uiOffsetY + height / 2);
	}

	/**
	 * Gives the floating button the anchor's text, drawable, size, window Y, open fraction and
	 * drawable gravity. Without an anchor, an existing floating button is hidden instead.
	 */
	public final void syncFloatingButton() {
		if (anchorView != null && floatingButton != null) {
			int[] loc = new int[2];
			anchorView.getLocationInWindow(loc);
			floatingButton.setText(anchorView.getText());
			floatingButton.setDrawable(anchorDrawable);
			floatingButton.getLayoutParams().width = anchorView.getWidth();
			floatingButton.getLayoutParams().height = anchorView.getHeight();
			floatingButton.setY(loc[1]);
			floatingButton.setFraction(anchorFraction);
			floatingButton.requestLayout();
			if (anchorView instanceof AnimatedButton) {
				floatingButton.setDrawableGravity(((AnimatedButton) anchorView).getDrawableGravity());
			}
		} else if (floatingButton != null) {
			floatingButton.setVisibility(View.GONE);
		}
	}

	/**
	 * isAlive is checked because removing a listener from a dead ViewTreeObserver throws. Clearing
	 * the field afterwards makes repeated calls do nothing.
	 */
	public final void removeLayoutListener() {
		if (layoutObserver != null && layoutObserver.isAlive()) {
			ColorUtils.removeOnGlobalLayoutListener(layoutObserver, layoutListener);
			layoutObserver = null;
		}
	}

	/**
	 * Measures the container at its natural size and then places it. In anchor mode its bottom
	 * edge sits at the floating button's vertical centre and it scales from bottom centre, so it
	 * grows upward; for example, y=1000, button height 120 and menu height 400 give setY(660),
	 * with the bottom at 1060. Otherwise it is centred and scales from its middle.
	 */
	public final void layoutContainer() {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		buttonsContainer.measure(spec, spec);
		int height = buttonsContainer.getMeasuredHeight();
		int width = buttonsContainer.getMeasuredWidth();
		if (anchorView != null) {
			float y = floatingButton.getY();
			float anchorHeight = floatingButton.getLayoutParams().height;
			buttonsContainer.setY(y + anchorHeight / 2 - height);
			buttonsContainer.setPivotY(height);
			buttonsContainer.setPivotX(width / 2);
			// The attached background strip matches the menu's width and is 0.75 of the button's
			// height (120px gives 90px); it starts at the button's centre line.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (anchorHeight * 0.75f));
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			attachedView.setLayoutParams(layoutParams);
			attachedView.setY((int) (y + anchorHeight / 2));
			attachedView.setVisibility(View.VISIBLE);
		} else {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			buttonsContainer.setLayoutParams(layoutParams);
			buttonsContainer.setPivotY(height / 2);
			buttonsContainer.setPivotX(width / 2);
			attachedView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
			attachedView.setY(0);
			attachedView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the animated exit rather than closing at once.
		animateDismiss();
	}

	@Override
	public void onClick(View view) {
		// The floating button and the scrim close the dialog without notifying the listener; only
		// rows, which carry an Integer tag, report their itemId.
		if (view.getId() != R.id.baseFloatingButton) {
			if (view.getTag() instanceof Integer) {
				if (itemListener != null) {
					itemListener.onItemClick((Integer) view.getTag());
				}
			}
		}

		// Detached first so that a late layout pass cannot move the container while it shrinks
		// away.
		removeLayoutListener();
		animateDismiss();
	}

}
