package unnamed;

import java.io.File;

/**
 * Where a file to send comes from.
 */
public class FileSource {
    private final File file;

    public FileSource(File file) {
        // Nothing checks that the file exists.
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
