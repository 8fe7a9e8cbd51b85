package app.property;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Represents a mutable property. A property that allows you
 * to mutate its value in addition to retrieving it.
 *
 * @param <V> the type of value represented by this property
 */
public interface MutableProperty<V> extends PropertyGetter<V>, PropertyMeta<V> {
    /**
     * Returns the setter for this property.
     *
     * @return the setter for this property
     */
    Setter<V> getSetter();

    /**
     * An object that encapsulates the mutation of a property.
     *
     * @param <V> the type of value that this object mutates
     */
    interface Setter<V> extends PropertyBase<V>, Function1<V, Unit> {
    }
}
