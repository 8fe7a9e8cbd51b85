/*
 * Lets the user reorder list rows by long-pressing a row and dragging a bitmap copy of it. The
 * long-click listener snapshots the row under the ACTION_DOWN point into dragDrawable and hides
 * the row. onTouchEvent then moves that drawable with the finger, checkSwap asks the ordering
 * listener to swap the row with a neighbour once the drawable's top passes that neighbour's top,
 * and autoScroll scrolls when the drawable reaches an edge. Drag state is shared through mobileId,
 * aboveId and belowId (adapter ids, not positions), the two bounds rectangles, downY and
 * dragOffset. On finger up stopDrag animates the drawable back into the row's slot, first waiting
 * for any scroll to settle.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.elnezo.tapon.mobile.R;

import app.util.DimensionUtils;

import app.widget.ListSnapshotAnimator;

/**
 * ListView whose items can be reordered by long-pressing and dragging them.
 */
@SuppressLint("InlinedApi")
@TargetApi(14)
public class DynamicListView extends ListView {

	/**
	 * Dynamic list ordering handler interface implementation for dynamic list
	 */
	public interface OnListOrderingListener {

		/**
		 * Called for swap items in list
		 *
		 * @param fromPosition Position of the dragged view
		 * @param toPosition   Position of the view it is swapped with
		 * @param drop         always <code>true</code> when called by this view
		 */
		void onItemsSwapped(int fromPosition, int toPosition, boolean drop);

	}

	/**
	 * Interpolates each edge linearly, e.g. left 0 to 100 at fraction 0.25 gives 25; the same Rect
	 * object is returned on every call, so a caller holding it sees it change on the next call.
	 */
	public static final TypeEvaluator<Rect> BOUNDS_EVALUATOR = new TypeEvaluator<Rect>() {

		public Rect result = new Rect();

		@Override
		public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
			result.set(interpolate(startValue.left, endValue.left, fraction), interpolate(startValue.top, endValue.top, fraction), interpolate(startValue.right, endValue.right, fraction), interpolate(startValue.bottom, endValue.bottom, fraction));
			return result;
		}

		public final int interpolate(int start, int end, float fraction) {
			return (int) (start + fraction * (end - start));
		}

	};

	public static final int AUTO_SCROLL_DP = DimensionUtils.dpToPx(15);
	/**
	 * Transparent margin on each side of the drag snapshot, leaving room for the shadow; both
	 * bounds rectangles include it.
	 */
	public static final int DRAG_PADDING_DP = DimensionUtils.dpToPx(10);

	public int lastTouchY = -1;

	public int downY = -1;
	public int downX = -1;

	/**
	 * Drag distance carried over from earlier swaps, because downY is moved to the finger after
	 * each swap.
	 */
	public int dragOffset = 0;

	public BitmapDrawable dragDrawable;
	public Rect dragBounds;
	public Rect originalBounds;

	public ListSnapshotAnimator dragDecorator;

	public boolean dragging = false;
	public boolean autoScrolling = false;
	public int autoScrollSpeed = 0;

	/**
	 * Adapter ids of the dragged row and its two neighbours; -1 when no drag is active.
	 */
	public long aboveId = -1, mobileId = -1, belowId = -1;
	public OnListOrderingListener listOrderingListener;

	public int activePointerId = -1;

	public int scrollState = 0;
	/**
	 * Set when the finger lifts while the list still scrolls, so onScrollStateChanged can finish
	 * the drop once it is idle.
	 */
	public boolean waitingForScroll = false;

	/**
	 * Updates the neighbor ids and checks for swaps while the list scrolls during a drag,
	 * and continues auto scrolling or a pending drop once scrolling stops.
	 */
	public OnScrollListener scrollListener = new OnScrollListener() {
		private int previousFirstVisibleItem = -1;
		private int previousVisibleItemCount = -1;
		private int currentFirstVisibleItem;
		private int currentVisibleItemCount;
		private int currentScrollState;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			currentFirstVisibleItem = firstVisibleItem;
			currentVisibleItemCount = visibleItemCount;

			// The first call seeds the previous values, so no swap check runs until the visible
			// range actually changes.
			previousFirstVisibleItem = ((previousFirstVisibleItem == -1) ? firstVisibleItem : previousFirstVisibleItem);
			previousVisibleItemCount = ((previousVisibleItemCount == -1) ? visibleItemCount : previousVisibleItemCount);

			if (currentFirstVisibleItem != previousFirstVisibleItem) {
				if (dragging && mobileId != -1) {
					updateNeighborIds(mobileId);
					checkSwap();
				}
			}

			// Also compares the end of the visible range, so a change in the last visible row
			// alone still triggers a check.
			if ((currentFirstVisibleItem + currentVisibleItemCount) != (previousFirstVisibleItem + previousVisibleItemCount)) {
				if (dragging && mobileId != -1) {
					updateNeighborIds(mobileId);
					checkSwap();
				}
			}

			previousFirstVisibleItem = currentFirstVisibleItem;
			previousVisibleItemCount = currentVisibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
			DynamicListView.this.scrollState = scrollState;

			// Once a scroll settles, either another auto scroll step runs if the drawable is still
			// at an edge, or a drop postponed by stopDrag completes.
			if (currentVisibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
				if (dragging && autoScrolling) {
					autoScroll();
				} else if (waitingForScroll) {
					stopDrag();
				}
			}
		}

	};

	public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View child, int position, long id) {
			boolean result = false;

			if (mobileId == -1) {
				// The row is found from the ACTION_DOWN coordinates rather than from the position
				// argument.
				int childIndex = pointToPosition(downX, downY) - getFirstVisiblePosition();

				int itemNum = 0;
				View selectedView = getChildAt(childIndex);
				if (mobileId == -1) {
					final int pos = getPositionForView(selectedView);
					if (pos != AdapterView.INVALID_POSITION) {
						itemNum = pos;
						dragOffset = 0;
						mobileId = getAdapter().getItemId(itemNum);
						int selectedWidth = selectedView.getWidth();
						int selectedHeight = selectedView.getHeight();
						int top = selectedView.getTop();
						int left = selectedView.getLeft();

						int padding = DRAG_PADDING_DP;
						Bitmap bm = Bitmap.createBitmap(selectedView.getWidth(), selectedView.getHeight(), Bitmap.Config.ARGB_8888);
						selectedView.draw(new Canvas(bm));

						// The snapshot is copied into a bitmap larger by the padding on every
						// side; the nine-patch shadow is drawn over it when the resource carries a
						// nine-patch chunk.
						Bitmap paddedBitmap = Bitmap.createBitmap(bm.getWidth() + padding * 2, bm.getHeight() + padding * 2, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(paddedBitmap);
						canvas.drawBitmap(bm, padding, padding, null);

						Drawable shadow = null;
						Bitmap decodedImage = BitmapFactory.decodeResource(getResources(), R.drawable.e_3_p10);

						if (decodedImage.getNinePatchChunk() != null) {
							byte[] chunk = decodedImage.getNinePatchChunk();
							Rect rect = new Rect(padding, padding, padding, padding);
							shadow = new NinePatchDrawable(getResources(), decodedImage, chunk, rect, null);
						}

						if (shadow != null) {
							shadow.setBounds(new Rect(0, 0, paddedBitmap.getWidth(), paddedBitmap.getHeight()));
							shadow.draw(canvas);
						}

						BitmapDrawable draw = new BitmapDrawable(getResources(), paddedBitmap);

						// Bounds grow by the same padding so the padded bitmap lies exactly over
						// the row it came from.
						originalBounds = new Rect(left - padding, top - padding, left + selectedWidth + padding, top + selectedHeight + padding);

						dragBounds = new Rect(originalBounds);
						draw.setBounds(dragBounds);

						dragDrawable = draw;

						// The real row is hidden so only the floating copy shows; it becomes
						// visible again on swap, drop or cancel.
						selectedView.setVisibility(View.INVISIBLE);
						dragging = true;
						updateNeighborIds(mobileId);
						result = true;
					}
				}
			}
			return result;
		}
	};

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(longClickListener);
		setOnScrollListener(scrollListener);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides the pixel value by the display density; autoScroll moves by this many pixels per
		// step.
		autoScrollSpeed = (int) (AUTO_SCROLL_DP / metrics.density);
	}

	/**
	 * Scrolls one step up when the drawable's top is at or above the list top and content lies
	 * above, or down when its bottom reaches the list bottom and content lies below; otherwise
	 * clears autoScrolling. Nothing scrolls without an ordering listener. Each step has a duration
	 * of 0, and the scroll listener calls back here when the scroll goes idle, so scrolling
	 * repeats while the drawable stays at the edge.
	 */
	public final void autoScroll() {
		if (listOrderingListener != null) {
			Rect rect = dragBounds;
			int offset = computeVerticalScrollOffset();
			int height = getHeight();
			int extent = computeVerticalScrollExtent();
			int range = computeVerticalScrollRange();
			int hoverViewTop = rect.top;
			int hoverHeight = rect.height();

			if (hoverViewTop <= 0 && offset > 0) {
				autoScrolling = true;
				smoothScrollBy(-autoScrollSpeed, 0);
			} else if (hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
				autoScrolling = true;
				smoothScrollBy(autoScrollSpeed, 0);
			} else {
				autoScrolling = false;
			}
		}
	}

	/**
	 * Neighbour ids come from the adapter at the dragged row's position minus and plus one, which
	 * needs that row among the visible children.
	 */
	public final void updateNeighborIds(long itemID) {
		final View view = findViewForId(itemID);
		int position = (view == null) ? -1 : getPositionForView(view);
		ListAdapter adapter = getAdapter();
		aboveId = adapter.getItemId(position - 1);
		belowId = adapter.getItemId(position + 1);
	}

	/**
	 * Searches only the visible children, returning null when the row with that id is off screen.
	 */
	public final View findViewForId(long itemID) {
		int index = 0;
		int count = getChildCount();

		while (index < count) {
			View child = getChildAt(index);
			long id = getItemIdAtPosition(getPositionForView(child));
			if (id == itemID) {
				return child;
			}
			index++;
		}

		return null;
	}

	public final void checkSwap() {
		// dragTop is where the drawable's top sits now: originalBounds.top 100, dragOffset 0,
		// downY 50 and lastTouchY 120 give 170, which swaps with the row below if that row's top
		// is less than 170.
		int translationY = lastTouchY - downY;
		int dragTop = originalBounds.top + dragOffset + translationY;

		View belowView = findViewForId(belowId);
		View mobileView = findViewForId(mobileId);
		View aboveView = findViewForId(aboveId);

		boolean isBelow = (belowView != null && dragTop > belowView.getTop());
		boolean isAbove = (aboveView != null && dragTop < aboveView.getTop());

		if (isBelow || isAbove) {
			if (listOrderingListener == null || mobileView == null) {
				return;
			}

			final long switchID = isBelow ? belowId : aboveId;
			View switchView = isBelow ? belowView : aboveView;
			final View originalView = mobileView;

			int originalItem = getPositionForView(mobileView);
			int switchItem = getPositionForView(switchView);

			final int originalTop = switchView.getTop();
			boolean drop = true;

			if (originalView != null) {
				// The original view is shown before the listener swaps the data; the pre-draw step
				// below hides whichever view then holds the dragged id.
				originalView.setVisibility(View.VISIBLE);
			}

			listOrderingListener.onItemsSwapped(originalItem, switchItem, drop);

			// Moving downY to the finger and adding the same translation to dragOffset keeps the
			// drawable still: in the example, the next move to 125 gives 100 + 5 + 70 = 175.
			downY = lastTouchY;

			updateNeighborIds(mobileId);

			final ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removed on its first call, so this runs once, on the first frame laid out
					// after the swap.
					observer.removeOnPreDrawListener(this);

					dragOffset += translationY;
					View switchView = findViewForId(switchID);
					View mobileView = findViewForId(mobileId);

					if (mobileView != null) {
						mobileView.setVisibility(View.INVISIBLE);
					}

					if (switchView != null) {
						int switchViewStartTop = switchView.getTop();
						// The swapped row starts at the top it had before the swap and slides to
						// its new place over 150 ms.
						switchView.setTranslationY(originalTop - switchViewStartTop);

						ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, View.TRANSLATION_Y, 0);
						animator.setDuration(150);
						animator.start();
					}

					return true;
				}
			});
		}
	}

	/**
	 * Ends a drag at once without animation; used on cancel and when stopDrag finds neither a drag
	 * nor a pending drop.
	 */
	public final void resetDrag() {
		View view = findViewForId(mobileId);

		if (dragging) {
			aboveId = mobileId = belowId = -1;

			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

			dragDrawable = null;
			invalidate();
		}

		dragging = false;
		autoScrolling = false;
		activePointerId = -1;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (dragDrawable != null) {
			dragDrawable.draw(canvas);
		}

		if (dragDecorator != null) {
			dragDecorator.drawSnapshots(canvas);
		}
	}

	public final void stopDrag() {
		View mobileView = findViewForId(mobileId);

		if (dragging || waitingForScroll) {
			dragging = false;
			waitingForScroll = false;
			autoScrolling = false;
			activePointerId = -1;

			// While the list still scrolls the drop is postponed; the flags were cleared above,
			// and waitingForScroll lets the scroll listener's later call pass the check.
			if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				waitingForScroll = true;
				return;
			}

			// Targets the row's current top less the padding, matching how originalBounds was
			// built; if the row is off screen the drawable slides to just above the list.
			int top = mobileView == null ? -DRAG_PADDING_DP : mobileView.getTop() - DRAG_PADDING_DP;
			dragBounds.offsetTo(originalBounds.left, top);
			// The animator drives the drawable's setBounds through the "bounds" property; each
			// frame needs invalidate because the drawable is painted in dispatchDraw, not as a
			// child.
			ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", BOUNDS_EVALUATOR, dragBounds);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					invalidate();
				}
			});

			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					aboveId = mobileId = belowId = -1;

					if (mobileView != null) {
						mobileView.setVisibility(View.VISIBLE);
					}

					dragDrawable = null;
					setEnabled(true);
					invalidate();
				}

				@Override
				public void onAnimationStart(Animator animation) {
					// The list stays disabled for the length of the drop animation and is enabled
					// again at its end.
					setEnabled(false);
				}
			});

			animator.start();
		} else {
			resetDrag();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				activePointerId = event.getPointerId(0);
				break;

			case MotionEvent.ACTION_MOVE:
				if (activePointerId == -1) {
					break;
				}

				int pointerIndex = event.findPointerIndex(activePointerId);
				// Reads the y of the pointer that started the gesture, so other fingers do not
				// move the drawable.
				lastTouchY = (int) event.getY(pointerIndex);
				int deltaY = lastTouchY - downY;

				if (dragging) {
					dragBounds.offsetTo(originalBounds.left, originalBounds.top + deltaY + dragOffset);
					dragDrawable.setBounds(dragBounds);

					invalidate();
					checkSwap();
					autoScrolling = false;
					autoScroll();

					// Returning without calling super keeps the list from scrolling under the
					// finger while a row is dragged.
					return false;
				}
				break;

			case MotionEvent.ACTION_UP:
				stopDrag();
				break;

			case MotionEvent.ACTION_CANCEL:
				resetDrag();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The lifted pointer's index comes from the action bits; only lifting the tracked
				// pointer ends the drag.
				int pointerIndex2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex2);

				if (pointerId == activePointerId) {
					stopDrag();
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseAdapter) {
			// The snapshot animator is created only for BaseAdapter subclasses; otherwise
			// dispatchDraw draws no snapshots.
			dragDecorator = new ListSnapshotAnimator((BaseAdapter) adapter, this, null);
		} else {
			dragDecorator = null;
		}
	}

	public void setListOrderingHandler(OnListOrderingListener listOrderingListener) {
		this.listOrderingListener = listOrderingListener;
	}

}
