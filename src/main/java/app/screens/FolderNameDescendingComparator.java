/*
 * Orders folders by name from Z to A, ignoring case; the constructor argument is not kept.
 */
package app.screens;

import java.util.Comparator;

import app.model.Folder;

public class FolderNameDescendingComparator implements Comparator<Folder> {
	public FolderNameDescendingComparator(@SuppressWarnings("unused") ReceiptsFoldersFragment parent) {
	}

	public int compare(Folder o1, Folder o2) {
		// The operands are swapped: comparing "apple" with "Banana" gives a positive value, so
		// "Banana" sorts first.
		return o2.name.compareToIgnoreCase(o1.name);
	}
}
