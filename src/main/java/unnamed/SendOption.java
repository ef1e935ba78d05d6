package unnamed;

/**
 * An option for sending a file.
 */
public class SendOption {
}
