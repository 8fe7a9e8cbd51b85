package app.util;

/**
 * Called when a list is scrolled to its end, to load the next page.
 */
public interface LoadMoreListener extends Callback {
	/**
	 * Called when the paged list starts over from its first page. Listeners that keep no paging
	 * state of their own have nothing to reset.
	 */
	default void reset() {
	}
}
