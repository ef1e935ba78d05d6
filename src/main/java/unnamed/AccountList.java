package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * The user's accounts, primary and secondary. Adding, renaming and removing an account tells the
 * listeners.
 */
public class AccountList {
    private final List<Account> primaryAccounts = new Vector<Account>();
    private final List<Account> secondaryAccounts = new Vector<Account>();
    private final List<AccountListener> listeners = new Vector<AccountListener>();

    public List<Account> getPrimaryAccounts() {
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
        for (AccountListener listener : listeners) {
            listener.onAccountAdded(account);
        }
    }

    public void renameAccount(Account oldName, Account newName) {
        for (List<Account> accounts : List.of(primaryAccounts, secondaryAccounts)) {
            int index = accounts.indexOf(oldName);
            if (index >= 0) {
                accounts.set(index, newName);
            }
        }
        for (AccountListener listener : listeners) {
            listener.onAccountRenamed(oldName, newName);
        }
    }

    public void removeAccount(Account account) {
        primaryAccounts.remove(account);
        secondaryAccounts.remove(account);
        for (AccountListener listener : listeners) {
            listener.onAccountRemoved(account);
        }
    }
}
