/*
 * Shows the fingerprint-lock step. It sets the title, picks a message according to whether the
 * model reports fingerprint unlock as available, and wires a Next button to nextCommand; the back
 * key runs backCommand instead of finishing. The model and both commands come in through the
 * setters and are read during updates, so they need to be set before the first update.
 */
package com.tellevel.astrachat.views.setup;

import android.widget.TextView;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;

import unnamed.Command;
import unnamed.OpenFingerprintLockModel;

/**
 * Draws the fingerprint step: whether the device can unlock by fingerprint, next and back.
 */
public class OpenFingerprintLockViewActivity extends ViewActivityBase {
    private Command nextCommand;
    private Command backCommand;
    private OpenFingerprintLockModel model;

    @Override
    public int getContentViewId() {
        return R.layout.open_fingerprint_lock;
    }

    @Override
    protected void updateViewFromModel() {
        getSupportActionBar().setTitle(R.string.title_fingerprint_lock);
        ((TextView) findViewById(R.id.fingerprint_message)).setText(model.isFingerprintAvailable()
                ? R.string.message_fingerprint_available : R.string.message_fingerprint_unavailable);
        // Each update sets the listener again, which replaces the earlier one, so only one handler
        // stays attached.
        findViewById(R.id.next_button).setOnClickListener(v -> nextCommand.execute());
    }

    @Override
    public void onBackPressed() {
        backCommand.execute();
    }

    public void setNextCommand(Command nextCommand) {
        this.nextCommand = nextCommand;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setModel(OpenFingerprintLockModel model) {
        this.model = model;
    }
}
