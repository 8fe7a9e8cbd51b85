/*
 * Html tag handler that renders ul, ol and li tags as plain text. A stack of list types tracks
 * nesting. Each li starts on a new line, indented one tab per level, and gets a bullet for
 * unordered lists or a counter for ordered ones, followed by a tab. Ordered counters are kept per
 * depth and cleared when the list at that depth closes.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.Html;

import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    public enum ListType {
        UL,
        OL
    }

    /**
     * Kept at zero or above even when closing tags outnumber opening ones.
     */
    public int listDepth = 0;
    public LinkedList<ListType> listTypeStack = new LinkedList<>();

    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> itemCounters = new HashMap<>();

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output,
                          final XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                listTypeStack.push(tag.equalsIgnoreCase("ul")
                        ? ListType.UL
                        : ListType.OL);
                listDepth++;
            } else {
                // The counter is removed at the current depth before the depth decrements, so a
                // later list at the same depth restarts at 1.
                if (!listTypeStack.isEmpty()) {
                    listTypeStack.pop();

                    // Reset the numbers.
                    itemCounters.remove(listDepth);
                }

                if (--listDepth < 0)
                    listDepth = 0;
            }

        } else if (tag.equalsIgnoreCase("li") && opening && listDepth > 0) { // List item.
            // Items outside any list are left alone; otherwise the item starts on a new line
            // unless the output already ends in one, and empty output also gets a newline.
            int len = output.toString().length();

            if (len <= 0 || output.toString().charAt(len - 1) != '\n')
                output.append("\n");

            // One tab per nesting level.
            for (int i = 0; i < listDepth; i++) {
                output.append("\t");
            }

            ListType type = ListType.UL;

            // A bullet when the innermost open list is ul, otherwise a letter or number.
            if (type == listTypeStack.peek()) {
                output.append("•");
            } else {
                Integer counter = itemCounters.get(listDepth);

                if (counter == null) {
                    counter = 1;
                    itemCounters.put(listDepth, counter);
                } else {
                    counter++;
                    itemCounters.put(listDepth, counter);
                }

                // Nested lists.
                if (listDepth % 2 == 0) {
                    // Use abc letters:
                    char ch = "abcdefghijklmnoprstuwyz".charAt((counter - 1) % 23);

                    output.append(new StringBuilder("").append(ch).toString());
                } else if (counter < 10) {
                    output.append(new StringBuilder(" ").append(counter));
                } else {
                    output.append(new StringBuilder("").append(counter));
                }

                // Dot after a number.
                output.append(".");
            }


            // A tab separates the marker from the item text.
            output.append("\t");
        }
    }
}
