package unnamed;

/**
 * Told when an account is added, renamed or removed.
 */
public interface AccountListener {
    void onAccountAdded(Account account);

    /**
     * oldName is the instance that was replaced in the list.
     */
    void onAccountRenamed(Account oldName, Account newName);

    void onAccountRemoved(Account account);
}
