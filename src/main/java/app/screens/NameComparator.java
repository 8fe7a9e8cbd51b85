/*
 * Orders list items by category name, using the shared collator of ShoppingListDetailsWindow
 * rather than raw character codes. An item with no category is compared as an empty name.
 */
package app.screens;

import java.text.Collator;
import java.util.Comparator;

import app.model.ListItem;

public class NameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ListItem item1 = (ListItem) o1;
        ListItem item2 = (ListItem) o2;
        Collator collator = ShoppingListDetailsWindow.COLLATOR;
        String categoryName1 = "";
        String categoryName2 = "";

        if (item1.category != null)
            categoryName1 = item1.category.name;
        if (item2.category != null)
            categoryName2 = item2.category.name;

        return collator.compare(categoryName1, categoryName2);
    }

    public NameComparator(ShoppingListDetailsWindow fragment) {}
}
