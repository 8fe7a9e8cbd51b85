/*
 * Sorts folders by the name of their purchase category, ignoring case. Folders with a category
 * come before those without one, and two folders without one compare as equal. The constructor
 * argument is not used.
 */
package app.screens;

import java.util.Comparator;

import app.model.Folder;
import app.model.PurchaseCategory;

public class CategoryNameComparator implements Comparator<Folder> {
	@Override
	public int compare(Folder lhs, Folder rhs) {
		int comparison = 0;
		PurchaseCategory lName = lhs.purchaseCategory;
		PurchaseCategory rName = rhs.purchaseCategory;
		if (lName != null && rName != null) {
			comparison = lName.name.compareToIgnoreCase(rName.name);
		} else if (lName != null) {
			comparison = -1;
		} else if (rName != null) {
			comparison = 1;
		}
		return comparison;
	}

	public CategoryNameComparator(ReceiptsFoldersFragment fragment) {
	}
}
