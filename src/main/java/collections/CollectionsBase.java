package collections;

/**
 * Base of the static collection helper classes.
 */
public class CollectionsBase {
}
