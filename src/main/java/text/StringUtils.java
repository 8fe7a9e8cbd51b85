package text;

/**
 * Joins strings and numbers into one string, such as file names and indexed request keys
 * ("ids[" + i + "]").
 */
public class StringUtils {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String prefix, int number, String suffix) {
        return prefix + number + suffix;
    }
}
