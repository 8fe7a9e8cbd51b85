/*
 * Appends a number formatted by the given NumberFormat, followed by a separator, to a
 * StringBuilder.
 */
package app.screens;

import java.text.NumberFormat;

    final public class NumberFormatter {
         public static void appendFormatted(
                 NumberFormat fmt,
                 long         num,
                 StringBuilder   sb,
                 String       sep)
        {
            sb.append(fmt.format(num)).append(sep);
        }
    }
