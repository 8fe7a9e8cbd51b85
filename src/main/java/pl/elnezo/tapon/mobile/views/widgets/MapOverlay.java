/*
 * Turns vertical drags, flings, taps and mouse-wheel scrolls into a private scroll offset that
 * drives a collapsible map panel on a receipt details screen. onInterceptTouchEvent claims a
 * gesture once vertical movement passes the touch slop. onTouchEvent then feeds each move to
 * overScrollBy, and onOverScrolled passes the result to scrollTo. scrollTo stores the offset in
 * its own fields and repositions the fragment's image frame, gradients, content and options from
 * it. On release, settle snaps the panel to one of two resting offsets. Every use of the listener
 * casts it to PanelGestureListener.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.model.StorageFile;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptDetailsFragment.PanelGestureListener;

public class MapOverlay extends ViewGroup {
	/**
	 * Empty marker type; each use casts the listener to PanelGestureListener, so any other
	 * implementation fails with ClassCastException on the first callback.
	 */
	public interface GestureListener {
	}

	public GestureListener gestureListener;

	/**
	 * scrollTo and setScrollY write these fields instead of calling the superclass, so
	 * View.getScrollY is left unchanged; read them through getScrollYEx and getScrollXEx.
	 */
	public int scrollX;
	public int scrollY;
	/**
	 * Y of the active pointer at the last handled event, in view coordinates; each move's delta is
	 * measured from it.
	 */
	public int lastY;
	public boolean dragging = false;
	/**
	 * This and the three values below come from ViewConfiguration and are scaled to screen
	 * density.
	 */
	public int touchSlop;
	public int overscrollDistance;
	public int minFlingVelocity;
	public int maxFlingVelocity;
	/**
	 * -1 means no pointer is tracked; it is set on down, handed over on pointer up, and reset on
	 * up or cancel.
	 */
	public int activePointerId = -1;
	/**
	 * Highest scroll offset, set only through setScrollRange; it stays 0 until then.
	 */
	public int scrollRange;
	public boolean scrollingEnabled = true;
	/**
	 * Obtained lazily and nulled by recycleVelocityTracker, so every use checks it for null first.
	 */
	public VelocityTracker velocityTracker;

	public MapOverlay(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setFocusable(true);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		overscrollDistance = configuration.getScaledOverscrollDistance();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Ends a drag: drops the velocity tracker, then snaps an unlocked panel open or closed from
	 * its current offset. With imageNegativeOffset -400, an offset of -150 (150 < 200) expands and
	 * -300 collapses.
	 */
	public final void settle() {
		dragging = false;
		recycleVelocityTracker();

		// Without a listener, or while the fragment is closing, only the drag state and tracker
		// are reset.
		if (gestureListener != null) {
			PanelGestureListener listener = (PanelGestureListener) gestureListener;
			ReceiptDetailsFragment fragment = listener.fragment;
			if (!fragment.isClosing) {
				int target;
				// snap the panel to the nearer resting position
				if (Math.abs(listener.panelOffset) < Math.abs(fragment.imageNegativeOffset / 2)) {
					ReceiptDetailsFragment.showFullImage(fragment);
					target = fragment.fullHeight;
				} else {
					// Already resting at imageNegativeOffset (within 0.0001): return without
					// calling expandImage or rewriting panelOffset.
					if (!(Math.abs(listener.panelOffset - fragment.imageNegativeOffset) > 0.0001F)) {
						return;
					}
					fragment.expandImage();
					target = fragment.imageNegativeOffset;
				}
				listener.panelOffset = target;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!scrollingEnabled) {
			return false;
		}

		int action = event.getAction();
		// A drag that is already claimed keeps being intercepted without rechecking.
		if (action == MotionEvent.ACTION_MOVE && dragging) {
			return true;
		}

		// At offset 0 with nothing to scroll downward, children keep the event.
		// canScrollVertically(1) is false whenever scrollRange does not exceed the view height,
		// because computeVerticalScrollRange then returns the height, which leaves a scrollable
		// range of zero.
		if (getScrollYEx() == 0 && !canScrollVertically(1)) {
			return false;
		}

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final int activePointerId = this.activePointerId;
				// No down has been seen since the last reset, so there is no pointer to measure.
				if (activePointerId == -1) {
					break;
				}

				final int pointerIndex = event.findPointerIndex(activePointerId);
				if (pointerIndex == -1) {
					Log.e("MapOverlay", "Invalid pointerId=" + activePointerId
							+ " in onInterceptTouchEvent");
					break;
				}

				final int y = (int) event.getY(pointerIndex);
				final int yDiff = Math.abs(y - lastY);
				// Example: touchSlop 8, lastY 100, y 109 gives a difference of 9, which starts a
				// drag. lastY becomes 109, so onTouchEvent's first delta starts there with no slop
				// subtracted.
				if (yDiff > touchSlop) {
					dragging = true;
					lastY = y;

					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
					}
					velocityTracker.addMovement(event);
					final ViewParent parent = getParent();
					if (parent != null) {
						// Stops ancestors from intercepting the rest of this drag.
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				final int y = (int) event.getY();
				lastY = y;
				activePointerId = event.getPointerId(0);

				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);

				// A down is never intercepted, so children still receive taps.
				dragging = false;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				dragging = false;
				activePointerId = -1;
				recycleVelocityTracker();
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				handlePointerUp(event);
				break;
			}

			case MotionEvent.ACTION_UP: {
				dragging = false;
				activePointerId = -1;
				recycleVelocityTracker();
				break;
			}
		}
		// True only once a drag has started; until then events keep going to children.
		return dragging;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			return false;
		}

		// A copy of the event is added to the tracker after the switch, whichever branch ran, and
		// recycled at the end.
		final MotionEvent vtev = MotionEvent.obtain(ev);

		final int actionMasked = ev.getActionMasked();

		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN: {
				dragging = false;

				final int y = (int) ev.getY();
				lastY = y;
				activePointerId = ev.getPointerId(0);
				break;
			}

			// A new finger becomes the active pointer. lastY moves to it, so the next delta does
			// not jump by the distance between the fingers.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = ev.getActionIndex();
				final int y = (int) ev.getY(index);
				lastY = y;
				activePointerId = ev.getPointerId(index);
				break;
			}

			case MotionEvent.ACTION_MOVE:
				final int activePointerIndex = ev.findPointerIndex(activePointerId);
				if (activePointerIndex == -1) {
					Log.e("MapOverlay", "Invalid pointerId=" + activePointerId
							+ " in onTouchEvent");
					break;
				}

				final int y = (int) ev.getY(activePointerIndex);
				// A positive deltaY means the finger moved up, which raises the offset and shrinks
				// the visible panel in scrollTo.
				int deltaY = lastY - y;
				if (!dragging && Math.abs(deltaY) > touchSlop) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					dragging = true;
					// Removes the slop so the panel does not jump: with touchSlop 8 and deltaY 12,
					// the panel scrolls by 4.
					if (deltaY > 0) {
						deltaY -= touchSlop;
					} else {
						deltaY += touchSlop;
					}
				}
				if (dragging) {
					lastY = y;

					final int oldY = getScrollYEx();
					final int range = getScrollRange();

					// overScrollBy clamps the new offset to 0..range, plus up to
					// overscrollDistance as the overscroll mode allows, and reports it through
					// onOverScrolled. When it clamps, the tracker is cleared so the edge hit does
					// not count toward fling velocity.
					if (overScrollBy(0, deltaY, 0, oldY, 0, range, 0, overscrollDistance, true)) {
						if (velocityTracker != null) {
							velocityTracker.clear();
						}
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				// Reads the current active pointer again, whether or not handlePointerUp switched
				// it.
				lastY = (int) ev.getY(ev.findPointerIndex(activePointerId));
				break;

			case MotionEvent.ACTION_UP: {
				// A gesture that never passed the slop counts as a tap. Unless the fragment is
				// closing or its receipt file is busy, mainScroll returns to the top,
				// showFullImage runs and panelOffset becomes fullHeight.
				if (!dragging) {
					performClick();
					if (gestureListener != null) {
						PanelGestureListener listener = (PanelGestureListener) gestureListener;
						ReceiptDetailsFragment fragment = listener.fragment;
						if (!fragment.isClosing) {
							StorageFile storageFile = fragment.receiptFile;
							if (storageFile == null || !storageFile.isBusy()) {
								fragment.mainScroll.scrollTo(0, 0);
								ReceiptDetailsFragment.showFullImage(fragment);
								listener.panelOffset = fragment.fullHeight;
							}
						}
					}
				} else {
					if (velocityTracker != null) {
						// Pixels per second, capped at maxFlingVelocity.
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);

						// A fling counts only if it is faster than minFlingVelocity; at offset 0
						// the velocity must be positive, and at scrollRange it must be negative.
						if ((Math.abs(initialVelocity) > minFlingVelocity)
								&& ((getScrollYEx() > 0 || initialVelocity > 0) && (getScrollYEx() < getScrollRange() || initialVelocity < 0))) {
							if (gestureListener != null) {
								PanelGestureListener listener = (PanelGestureListener) gestureListener;
								ReceiptDetailsFragment fragment = listener.fragment;
								// a fast downward fling expands the map
								if (!fragment.isClosing && initialVelocity > 1500) {
									ReceiptDetailsFragment.showFullImage(fragment);
									listener.panelOffset = fragment.fullHeight;
								}
							}
						}
					}
					// settle then recycles the tracker and snaps from panelOffset, which a fling
					// above may just have set to fullHeight.
					activePointerId = -1;
					settle();
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					activePointerId = -1;
					settle();
				}
				break;
		}

		// settle may have nulled the tracker.
		if (velocityTracker != null) {
			velocityTracker.addMovement(vtev);
		}
		vtev.recycle();
		// Every event is consumed while scrolling is enabled.
		return true;
	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// overScrollBy only reports the new position; this call is what moves the panel.
		scrollTo(scrollX, scrollY);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The tracker is dropped when a child keeps the gesture; the next down or drag obtains a
		// new one.
		if (disallowIntercept) {
			recycleVelocityTracker();
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollTo(scrollX + x, scrollY + y);
	}

	private int getScrollRange() {
		return scrollRange;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Repeated positions are skipped, so the layout work below runs only on a change; a first
		// call with 0,0 does nothing, because the fields start at 0.
		if (x == this.scrollX && y == this.scrollY) return;

		scrollX = x;
		scrollY = y;

		if (gestureListener != null) {
			PanelGestureListener listener = (PanelGestureListener) gestureListener;
			ReceiptDetailsFragment fragment = listener.fragment;
			ConfigurableScrollView view = fragment.mainScroll;
			// mainScroll's own scrolling is turned off on every offset change.
			view.setScrollingEnabled(false);
			// With fullHeight 600, collapsedHeight 200 and y 100: shownHeight 500, panelOffset -100,
			// mapOffset 50.
			int visibleHeight = fragment.fullHeight - y;
			// Clamped below at collapsedHeight: with the example values, y 500 gives visibleHeight
			// 100 but shownHeight still 200.
			float shownHeight = Math.max(fragment.collapsedHeight, visibleHeight);
			listener.panelOffset = Math.min(-(fragment.fullHeight - shownHeight), 0.0F);
			listener.mapOffset = Math.max(fragment.fullHeight / 2 - shownHeight / 2.0F, 0.0F);
			fragment.imageFrame.setY(listener.panelOffset);
			fragment.topGradient.setY(0.0F);
			fragment.bottomGradient.setY(shownHeight - fragment.collapsedHeight);
			fragment.receiptImage.setY(listener.mapOffset);
			fragment.contentScroll.setY(shownHeight);
			fragment.optionsContainer.setY(fragment.getOptionsOffset() + shownHeight);
			fragment.imageOverlay.getLayoutParams().height = (int) shownHeight;
			fragment.imageOverlay.requestLayout();
			// The keyboard is dismissed once the panel is more than 1px away from its collapsed
			// height.
			if (Math.abs(shownHeight - fragment.collapsedHeight) > 1.0F && fragment.getMainActivity().isKeyboardShown()) {
				fragment.getMainActivity().dismissKeyboardOrContent();
			}
			// the header fades out while the map grows up to twice its minimum height
			float alpha = 1.0F - (Math.min(Math.max(1.0F, (float) visibleHeight / fragment.collapsedHeight), 2.0F) - 1.0F);
			// Example: with collapsedHeight 200 and visibleHeight 300, the ratio is 1.5 and alpha
			// is 0.5; 400 or more gives 0, and 200 or less gives 1.
			fragment.bottomGradient.setAlpha(alpha);
		}
	}

	/**
	 * If the lifted finger was the active one, tracking passes to pointer 0, or to pointer 1 if
	 * pointer 0 lifted. lastY is reset and the tracker cleared so old velocity is not mixed in.
	 * Lifting any other finger changes nothing.
	 */
	public final void handlePointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastY = (int) ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Nulling the field prevents reuse of a recycled tracker; repeated calls do nothing.
	 */
	public final void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void setScrollY(int scrollY) {
		// Writes only the field, without the panel updates that scrollTo performs.
		this.scrollY = scrollY;
	}

	public int getScrollYEx() {
		return scrollY;
	}

	public int getScrollXEx() {
		return scrollX;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Wheel input from a pointer-class source scrolls by half the axis value, truncated and
		// clamped to 0..scrollRange, unless a touch drag is running. Example: vScroll 4 moves the
		// offset from 10 to 8, while a value of 1 truncates to 0 and falls through to super.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_SCROLL:
					if (!dragging) {
						final float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
						if (vScroll != 0) {
							final int delta = (int) (vScroll * 0.5f);
							final int range = getScrollRange();
							int oldScrollY = this.scrollY;
							int newScrollY = oldScrollY - delta;
							if (newScrollY < 0) {
								newScrollY = 0;
							} else if (newScrollY > range) {
								newScrollY = range;
							}
							if (newScrollY != oldScrollY) {
								scrollTo(scrollX, newScrollY);
								return true;
							}
						}
					}
			}
		}
		return super.onGenericMotionEvent(event);
	}

	public void setScrollRange(int scrollRange) {
		this.scrollRange = scrollRange;
	}

	public void setOnGestureListener(GestureListener listener) {
		this.gestureListener = listener;
	}

	@Override
	public int computeVerticalScrollRange() {
		int count = getHeight();
		int contentHeight = getScrollRange();
		if (contentHeight < count) {
			return count;
		}
		int scrollRange = getScrollRange();
		int overscrollBottom = Math.max(0, scrollRange - count);
		if (getScrollYEx() < 0) {
			scrollRange -= getScrollYEx();
		} else if (getScrollYEx() > overscrollBottom) {
			scrollRange += getScrollYEx() - overscrollBottom;
		}

		return scrollRange;
	}

	@Override
	public int computeVerticalScrollOffset() {
		// Negative overscroll is reported as 0.
		return Math.max(0, getScrollYEx());
	}

	@Override
	public int computeVerticalScrollExtent() {
		return getHeight();
	}
}
