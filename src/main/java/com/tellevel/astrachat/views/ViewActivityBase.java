/*
 * Base activity for every screen. It sets its layout and enters itself in a static list of open
 * activities on create. On its first start it finds its SetupViewBase through the id in the
 * intent, or gets one from the application, and attaches it with any state retained across a
 * configuration change. Static counters shared by all instances mark the accounts active while any
 * screen is started. It also keeps at most one dialog open, switches the action bar title between
 * ciphertext and plain text, and builds the unlock dialog.
 */
package com.tellevel.astrachat.views;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.mangga.AndroidApplication;
import com.tellevel.stealth.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.AccountManager;
import unnamed.ScreenLockSupport;
import unnamed.ServiceLocator;

/**
 * The activity of a screen. It draws its view's model and sends input to the commands.
 */
public abstract class ViewActivityBase extends AppCompatActivity implements ViewActivityKind {
    /**
     * Holds every activity from onCreate until onDestroy. It is guarded by synchronizing on the
     * list itself.
     */
    private static final List<ViewActivityBase> openActivities = new ArrayList<ViewActivityBase>();
    /**
     * Counts activities between onStart and onStop across all screens. A move from 0 to 1 marks
     * the accounts active, and a move from 1 to 0 may mark them inactive.
     */
    private static int startedActivities;

    /** Set while the screen opens a viewer of its own, so the app does not count as left. */
    public boolean preventEncrypt;
    private SetupViewBase view;
    /**
     * Makes attach run once per activity instance, though onStart runs each time the screen
     * returns to the foreground.
     */
    private boolean attached;
    private Dialog dialog;

    public static List<ViewActivityBase> getOpenActivities() {
        synchronized (openActivities) {
            // A copy lets callers iterate without holding the lock while activities are added or
            // removed.
            return new ArrayList<ViewActivityBase>(openActivities);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        synchronized (openActivities) {
            openActivities.add(this);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The returned object reaches the next instance after a configuration change through
        // getLastNonConfigurationInstance in onStart.
        return view == null ? null : view.saveState();
    }

    /**
     * On its first start the activity hands itself to its view, with the state of the activity it
     * replaces, if any.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The post-increment compares the old value, so only the first started activity (count 0
        // becoming 1) calls setActive(true).
        if (startedActivities++ == 0) {
            AccountManager.setActive(true);
        }
        if (!attached) {
            attached = true;
            // A missing extra yields 0, and register hands out ids from 1 upward (++lastId from
            // 0). An intent without an id therefore finds no view and falls through to startView.
            view = SetupViewBase.find(getIntent().getIntExtra(SetupViewBase.VIEW_ID, 0));
            if (view == null) {
                view = ((AndroidApplication) getApplication()).startView(this);
            }
            if (view != null) {
                // On a fresh start this state is null and attach skips restoreState. After a
                // rotation it is what the old instance's view saved.
                view.attach(this, getLastNonConfigurationInstance());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The counter drops in every case, but the app only counts as left when the last screen
        // stops for real. For example, on a rotation the count goes 1 to 0 while
        // isChangingConfigurations is true, so nothing is marked. The new instance's onStart then
        // takes it from 0 to 1 again.
        if (--startedActivities == 0 && !isChangingConfigurations() && !preventEncrypt) {
            AccountManager.setActive(false);
        }
        // preventEncrypt covers one stop only; clearing it makes the next real departure count.
        preventEncrypt = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog before the window goes away.
        setDialog(null);
        synchronized (openActivities) {
            openActivities.remove(this);
        }
        if (view != null) {
            // When finishing, the view is also dropped from the registry. On a configuration
            // change it stays registered, so the next instance finds it by the same intent id.
            view.detach(this, isFinishing());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 0 means no menu resource; updateMenu still runs, so subclasses can change the menu in
        // code.
        if (getMenuRes() != 0) {
            getMenuInflater().inflate(getMenuRes(), menu);
        }
        updateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Up goes back, as the back key does. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getMenuRes() {
        return 0;
    }

    protected void updateMenu(Menu menu) {
    }

    protected void updateViewFromModel() {
    }

    public Object saveState() {
        return null;
    }

    public void resumeState(Object state) {
    }

    /**
     * Dismisses the dialog shown and shows the new one; null only dismisses.
     */
    public void setDialog(Dialog newDialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = newDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The locked app shows the title as ciphertext.
     */
    public void encrypt() {
        ActionBar bar = getActionBar();
        if (bar != null && bar.getTitle() != null) {
            // The screen's class name goes as the third argument, and decrypt passes the same
            // value, so a title encrypted on one screen is decrypted with that screen's own value.
            bar.setTitle(EncryptionUtils.encrypt(bar.getTitle().toString(), null, getClass().getName()));
        }
    }

    public void decrypt() {
        // Any dialog, such as the unlock dialog, is dismissed first.
        setDialog(null);
        ActionBar bar = getActionBar();
        if (bar != null && bar.getTitle() != null) {
            bar.setTitle(EncryptionUtils.decrypt(bar.getTitle().toString(), null, getClass().getName()));
        }
    }

    /** Runs the action with the field's text after each change. */
    protected static void afterTextChanged(EditText field, final Consumer<String> action) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including text set from code.
                action.accept(s.toString());
            }
        });
    }

    /** Whether the lock may be opened from this screen. */
    protected boolean canUnlockFromThisActivity() {
        return true;
    }

    /** A title too long for the bar scrolls. */
    protected void activateToolbarTitleMarquee() {
        // Finds the platform action bar's title view by its resource name. If that view is absent,
        // nothing changes.
        TextView title = findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
        if (title != null) {
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end; a TextView only runs its marquee while selected
            // or focused.
            title.setMarqueeRepeatLimit(-1);
            title.setSelected(true);
        }
    }

    /**
     * While the app is locked, asks for the passphrase, or the fingerprint where it is on; the right
     * one unlocks the app.
     */
    protected void routeToOpenScreenLock() {
        // Does nothing on screens that refuse unlocking or while the app is not encrypted.
        if (!canUnlockFromThisActivity() || !AndroidApplication.isEncrypted()) {
            return;
        }
        final ScreenLockSupport screenLock;
        try {
            screenLock = (ScreenLockSupport) ServiceLocator.get(ScreenLockSupport.class);
        } catch (ReflectiveOperationException e) {
            // A failed lookup of the lock service becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
        final EditText passphrase = new EditText(this);
        passphrase.setId(R.id.unlock_passphrase_field);
        passphrase.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.title_unlock)
                .setView(passphrase)
                .setPositiveButton(R.string.button_unlock, (dialogInterface, which) -> {
                    // A wrong passphrase shows a short toast; the dialog's button dismisses it in
                    // either case.
                    if (!screenLock.unlock(passphrase.getText().toString())) {
                        Toast.makeText(this, R.string.message_wrong_passphrase, Toast.LENGTH_SHORT).show();
                    }
                })
                .create());
        // The fingerprint prompt starts alongside the passphrase dialog, so either one can unlock.
        if (screenLock.isFingerprintEnabled()) {
            screenLock.authenticateFingerprint();
        }
    }
}
