/*
 * Shared singleton exception, created once in the static initializer with an empty stack trace, so
 * throwing it allocates nothing.
 */
package barcode.writer;

public final class StacklessException extends CodeWriterException {
    public static final StacklessException INSTANCE;

    static {
        StacklessException stacklessException = new StacklessException();
        INSTANCE = stacklessException;
        stacklessException.setStackTrace(CodeWriterException.EMPTY_STACK_TRACE);
    }
}
