/*
 * Built once per account, it creates that account's presence manager, file store, identity and
 * chat log, and destroy closes the presence manager.
 */
package unnamed;

/**
 * Holds the state of one account that AccountManager hands out.
 */
class AccountHolder {
    /**
     * Replaced by setAccount; the parts built in the constructor keep the account they were given.
     */
    Account account;
    final PresenceManager presenceManager;
    final ChatLog chatLog;
    final ConnectionHandler connectionHandler = new ConnectionHandler();
    final FileStore fileStore;
    final AvatarCache avatarCache = new AvatarCache();
    final AccountSettings settings = new AccountSettings();
    final AccountIdentity identity;
    final AccountSecurity security = new AccountSecurity();

    AccountHolder(AccountManager manager, Account account) {
        this.account = account;
        this.presenceManager = new PresenceManager(account);
        this.fileStore = new FileStore(account);
        this.identity = new AccountIdentity(new xmpp.Jid(account.getName()));
        // Built after fileStore, which the chat log is given.
        this.chatLog = new ChatLog(account, fileStore);
    }

    void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Ends the account's session.
     */
    void destroy() {
        presenceManager.close();
    }
}
