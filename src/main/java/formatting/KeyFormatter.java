package formatting;

/**
 * Shows a key's fingerprint in groups, so that it can be read out and compared.
 */
public class KeyFormatter {
    /** The key in the given number of groups of equal length, spaced. */
    public static String format(String key, int groups) {
        // Zero or fewer groups returns the key as given.
        if (groups <= 0) {
            return key;
        }
        // Group size is the whole-number quotient: 40 chars in 10 groups gives 10 groups of 4, but
        // 10 chars in 3 gives size 3 and four groups, "abc def ghi j". A key shorter than the
        // count gets groups of 1.
        int size = Math.max(1, key.length() / groups);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < key.length(); i += size) {
            formatted.append(i == 0 ? "" : " ").append(key, i, Math.min(key.length(), i + size));
        }
        return formatted.toString();
    }
}
