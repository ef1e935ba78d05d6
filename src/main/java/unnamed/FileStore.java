package unnamed;

/**
 * The account's transferred files.
 */
public class FileStore {
}
