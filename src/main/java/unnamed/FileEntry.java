/*
 * Wraps a file to send with an id taken from one atomic counter shared by the process, so ids
 * start at 1 and never repeat.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A file chosen to be sent.
 */
public class FileEntry {
    private static final AtomicLong lastId = new AtomicLong();

    public final long id = lastId.incrementAndGet();
    public final File file;

    public FileEntry(File file) {
        this.file = file;
    }
}
