package app.property;

/**
 * Marker shared by accessors; adds no members beyond CallableMember.
 */
public interface PropertyBase<V> extends CallableMember {
}
