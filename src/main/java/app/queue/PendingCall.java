/*
 * Holds a context handle with two parallel arrays, one argument and one context element per slot,
 * both sized by argCount, plus a mutable int slot.
 */
package app.queue;

import app.context.ExecutionContext;
import app.tasks.ContextElement;

public final class PendingCall {
    public final ExecutionContext handle;
    public final Object[] args;
    public final ContextElement[] cells;
    public int slot;

    public PendingCall(ExecutionContext handle, int argCount) {
        this.handle = handle;
        this.args = new Object[argCount];
        this.cells = new ContextElement[argCount];
    }
}
