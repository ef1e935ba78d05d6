/*
 * Holds the picked files as given: getFiles returns the same array, not a copy.
 */
package unnamed;

import java.io.File;

/**
 * The files the user picked.
 */
public class FileSelection {
    private final File[] files;

    public FileSelection(File... files) {
        this.files = files;
    }

    public File[] getFiles() {
        return files;
    }
}
