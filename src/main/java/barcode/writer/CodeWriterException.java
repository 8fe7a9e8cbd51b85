/*
 * Base for writer exceptions that skip stack capture: fillInStackTrace does nothing and returns
 * null, so constructing one stays cheap.
 */
package barcode.writer;

public abstract class CodeWriterException extends Exception {

    public static final boolean TESTING = System.getProperty("surefire.test.class.path") != null;
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    public CodeWriterException() {
    }

    @Override // java.lang.Throwable
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
