package app.property;

import kotlin.jvm.functions.Function0;

/**
 * Represents a property with a getter.
 *
 * @param <V> the type of value represented by this property
 */
public interface PropertyGetter<V> extends PropertyMeta<V>, Function0<V> {
    /**
     * Returns the value of this property.
     */
    V get();

    /**
     * Returns the delegate object of this property.
     */
    Object getDelegate();

    /**
     * Returns the getter for this property.
     */
    GetterAccessor<V> getGetter();

    /**
     * An object that encapsulates the retrieval of a property.
     *
     * @param <V> the type of value that this object retrieves
     */
    interface GetterAccessor<V> extends PropertyMeta.Accessor<V>, Function0<V> {
    }
}
