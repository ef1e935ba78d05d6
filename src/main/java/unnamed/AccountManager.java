/*
 * Keeps one AccountHolder per Account in a static map and hands out that holder's per-account
 * services, throwing for a null or unregistered account. A single shared instance receives account
 * add, rename and remove events from the AccountList and forwards each one to a snapshot of the
 * registered listeners. The map's monitor guards every map access and also the activity timestamp
 * that setActive toggles. Until loadAccounts or an add event has registered an account, every
 * getter throws for it.
 */
package unnamed;

import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AccountManager implements AccountListener {

    static final String logTag = LogTags.DEFAULT;
    /**
     * Keyed by Account, so lookups depend on Account's equals and hashCode; its monitor is also
     * the lock for lastActivityTime.
     */
    private static final Map<Account,AccountHolder> accountHolders = new HashMap<Account,AccountHolder>();
    /**
     * Vector's own monitor guards adds and removals; dispatch loops work on a copy from
     * copyListeners.
     */
    private static final Vector<AccountListener> listeners = new Vector<AccountListener>();
    /**
     * Starts one day in the past. Long.MAX_VALUE marks the inactive state.
     */
    private static long lastActivityTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;

    /**
     * Primary accounts go through onAccountAdded, so existing listeners hear about them; secondary
     * accounts only get a holder, with no listener callback. Registering the instance last means
     * later list changes arrive through the same handlers.
     */
    public static void loadAccounts(AccountList list) {
        for (Account account : list.getPrimaryAccounts()) {
            instance.onAccountAdded(account);
        }
        for (Account account : list.getSecondaryAccounts()) {
            instance.addAccountEntry(account);
        }
        list.addListener(instance);
    }

    /**
     * Work happens only on a state change. Going inactive sets the Long.MAX_VALUE sentinel and
     * starts one BackgroundTask, and a repeated false call does nothing. Going active stamps the
     * current time only if the manager was inactive, so a second true call keeps the first stamp.
     */
    public static void setActive(boolean active) {
        synchronized (accountHolders) {
            if (!active) {
                if (lastActivityTime != Long.MAX_VALUE) {
                    lastActivityTime = Long.MAX_VALUE;
                    new BackgroundTask().start();
                }
            }
            else {
                if (lastActivityTime == Long.MAX_VALUE) {
                    lastActivityTime = System.currentTimeMillis();
                }
            }
        }
    }

    public static PresenceManager getPresenceManager(Account account) {
        AccountHolder state = getAccountState(account);
        return state.presenceManager;
    }

    public static ChatLog getChatLog(Account account) {
        AccountHolder state = getAccountState(account);
        return state.chatLog;
    }

    public static ConnectionHandler getConnectionHandler(Account account) {
        AccountHolder state = getAccountState(account);
        return state.connectionHandler;
    }

    public static FileStore getFileStore(Account account) {
        AccountHolder state = getAccountState(account);
        return state.fileStore;
    }

    public static AvatarCache getAvatarCache(Account account) {
        AccountHolder state = getAccountState(account);
        return state.avatarCache;
    }

    public static ChatHistory getChatHistory(Account account) {
        AccountHolder state = getAccountState(account);
        return state.chatLog.getHistory();
    }

    public static AccountSettings getAccountSettings(Account account) {
        AccountHolder state = getAccountState(account);
        return state.settings;
    }

    public static AccountIdentity getAccountIdentity(Account account) {
        AccountHolder state = getAccountState(account);
        return state.identity;
    }

    public static AccountSecurity getAccountSecurity(Account account) {
        AccountHolder state = getAccountState(account);
        return state.security;
    }

    /**
     * Shared lookup behind every getter: it throws IllegalArgumentException for a null account, or
     * for one with no holder, for example after onAccountRemoved has dropped it.
     */
    private static AccountHolder getAccountState(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("account is required");
        }
        synchronized(accountHolders) {
            AccountHolder state = accountHolders.get(account);
            if (state == null) {
                throw new IllegalArgumentException("unknown account " + account);
            }
            return state;
        }
    }

    /**
     * Builds a new Vector on each call, holding a single entry: the account's presence manager.
     */
    public static Vector<Session> getAccountSessions(Account account) {
        synchronized(accountHolders) {
            Vector<Session> sessions = new Vector<Session>();
            sessions.addElement(AccountManager.accountHolders.get(account).presenceManager);
            return sessions;
        }
    }

    /**
     * A new listener first receives onAccountAdded for every account already held, under the map
     * lock, and only then is appended, so it does not miss accounts registered before it.
     */
    public static void addListener(AccountListener l) {
        synchronized (accountHolders) {
            for (Account account : accountHolders.keySet()) {
                l.onAccountAdded(account);
            }
        }
        listeners.addElement(l);
    }

    public static void removeListener(AccountListener l) {
        listeners.removeElement(l);
    }

    /**
     * The snapshot is taken under the Vector's lock, so a listener that adds or removes listeners
     * during a callback does not disturb the loop in progress.
     */
    private static AccountListener[] copyListeners() {
        synchronized (listeners) {
            AccountListener[] listenerArray = new AccountListener[listeners.size()];
            listeners.copyInto(listenerArray);
            return listenerArray;
        }
    }

    // AccountListener members
    @Override
    public void onAccountAdded(Account account) {
        // The holder is created before notifying, which lets listeners call the getters for this
        // account from inside their callback.
        addAccountEntry(account);

        AccountListener[] l = copyListeners();
        for (int i=0; i < l.length; i++) {
            l[i].onAccountAdded(account);
        }
    }

    private void addAccountEntry(Account account) {
        synchronized (accountHolders) {
            // if the entry already exists, presume that we did this earlier successfully
            // and return without a new entry
            if (accountHolders.get(account) != null) {
                return;
            }

            AppLog.log(getClass().getName() + ".handleAdded - " + account.getName());
            AccountHolder holder = new AccountHolder(this, account);
            accountHolders.put(account,holder);
        }

    }

    @Override
    public void onAccountRenamed(Account oldName, Account newName) {
        // A temporary old account is not re-keyed, but listeners are still told of the rename
        // below.
        if (!oldName.isTemporary()) {
            synchronized (accountHolders) {
                // Make sure we keep the same reference
                AccountHolder holder = accountHolders.get(oldName);
                accountHolders.remove(oldName);
                accountHolders.put(newName,holder);
            }
            getAccountState(newName).setAccount(newName);
        }

        AccountListener[] l = copyListeners();
        for (int i=0; i < l.length; i++) {
            l[i].onAccountRenamed(oldName,newName);
        }
    }

    @Override
    public void onAccountRemoved(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("account is required");
        }

        // Listeners run before the holder is removed, so their callbacks can still reach this
        // account's services; destroy runs after the holder has left the map, outside the lock.
        AccountListener[] l = copyListeners();
        for (int i=0; i < l.length; i++) {
            l[i].onAccountRemoved(account);
        }

        AccountHolder holder;
        synchronized(accountHolders) {
            holder = accountHolders.remove(account);
        }
        if (holder != null) {
            holder.destroy();
        }
    }

    /**
     * Calling this static method forces class initialization, which creates the holder map, the
     * listener list and the shared instance.
     */
    static void initialize() {
        // do nothing
    }

    /**
     * The one object registered as the AccountList listener; loadAccounts also uses it to add
     * accounts.
     */
    private static AccountManager instance = new AccountManager();
}
