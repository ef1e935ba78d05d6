package unnamed;

import java.io.File;

import service.MessagingService;

/**
 * A file on its way to or from a contact. The states: 0 offered, 1 failed (not sent), 3 declined,
 * 4 cancelled, 5 done.
 */
public class FileTransfer {
    private final long id;
    private final boolean outgoing;
    private final String name;
    /** The file sent, or where an incoming one is saved. */
    final File file;

    FileTransfer(long id, boolean outgoing, String name, File file) {
        this.id = id;
        this.outgoing = outgoing;
        this.name = name;
        this.file = file;
    }

    public long getId() {
        return id;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public String getName() {
        return name;
    }

    /** Where an incoming file is saved once accepted. */
    public File getIncomingFile() {
        // Null for an outgoing transfer.
        return outgoing ? null : file;
    }

    public int getState() {
        // A negative id never reached the service and reads as 1 (failed) without asking it. Any
        // other state is asked anew on each call.
        return id < 0 ? 1 : MessagingService.transfer(id).state;
    }
}
