package unnamed;

/**
 * The account's contact pictures.
 */
public class AvatarCache {
}
