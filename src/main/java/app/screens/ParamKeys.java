package app.screens;

/**
 * Argument keys a window hands to the window it opens: the tapped area it opens from (position and
 * size) and the window to return to.
 */
public final class ParamKeys {
    public static final String KEY_TRANSLATE_X = "translateX";
    public static final String KEY_TRANSLATE_Y = "translateY";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_BACK_TO_WINDOW = "backToWindow";

    private ParamKeys() {
    }
}
