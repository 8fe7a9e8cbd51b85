package app.data;

/**
 * Starts StringBuilders for text that callers go on appending to, such as HTML snippets and
 * labels.
 */
public class HtmlBuilder {

    /**
     * A builder holding first followed by second.
     */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(String.valueOf(first)).append(second);
    }

    /**
     * A builder holding the number followed by the text.
     */
    public static StringBuilder builderOf(int number, String text) {
        return new StringBuilder().append(number).append(text);
    }
}
