/*
 * Shows the notice that the screen lock is disabled, with its title, and passes the back key to an
 * injected command instead of the default finish. backCommand has to be set before the user can
 * press back, because onBackPressed calls it directly.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;

import unnamed.Command;
import unnamed.DisabledScreenLockModel;

/**
 * Draws the notice that the screen lock is off; back goes on.
 */
public class DisabledScreenLockViewActivity extends ViewActivityBase {
    private Command backCommand;
    private DisabledScreenLockModel model;

    @Override
    public int getContentViewId() {
        return R.layout.disabled_screen_lock;
    }

    @Override
    protected void updateViewFromModel() {
        getSupportActionBar().setTitle(R.string.title_screen_lock_disabled);
    }

    @Override
    public void onBackPressed() {
        backCommand.execute();
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setModel(DisabledScreenLockModel model) {
        this.model = model;
    }
}
