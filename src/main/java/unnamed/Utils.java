/*
 * Small helpers: Arguments is a name-to-value map whose put returns the same object so calls can
 * be chained, and Strings treats null like the zero-length string.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    /**
     * Named arguments of a request.
     */
    public static class Arguments {
        private final Map<String, Object> values = new HashMap<String, Object>();

        public Arguments put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Object get(String name) {
            return values.get(name);
        }

        public boolean getBoolean(String name, boolean defaultValue) {
            Object value = values.get(name);
            // A missing name or a non-Boolean value, such as the string "true", yields the
            // default.
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }
    }

    public static class Strings {
        public static boolean isEmpty(String text) {
            return text == null || text.length() == 0;
        }
    }
}
