/*
 * Orders ListItem objects by name using the shared COLLATOR of ShoppingListDetailsWindow.
 */
package app.screens;

import java.util.Comparator;

import app.model.ListItem;

public class FieldComparator implements Comparator {

    public FieldComparator(ShoppingListDetailsWindow ref){
        super();
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so an argument that is not a ListItem throws
        // ClassCastException at this cast.
        ListItem lhs = (ListItem) o1;
        ListItem rhs = (ListItem) o2;
        return ShoppingListDetailsWindow.COLLATOR.compare(lhs.name, rhs.name);
    }
}
