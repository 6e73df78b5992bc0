package done.lumi;

import java.util.regex.Pattern;

/**
 * Shortens texts for share messages and list rows.
 */
public class LumiTextUtils {
    private static final String ELLIPSIS = "\u2026";
    private static final Pattern TRAILING_DOTS = Pattern.compile("\\s*\\.{3,}\\s*$");

    /**
     * Cuts a text longer than maxLength down to maxLength characters, the last of them an
     * ellipsis. For example, "Hello world" with 7 gives "Hello…".
     */
    public static String ellipsize(String text, int maxLength) {
        // For a text longer than maxLength, maxLength must be at least 1, since substring(0, -1)
        // throws.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Trailing spaces go before the ellipsis, so the result can be shorter than maxLength.
        // "Hello world" with 7 keeps "Hello " and returns "Hello…", six characters.
        return text.substring(0, maxLength - 1).replaceAll("\\s+$", "") + ELLIPSIS;
    }

    /**
     * Cuts a text longer than maxLength down to its first maxLength characters.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    /**
     * Replaces three or more trailing dots with one ellipsis character.
     */
    public static String replaceTrailingWithEllipsis(String text) {
        // The text must not be null. Only dots at the very end are replaced, with the spaces
        // around them: "Wait ... " gives "Wait…".
        return TRAILING_DOTS.matcher(text).replaceFirst(ELLIPSIS);
    }
}
