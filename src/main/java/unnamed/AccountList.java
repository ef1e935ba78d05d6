/*
 * Holds two live account lists loaded from two string sets in SharedPreferences. Each add, rename
 * or remove changes the lists, saves both sets, then tells every listener in the order the
 * listeners were added.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The user's accounts, primary and secondary, kept in the app's settings. Adding, renaming and
 * removing an account tells the listeners.
 */
public class AccountList {
    private static final String PRIMARY = "primary";
    private static final String SECONDARY = "secondary";

    private final SharedPreferences settings;
    private final List<Account> primaryAccounts = new Vector<Account>();
    private final List<Account> secondaryAccounts = new Vector<Account>();
    private final List<AccountListener> listeners = new Vector<AccountListener>();

    public AccountList(SharedPreferences settings) {
        this.settings = settings;
        // Every loaded account is non-temporary, since temporary ones are never saved.
        for (String name : settings.getStringSet(PRIMARY, new HashSet<String>())) {
            primaryAccounts.add(new Account(name, false));
        }
        for (String name : settings.getStringSet(SECONDARY, new HashSet<String>())) {
            secondaryAccounts.add(new Account(name, false));
        }
    }

    public List<Account> getPrimaryAccounts() {
        // The live list, not a copy; changes made through it are neither saved nor announced.
        return primaryAccounts;
    }

    public List<Account> getSecondaryAccounts() {
        return secondaryAccounts;
    }

    public void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    public void addAccount(Account account, boolean primary) {
        (primary ? primaryAccounts : secondaryAccounts).add(account);
        save();
        for (AccountListener listener : listeners) {
            listener.onAccountAdded(account);
        }
    }

    public void renameAccount(Account oldName, Account newName) {
        for (List<Account> accounts : List.of(primaryAccounts, secondaryAccounts)) {
            // Account does not override equals, so only the same object is found; a new Account
            // with an equal name is not replaced.
            int index = accounts.indexOf(oldName);
            if (index >= 0) {
                accounts.set(index, newName);
            }
        }
        save();
        for (AccountListener listener : listeners) {
            listener.onAccountRenamed(oldName, newName);
        }
    }

    public void removeAccount(Account account) {
        // Removed from both lists, and by identity, as in renameAccount.
        primaryAccounts.remove(account);
        secondaryAccounts.remove(account);
        save();
        for (AccountListener listener : listeners) {
            listener.onAccountRemoved(account);
        }
    }

    /** Temporary accounts are not kept. */
    private void save() {
        // apply writes in the background. Both sets are rewritten on each call, and the stored
        // order of names is lost.
        settings.edit().putStringSet(PRIMARY, names(primaryAccounts)).putStringSet(SECONDARY, names(secondaryAccounts)).apply();
    }

    private static Set<String> names(List<Account> accounts) {
        Set<String> names = new HashSet<String>();
        for (Account account : accounts) {
            // Example: primary [a@x temporary, b@x] is saved as {b@x}.
            if (!account.isTemporary()) {
                names.add(account.getName());
            }
        }
        return names;
    }
}
