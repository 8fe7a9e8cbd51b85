package app.screens;

import java.util.Comparator;

import app.model.Folder;

/**
 * Orders folders by ascending id, not by any time field.
 */
public class TimestampComparator implements Comparator<Folder> {

    public TimestampComparator(ReceiptsFoldersFragment owner) {
    }

    @Override
    public int compare(Folder a, Folder b) {
        final long aTstamp = a.id;
        final long bTstamp = b.id;
        // Three-way comparison instead of subtraction, which could overflow when narrowed to int.
        return aTstamp < bTstamp ? -1 : (aTstamp == bTstamp ? 0 : 1);
    }
}
