package app.property;

/**
 * Represents a Kotlin visibility modifiers which allows to
 * restrict the visibility of declarations.
 */
public enum Visibility {
    /**
     * Public visibility. All declarations with the same
     *
     * {@link #PUBLIC} visibility modifier can be accessed
     * from everywhere.
     */
    PUBLIC,

    /**
     * Same as {@link #PRIVATE} but also allows access
     * from derived classes.
     */
    PROTECTED,

    /**
     * Declarations with the same {@link #INTERNAL} visibility
     * modifier can be accessed only within the same module.
     */
    INTERNAL,

    /**
     * Declarations with the same {@link #PRIVATE}
     * visibility modifier can be accessed only
     * within the same file.
     */
    PRIVATE;
}
