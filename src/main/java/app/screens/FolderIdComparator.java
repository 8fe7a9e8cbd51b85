/*
 * Sorts folders by ascending numeric id. The owner passed to the constructor is not stored.
 */
package app.screens;

import java.util.Comparator;

import app.model.Folder;

public class FolderIdComparator implements Comparator<Folder> {

    public FolderIdComparator(ReceiptsFoldersFragment owner) {
    }

    @Override
    public int compare(Folder a, Folder b) {
        final long aId = a.id;
        final long bId = b.id;
        // Comparing instead of subtracting keeps long ids from overflowing an int; ids 3 and 7
        // give -1.
        return aId < bId ? -1 : (aId == bId ? 0 : 1);
    }
}
