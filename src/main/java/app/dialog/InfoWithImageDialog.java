/*
 * A full-screen dialog shows a title, a description with an optional tappable link, an optional
 * icon and up to two buttons inside a rounded white frame that animates open and closed. Callers
 * set the public fields or setters first, and onCreate reads them to inflate and bind the views,
 * size the frame through layoutDialog, and then run scale, corner, fade, position and height
 * animations together. When anchorView is set, the frame grows out of that view and shrinks back
 * into it, and a global layout listener on the anchor keeps re-running layoutDialog. Any click or
 * a back press runs animateDismiss, which reverses the animations and calls dismiss once the scale
 * animation ends.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.util.DimensionUtils;

/**
 * onCreate reads the public fields once, so set them before the dialog is first shown; after that,
 * only the setters also update the visible views.
 */
public class InfoWithImageDialog extends Dialog implements View.OnClickListener {
	public CharSequence title;
	public CharSequence description;
	public String linkText;
	public ClickableLinkSpan.SpanClickAction linkCallback;
	/**
	 * A value of 0 hides the icon view entirely instead of leaving an empty gap.
	 */
	public int iconResId;
	public TextView titleView, descriptionView, cancelButtonView, confirmButtonView;
	public ImageView iconView;
	/**
	 * A null config hides that button. When both are null, the confirm view still shows with its
	 * layout text and no listener, and tapping it only dismisses.
	 */
	public ButtonConfig cancelButton, confirmButton;
	public RippleLinearLayout frameLayout;
	/**
	 * When false, layoutDialog makes the frame square (height equals width). When true, the height
	 * is the content height capped at the screen height less twice horizontalPadding.
	 */
	public boolean fullHeight = false;
	public View scrollContainer, buttonsContainer;
	/**
	 * Set in onCreate to 24dp, 5dp and 400dp. maxWidth serves as the corner radius of the fully
	 * rounded closed shape, and verticalPadding as the radius of the open shape.
	 */
	public int maxWidth, horizontalPadding, verticalPadding;
	
	public View anchorView;
	/**
	 * Kept so the listener is removed from the same observer it was added to; removeLayoutListener
	 * resets it to null.
	 */
	public ViewTreeObserver layoutObserver;
	/**
	 * On each layout pass, if the anchor's Y in the window differs from the frame's Y, this moves
	 * the frame to it and calls layoutDialog, which re-measures the frame and resets its size and
	 * translation.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(anchorView != null) {
				int[] location = new int[2];
				anchorView.getLocationInWindow(location);
	
				if(frameLayout.getY() != location[1]) {
					frameLayout.setY(location[1]);
					layoutDialog();
				}
			}
		}
	};
	
	/**
	 * The open scale animation uses the accelerating interpolator and the dismiss one uses the
	 * decelerating interpolator.
	 */
	public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
	public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	
	/**
	 * Stores the values so onCreate can apply them, and applies them now if the views already
	 * exist. The link span is added only when both linkText and linkCallback are non-null.
	 */
	public void setDescriptionWithLink(CharSequence description, String linkText, ClickableLinkSpan.SpanClickAction linkCallback) {
		this.description = description;
		this.linkText = linkText;
		this.linkCallback = linkCallback;
		
		if(descriptionView != null) {
			descriptionView.setText(description);
			
			if(linkText != null && linkCallback != null) {
				int color = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
				
				ClickableLinkSpan.setClickableText(descriptionView, linkText, color, false, linkCallback);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getWindow() != null) {
			// Translucent black scrim behind the frame; the 0x99 alpha lets the screen underneath
			// show through.
			getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		}
		
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info_with_image);
		
		titleView = (TextView)findViewById(R.id.infoWithImageTitleView);
		descriptionView = (TextView)findViewById(R.id.infoWithImageDescriptionView);
		iconView = (ImageView)findViewById(R.id.infoWithImageIconView);
		cancelButtonView = (TextView)findViewById(R.id.infoWithImageCancelButton);
		confirmButtonView = (TextView)findViewById(R.id.infoWithImageConfirmButton);
		
		frameLayout = (RippleLinearLayout)findViewById(R.id.dialogFrame);
		scrollContainer = findViewById(R.id.dialogScrollContainer);
		buttonsContainer = findViewById(R.id.dialogButtonsContainer);
		View frameLayoutContainer = findViewById(R.id.rootLayout);
		
		horizontalPadding = DimensionUtils.dpToPx(24);
		verticalPadding = DimensionUtils.dpToPx(5);
		maxWidth = DimensionUtils.dpToPx(400);
		
		titleView.setText(title);
		descriptionView.setText(description);
		if(linkText != null && linkCallback != null) {
			int color = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
			
			ClickableLinkSpan.setClickableText(descriptionView, linkText, color, false, linkCallback);
		}
		iconView.setImageResource(iconResId);
		iconView.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
		
		frameLayout.setBaseBackgroundColor(0xFFFFFFFF);
		// Radii equal to maxWidth make the frame start as a fully rounded shape; animateCorners
		// below eases them down to verticalPadding.
		frameLayout.setCorners(maxWidth, maxWidth, maxWidth, maxWidth);
		frameLayout.setRippleEnabled(false);
		frameLayout.setScaleX(0);
		frameLayout.setScaleY(0);
		// A tap on the root layout outside the buttons also reaches onClick, so tapping the
		// backdrop dismisses the dialog.
		frameLayoutContainer.setOnClickListener(this);
		
		cancelButtonView.setOnClickListener(this);
		confirmButtonView.setOnClickListener(this);
		
		bindButton(cancelButtonView, cancelButton);
		bindButton(confirmButtonView, confirmButton);
		if(cancelButton == null && confirmButton == null) {
			cancelButtonView.setVisibility(View.GONE);
			confirmButtonView.setVisibility(View.VISIBLE);
		}
		
		// Gives the frame its first size and centred position. Its square height matches
		// startHeight of the height animator below.
		layoutDialog();
		
		buttonsContainer.setAlpha(0);
		// The content fades in only after the 400ms scale and corner animations finish, so text
		// does not show in the tiny or rounded frame.
		buttonsContainer.animate().alpha(1).setStartDelay(400).setDuration(100).start();
		scrollContainer.setAlpha(0);
		scrollContainer.animate().alpha(1).setStartDelay(400).setDuration(100).start();
		
		frameLayout.setCornersAnimationStartDelay(0);
		frameLayout.setCornersAnimationDuration(400);
		frameLayout.animateCorners(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
		
		// Start from the anchor's size so the dialog appears to grow out of it
		float startScale = 0;
		// Scales the frame down to the anchor's on-screen width. For example, a 48px anchor at
		// scale 1 and a 960px frame give 0.05. Without an anchor the frame grows from 0.
		if(anchorView != null && frameLayout.getMeasuredWidth() > 0) {
			startScale = anchorView.getWidth() * anchorView.getScaleX() / frameLayout.getMeasuredWidth();
		}
		
		frameLayout.setScaleX(startScale);
		frameLayout.setScaleY(startScale);
		// Only configured here; translation targets are added to the same ViewPropertyAnimator
		// below, and everything starts together at the animate().start() call near the end.
		// setListener(null) clears any dismiss listener left on this view's animator.
		frameLayout.animate().scaleX(1).scaleY(1).setStartDelay(0)
				.setInterpolator(ACCELERATE_INTERPOLATOR).setDuration(400)
				.setListener(null);
				
		Rect r = new Rect();
		// The visible display frame leaves out system bars, so centring uses the area the user can
		// actually see.
		frameLayout.getWindowVisibleDisplayFrame(r);
		
		// AT_MOST caps the width at the visible width less padding on both sides. UNSPECIFIED lets
		// the height grow to the full content height, which the height animation uses as its end
		// value, capped when fullHeight is set.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				r.width() - (horizontalPadding * 2),
				View.MeasureSpec.AT_MOST
		);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				0,
				View.MeasureSpec.UNSPECIFIED
		);
		frameLayout.measure(widthMeasureSpec, heightMeasureSpec);
		
		if(anchorView != null) {
			PointF anchorCenter = getViewCenter(anchorView);
			
			float startX = anchorCenter.x - (frameLayout.getMeasuredWidth() / 2.0f);
			// The start square is width by width, so both offsets subtract half the width to
			// centre that square on the anchor's centre.
			float startY = anchorCenter.y - (frameLayout.getMeasuredWidth() / 2.0f);
			
			frameLayout.setTranslationX(startX);
			frameLayout.setTranslationY(startY);
			
			float x = (r.width() / 2.0f) - (frameLayout.getMeasuredWidth() / 2.0f);
			// Centres the frame vertically but never above horizontalPadding. With r.height 1920,
			// padding 72 and height 600, min(888, 300) gives y = 660. With height 2400, min(888,
			// 1200) gives y = 72, pinning the top edge.
			float y = (r.height() / 2.0f) - Math.min((r.height() / 2.0f) - horizontalPadding, ((frameLayout.getMeasuredHeight() / 2.0f)));
			
			frameLayout.animate().translationX(x).translationY(y);
		} else {
			float x = (r.width() / 2.0f) - (frameLayout.getMeasuredWidth() / 2.0f);
			float y = (r.height() / 2.0f) - Math.min((r.height() / 2.0f) - horizontalPadding, ((frameLayout.getMeasuredHeight() / 2.0f)));
	
			frameLayout.setTranslationX(x);
			frameLayout.setTranslationY(y);
		}
		
		// Height goes from a square (width x width) to the measured height
		float startHeight = frameLayout.getMeasuredWidth();
		// Grows from the square to the content height, capped to the visible height when
		// fullHeight is set. The animation runs from 100ms to 500ms, overlapping the scale
		// animation.
		float endHeight = fullHeight ?
				Math.min(frameLayout.getMeasuredHeight(), r.height() - (horizontalPadding * 2)) :
				frameLayout.getMeasuredHeight();
		
		ValueAnimator animator = new ValueAnimator();
		animator.setFloatValues(startHeight, endHeight);
		animator.setStartDelay(100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object object = animation.getAnimatedValue();
				
				// Any animated value that is not a Float cancels the animator instead of setting a
				// bad height.
				if (object instanceof Float) {
					float value = ((Float) object).floatValue();
					
					// Changing the layout params height and then calling requestLayout on every
					// frame is what makes the frame resize visibly.
					frameLayout.getLayoutParams().height = (int)value;
					frameLayout.requestLayout();
				} else {
					animation.cancel();
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		animator.setDuration(400);
		animator.start();
		
		frameLayout.animate().start();
		if(anchorView != null) {
			// Registered after the animations start. removeLayoutListener detaches it through the
			// stored observer.
			layoutObserver = anchorView.getViewTreeObserver();
			layoutObserver.addOnGlobalLayoutListener(layoutListener);
		}
	}
	
	/**
	 * Reverses the open sequence. The content fades out during the first 100ms. From 100 to 400ms
	 * the corners round back to maxWidth, the frame shrinks, and its height collapses to a square.
	 * The scale listener's onAnimationEnd then calls dismiss.
	 */
	public final void animateDismiss() {
		buttonsContainer.setAlpha(1);
		buttonsContainer.animate().alpha(0).setStartDelay(0).setDuration(100).start();
		scrollContainer.setAlpha(1);
		scrollContainer.animate().alpha(0).setStartDelay(0).setDuration(100).start();
		
		frameLayout.setCornersAnimationStartDelay(100);
		frameLayout.setCornersAnimationDuration(300);
		frameLayout.animateCorners(maxWidth, maxWidth, maxWidth, maxWidth);
		frameLayout.animate().scaleX(0).scaleY(0).setStartDelay(100)
				.setInterpolator(DECELERATE_INTERPOLATOR).setDuration(300)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						InfoWithImageDialog.this.dismiss();
					}
				});
				
		Rect r = new Rect();
		frameLayout.getWindowVisibleDisplayFrame(r);
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				r.width() - (horizontalPadding * 2),
				View.MeasureSpec.AT_MOST
		);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				0,
				View.MeasureSpec.UNSPECIFIED
		);
		// Re-measured here because the height animation below needs the full content height as its
		// start.
		frameLayout.measure(widthMeasureSpec, heightMeasureSpec);
		
		if(anchorView != null) {
			float startScale = 0;
			if(frameLayout.getMeasuredWidth() > 0) {
				startScale = anchorView.getWidth() * anchorView.getScaleX() / frameLayout.getMeasuredWidth();
			}

			float x = (r.width() / 2.0f) - (frameLayout.getMeasuredWidth() / 2.0f);
			float y = (r.height() / 2.0f) - Math.min((r.height() / 2.0f) - horizontalPadding, ((frameLayout.getMeasuredHeight() / 2.0f)));
			
			frameLayout.setTranslationX(x);
			// Snaps the frame to its centred position first, then animates it towards the square
			// over the anchor. The later scaleX/scaleY calls replace the earlier 0 targets, so the
			// frame ends at the anchor's size.
			frameLayout.setTranslationY(y);
			
			PointF anchorCenter = getViewCenter(anchorView);
			
			float endX = anchorCenter.x - (frameLayout.getMeasuredWidth() / 2.0f);
			float endY = anchorCenter.y - (frameLayout.getMeasuredWidth() / 2.0f);
			
			frameLayout.animate().translationX(endX).translationY(endY).scaleX(startScale).scaleY(startScale);
		} else {
			float x = (r.width() / 2.0f) - (frameLayout.getMeasuredWidth() / 2.0f);
			float y = (r.height() / 2.0f) - Math.min((r.height() / 2.0f) - horizontalPadding, ((frameLayout.getMeasuredHeight() / 2.0f)));
			frameLayout.animate().translationX(x).translationY(y);
		}
		
		// Starts from the full measured height even when fullHeight capped the open height, and
		// collapses to a width-sized square.
		float startHeight = frameLayout.getMeasuredHeight();
		float endHeight = frameLayout.getMeasuredWidth();
		
		ValueAnimator animator = new ValueAnimator();
		animator.setFloatValues(startHeight, endHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Unlike the open animator, this casts without a check.
				frameLayout.getLayoutParams().height = (int)((Float)animation.getAnimatedValue()).floatValue();
				frameLayout.requestLayout();
			}
		});
		animator.setStartDelay(100);
		animator.setDuration(300);
		animator.start();
		
		frameLayout.animate().start();
	}
	
	// Center of the view on screen, taking its scale into account
	public final PointF getViewCenter(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		
		int[] absPos = new int[2];
		view.getLocationOnScreen(absPos);
		
		return new PointF(
				absPos[0] + width / 2.0f * view.getScaleX(),
				absPos[1] + height / 2.0f * view.getScaleY()
		);
	}
	
	public final void removeLayoutListener() {
		// Skips the removal once the observer is dead or already detached. Clearing the field
		// makes repeat calls from onClick, onBackPressed and dismiss do nothing.
		if(layoutObserver != null && layoutObserver.isAlive()) {
			ColorUtils.removeOnGlobalLayoutListener(layoutObserver, layoutListener);
			layoutObserver = null;
		}
	}
	
	/**
	 * Stores the title for onCreate and updates the view at once if it already exists.
	 */
	public void setTitleText(CharSequence text) {
		this.title = text;
		
		if(titleView != null) {
			titleView.setText(text);
		}
	}
	
	@Override
	public void dismiss() {
		// The listener is removed first so the anchor's layout passes no longer move a frame that
		// is going away.
		removeLayoutListener();
		super.dismiss();
	}
	
	/**
	 * Stores the resource for onCreate and, once the icon view exists, shows the image or hides
	 * the view when the id is 0.
	 */
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
		if(iconView != null) {
			iconView.setImageResource(iconResId);
			iconView.setVisibility(this.iconResId != 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * The button background is cleared and the text size is applied in raw pixels, so textSize
	 * must already be in px.
	 */
	public final void bindButton(TextView button, ButtonConfig bConfig) {
		if(bConfig != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(bConfig.text);
			button.setBackgroundResource(0);
			button.setTextColor(bConfig.textColor);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, bConfig.textSize);
			button.setAllCaps(true);
		} else {
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sizes the frame from the full display metrics, not the visible frame used by the animations.
	 * The width is capped at the screen width less both paddings, and the height is square unless
	 * fullHeight applies. The frame is centred with the same top clamp as in onCreate.
	 */
	public final void layoutDialog() {
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				screenWidth - (horizontalPadding * 2),
				View.MeasureSpec.AT_MOST
		);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				0,
				View.MeasureSpec.UNSPECIFIED
		);
		frameLayout.measure(widthMeasureSpec, heightMeasureSpec);
		final int height = frameLayout.getMeasuredHeight();
		final int width = frameLayout.getMeasuredWidth();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width,
				fullHeight ?
						Math.min(height, screenHeight - (horizontalPadding * 2)) :
						width
		);
		frameLayout.setLayoutParams(params);
		frameLayout.setTranslationX((screenWidth / 2.0f) - (width / 2.0f));
		frameLayout.setTranslationY(
				(screenHeight / 2.0f) - Math.min(
						((screenHeight / 2.0f) - horizontalPadding),
						((height / 2.0f))
				)
		);
	}
	
	public InfoWithImageDialog(Context context) {
		// The full-screen theme lets the dialog window cover the whole display, so the scrim and
		// translations are measured against the screen.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}
	
	@Override
	public void onBackPressed() {
		removeLayoutListener();
		animateDismiss();
	}
	
	/**
	 * Holds the text, text colour, pixel text size and click listener that bindButton and onClick
	 * read.
	 */
	public static class ButtonConfig {
		public View.OnClickListener listener;
		public int textColor;
		public int textSize;
		public CharSequence text;
		
		public ButtonConfig(CharSequence text, int textColor, int textSizePx, boolean shouldDismissOnClick,
					 int bgColor, View.OnClickListener listener) {
			this.listener = listener;
			this.textColor = textColor;
			this.textSize = textSizePx;
			this.text = text;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.infoWithImageCancelButton:
				if (cancelButton != null && cancelButton.listener != null) {
					cancelButton.listener.onClick(v);
				}
				break;
			case R.id.infoWithImageConfirmButton:
				if (confirmButton != null && confirmButton.listener != null) {
					confirmButton.listener.onClick(v);
				}
				break;
		}
		
		removeLayoutListener();
		animateDismiss();
	}
}
