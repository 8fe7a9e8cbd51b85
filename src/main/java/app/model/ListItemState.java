/*
 * Holds per-row list state: selection, a position that is -1 until set, and an expanded flag.
 */
package app.model;

import app.widget.Selectable;

public class ListItemState implements Selectable {
    public boolean selected;
    public int position = -1;
    public boolean expanded = false;
}
