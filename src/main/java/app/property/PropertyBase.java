package app.property;

import kotlin.reflect.KCallable;

/**
 * Marker shared by accessors; adds no members beyond KCallable.
 */
public interface PropertyBase<V> extends KCallable {
}
