package app.widget;

/**
 * Marks an object whose selection state a view keeps a reference to.
 */
public interface Selectable {
}
