package unnamed;

import java.io.File;

/**
 * Where the account's received and recorded files are kept.
 */
public class FileStore {
    /** The app's files folder, set at start. */
    public static File root = new File(System.getProperty("java.io.tmpdir"));

    private final File folder;

    FileStore(Account account) {
        // One folder per account, named by its username. root is read here, so changing it later
        // does not move an existing store.
        folder = new File(root, account.getUsername());
    }

    public File getFile(String name) {
        // Created on every call. The result of mkdirs is not checked.
        folder.mkdirs();
        return new File(folder, name);
    }
}
