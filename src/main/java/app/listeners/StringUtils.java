/*
 * Shares torch and SOS on/off flags across listeners, plus a null-or-whitespace string check.
 */
package app.listeners;

public class StringUtils {
    public static boolean torchOn;
    public static boolean sosOn;

    public static boolean isBlank(String str) {
        return str == null
                || str.trim().equals("") ;
    }
}
