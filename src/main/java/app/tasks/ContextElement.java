package app.tasks;

/**
 * One element of an execution context, kept per argument of a pending call.
 */
public interface ContextElement {
}
