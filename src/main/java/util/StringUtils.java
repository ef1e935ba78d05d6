/*
 * Reports null and the zero-length string alike as empty.
 */
package util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
