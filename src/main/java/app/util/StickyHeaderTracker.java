package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tracks sticky headers in your views without forcing or enforcing a specific structure like RecyclerView.
 */
public abstract class StickyHeaderTracker {
	/**
	 * Returns the zero-based list position of the last visible item in accordance
	 * with the underlying list adapter.
	 */
	public abstract int getLastVisiblePosition();

	/** How many items are visible at the moment */
	public abstract int getVisibleCount();

	/** Given the scrolling position, gives you the nearest previously scrolled past header position. */
	public abstract int findPreviousHeader(int position);

	/** Returns the current header position for the given list position (may be the same as findPreviousHeader(). */
	public abstract int findHeaderPosition(int position);

	/** Header object instance. */
	public abstract Object headerForPosition(int headerPosition);

	/** Called when the sticky header object changes. */
	public abstract void onHeaderChanged(Object headerObject);

	/**
	 * Receives the header view's Y, or NaN when it is not laid out. isOnTop says whether the first
	 * visible row shares position 0's header.
	 */
	public abstract void onStickyOffset(float stickyHeaderOffset, boolean isOnTop);

	/**
	 * Returns the child view of the header for the current scroll position.
	 *
	 * @param container the list container
	 * @return the header view, or null if it is not among the container's children
	 */
	public final View findHeaderView(ViewGroup container, int lastVisiblePosition, int visibleCount) {
		// Child 0 is assumed to be position lastVisiblePosition - visibleCount. Example: last 30,
		// count 10, header at 22 gives child 2; header at 18 gives -2, so null.
		int headerPosition = findHeaderPosition(lastVisiblePosition - visibleCount);
		int offset = headerPosition - lastVisiblePosition + visibleCount;
		
		if (headerPosition == -1 || offset < 0 || offset >= container.getChildCount()) {
			return null;
		}
		
		return container.getChildAt(offset);
	}

	public void updateStickyHeader(ViewGroup container) {
		int lastVisiblePosition = this.getLastVisiblePosition();
		int visibleCount = getVisibleCount();
		// Clamped so short lists do not yield a negative position.
		int firstVisiblePosition = Math.max(0, lastVisiblePosition - visibleCount);
		View stickyHeaderView = findHeaderView(container, lastVisiblePosition, visibleCount);
		float stickyHeaderOffset = stickyHeaderView != null ? stickyHeaderView.getY() : Float.NaN;
		View testStickyHeaderView = findHeaderView(container, lastVisiblePosition, visibleCount);
		Object currentHeaderObject;

		// While the header is missing or below the top, the sticky one is the header before the
		// first visible row. Once it reaches y <= 0, it is the first row's own header.
		if (Float.isNaN(stickyHeaderOffset) || stickyHeaderOffset > 0) {
			currentHeaderObject = headerForPosition(findPreviousHeader(firstVisiblePosition - 1));
		} else {
			currentHeaderObject = getHeaderAt(firstVisiblePosition);
		}

		// No header object means no callbacks fire for this pass.
		if (currentHeaderObject == null) {
			return;
		}

		if (testStickyHeaderView != null) {
			if (Float.isNaN(stickyHeaderOffset) || stickyHeaderOffset > 0) {
				// While below the top, the in-list header must show, since the sticky view shows
				// the previous one.
				if (testStickyHeaderView.getVisibility() != View.VISIBLE) {
					testStickyHeaderView.setVisibility(View.VISIBLE);
				}
			} else {
				// hide the test header to prevent double header
				if (testStickyHeaderView.getVisibility() != View.INVISIBLE) {
					testStickyHeaderView.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Compared by identity, as is lastItem below.
		boolean isOnTop = getHeaderAt(firstVisiblePosition) == getHeaderAt(0);

		// onHeaderChanged fires only when the header object changes, not on every scroll.
		if (this.lastItem == null || currentHeaderObject != this.lastItem) {
			this.lastItem = currentHeaderObject;
			onHeaderChanged(lastItem);
		}
		
		onStickyOffset(stickyHeaderOffset, isOnTop);
	}

	public final Object getHeaderAt(int rowOffset) {
		return headerForPosition(findHeaderPosition(rowOffset));
	}

	public Object lastItem = null;
}
