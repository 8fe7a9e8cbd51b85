/*
 * Looks up an item by position; PromoCouponsFilterAdapter passes one to ItemLocator.
 */
package app.ui;

public interface ItemProvider<T> {
	T getItem(int position);
}
