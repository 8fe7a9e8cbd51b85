package app.context;

/**
 * The context a pending call runs in.
 */
public interface ExecutionContext {
}
