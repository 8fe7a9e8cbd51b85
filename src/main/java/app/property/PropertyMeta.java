package app.property;

import kotlin.reflect.KCallable;

/**
 * Represents the metadata related to a property.
 *
 * @param <V> the type of read-only value of a property that has this
 *            metadata
 */
public interface PropertyMeta<V> extends KCallable<V> {
    /**
     * Returns {@code true} if this property is 'const'.
     */
    boolean isConst();

    /**
     * Returns {@code true} if this property is 'lateinit'.
     */
    boolean isLateinit();

    /**
     * An object that represents the metadata of an accessor of a property.
     *
     * @see PropertyGetter.GetterAccessor
     * @see MutableProperty.Setter
     */
    interface Accessor<V> extends KCallable {
    }
}
