/*
 * Orders ListItem objects by id, largest first, so a sort with this comparator puts higher ids
 * ahead; the constructor ignores its owner argument.
 */
package app.screens;

import java.util.Comparator;

import app.model.ListItem;

public class TimeComparator implements Comparator {
    public TimeComparator(ShoppingListDetailsWindow owner) {
    }

    @Override
    public int compare(Object object1, Object object2) {
        long id1 = ((ListItem) object1).id;
        long id2 = ((ListItem) object2).id;
        // Explicit comparisons return -1, 0 or 1 without subtracting longs: ids 5 and 9 give 1, so
        // 9 sorts first.
        if (id2 < id1) {
            return -1;
        } else if (id2 == id1) {
            return 0;
        } else {
            return 1;
        }
    }

}
