/*
 * Plain mutable holder for a slot's id, count, label and enabled, selected and level values, with
 * no JSON or serialisation support.
 */
package app.model;

public class Slot {
    public int id;
    public int count;
    public String label;
    public boolean enabled;
    public boolean selected;
    public int level;

    /**
     * Single-id form: count 0, no label, enabled, not selected, level 0.
     */
    public Slot(int id) {
        this.id = id;
        this.count = 0;
        this.label = null;
        this.enabled = true;
        this.selected = false;
        this.level = 0;
    }

    /**
     * Unlike the single-id constructor, this one always sets enabled to false.
     */
    public Slot(int id, int count, String label, boolean selected, int level) {
        this.id = id;
        this.count = count;
        this.label = label;
        this.enabled = false;
        this.selected = selected;
        this.level = level;
    }
}
