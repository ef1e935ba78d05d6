/*
 * Robolectric tests of AccountManager's static per-account state: how loading, adding, renaming
 * and removing accounts in an AccountList reach the listeners and the cached per-account objects,
 * how unknown accounts are refused, and how going inactive starts background work. The shared
 * listener turns each callback into a string in events, so a test can compare the whole sequence
 * at once. Because AccountManager is static, the listener is removed after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private final List<String> events = new ArrayList<String>();
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onAccountAdded(Account account) {
            events.add("added " + account);
        }

        @Override
        public void onAccountRenamed(Account oldName, Account newName) {
            events.add("renamed " + oldName + " " + newName);
        }

        @Override
        public void onAccountRemoved(Account account) {
            // The holder is still there while the listeners hear of the removal.
            events.add("removed " + account + " " + AccountManager.getPresenceManager(account).isClosed());
        }
    };

    @After
    public void removeListener() {
        AccountManager.removeListener(listener);
    }

    @Test
    public void loadedAccountsHaveTheirOwnState() {
        // An AccountList backed by SharedPreferences, whose additions, renames and removals reach
        // AccountManager's listeners, as the second test shows.
        AccountList list = new AccountList(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        Account primary = new Account("load-primary", false);
        Account secondary = new Account("load-secondary", false);
        list.addAccount(primary, true);
        list.addAccount(secondary, false);
        AccountManager.addListener(listener);
        // addListener tells a new listener about accounts that are already known, as the second
        // listener below shows, so events is cleared to keep only what loadAccounts causes.
        events.clear();

        AccountManager.loadAccounts(list);

        // Of the two loaded accounts, only the primary one is announced to this listener.
        assertEquals(List.of("added load-primary"), events);
        ChatLog chatLog = AccountManager.getChatLog(secondary);
        // Per-account objects are made once and handed out again: the same chat log, the history
        // held by that log, and the presence manager as the first session, while each account gets
        // its own settings object.
        assertSame(chatLog, AccountManager.getChatLog(secondary));
        assertSame(chatLog.getHistory(), AccountManager.getChatHistory(secondary));
        assertSame(AccountManager.getPresenceManager(primary), AccountManager.getAccountSessions(primary).get(0));
        assertTrue(AccountManager.getAccountSettings(primary) != AccountManager.getAccountSettings(secondary));

        List<String> told = new ArrayList<String>();
        AccountManager.addListener(new AccountListener() {
            @Override
            public void onAccountAdded(Account account) {
                told.add(account.getName());
            }

            @Override
            public void onAccountRenamed(Account oldName, Account newName) {
            }

            @Override
            public void onAccountRemoved(Account account) {
            }
        });
        assertTrue(told.containsAll(List.of("load-primary", "load-secondary")));
    }

    @Test
    public void renameKeepsTheStateAndRemoveDestroysItAfterTheListeners() {
        AccountList list = new AccountList(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        AccountManager.loadAccounts(list);
        AccountManager.addListener(listener);
        events.clear();
        Account account = new Account("old-name", false);
        list.addAccount(account, true);
        // Fetched before the rename, so the test can check that the same objects follow the
        // account to its new name.
        PresenceManager presence = AccountManager.getPresenceManager(account);
        FileStore files = AccountManager.getFileStore(account);

        Account renamed = new Account("new-name", false);
        list.renameAccount(account, renamed);
        assertSame(presence, AccountManager.getPresenceManager(renamed));
        assertSame(files, AccountManager.getFileStore(renamed));
        assertUnknown(account);

        list.removeAccount(renamed);
        // The false in the removed event shows that the presence manager was still open while the
        // listeners ran; it is closed only afterwards.
        assertEquals(List.of("added old-name", "renamed old-name new-name", "removed new-name false"), events);
        assertTrue(presence.isClosed());
        assertUnknown(renamed);

        AccountManager.removeListener(listener);
        list.addAccount(new Account("unheard", false), true);
        // With the listener removed, adding another account records nothing more.
        assertEquals(3, events.size());
    }

    @Test
    public void unknownAccountsAreRefused() {
        assertUnknown(null);
        assertUnknown(new Account("never-added", false));
        try {
            // Unlike the getter in assertUnknown, getAccountSessions fails for an unknown account
            // with a NullPointerException, not an IllegalArgumentException.
            AccountManager.getAccountSessions(new Account("never-added", false));
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void goingInactiveRunsOneBackgroundTaskPerTransition() throws InterruptedException {
        AccountManager.setActive(true);
        AccountManager.setActive(false);
        // A second setActive(false) in a row is not a new transition, so it starts no second task.
        AccountManager.setActive(false);
        assertEquals(1, backgroundRuns(1));

        AccountManager.setActive(true);
        AccountManager.setActive(false);
        assertEquals(2, backgroundRuns(2));
        // Leaves the manager active for the tests that follow.
        AccountManager.setActive(true);
    }

    /** The runs logged once the expected ones have had time to run, and a little more. */
    private static long backgroundRuns(long expected) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, for the expected count, then waits 200 ms more so
        // that any extra run is counted too.
        for (int i = 0; i < 100 && backgroundRuns() < expected; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        return backgroundRuns();
    }

    private static long backgroundRuns() {
        // ShadowLog captures the log, and a background run is counted as a line under
        // LogTags.DEFAULT whose message starts with BackgroundTask.
        return ShadowLog.getLogsForTag(LogTags.DEFAULT).stream()
                .filter(item -> item.msg.startsWith("BackgroundTask")).count();
    }

    private static void assertUnknown(Account account) {
        try {
            AccountManager.getAvatarCache(account);
            fail();
        } catch (IllegalArgumentException expected) {
            // The refusal must carry a message that is not empty.
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
