package app.screens;

import java.text.Collator;
import java.util.Comparator;

import app.model.ListItem;

/**
 * Orders items by their category name, not their own name. An item with no category sorts as an
 * empty name.
 */
public class NameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be ListItem, or the cast throws.
        ListItem i1 = (ListItem) o1;
        ListItem i2 = (ListItem) o2;
        Collator collator = ShoppingListDetailsWindow.COLLATOR;
        String d1 = "";
        String d2 = "";

        if (i1.category != null)
            d1 = i1.category.name;
        if (i2.category != null)
            d2 = i2.category.name;

        return collator.compare(d1, d2);
    }

    public NameComparator(ShoppingListDetailsWindow fragment) {}
}
