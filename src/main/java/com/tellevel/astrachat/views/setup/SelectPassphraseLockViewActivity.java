/*
 * Connects the passphrase step to injected commands. On the first update it sets the title,
 * attaches text watchers to the passphrase and confirmation fields, and hooks the Save button.
 * Every update then enables Save only if savePassphraseLockCommand.canExecute() holds. Each text
 * change goes through watch to the matching parameterized command.
 */
package com.tellevel.astrachat.views.setup;

import android.widget.Button;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;

import unnamed.Command;
import unnamed.CommandArgument;
import unnamed.ParameterizedCommand;
import unnamed.SelectPassphraseLockModel;

/**
 * Draws the passphrase step: both fields go to their commands as they are typed, and save is
 * enabled once the model accepts them.
 */
public class SelectPassphraseLockViewActivity extends ViewActivityBase {
    private Command backCommand;
    private Command savePassphraseLockCommand;
    private ParameterizedCommand setPassphraseCommand;
    private ParameterizedCommand setConfirmPassphraseLockCommand;
    private SelectPassphraseLockModel model;
    private Button saveButton;

    @Override
    public int getContentViewId() {
        return R.layout.select_passphrase_lock;
    }

    @Override
    protected void updateViewFromModel() {
        // saveButton serves as a first-run flag, so the watchers and the click listener are
        // attached once rather than on every update.
        if (saveButton == null) {
            getSupportActionBar().setTitle(R.string.title_screen_lock);
            watch(R.id.passphrase_field, false);
            watch(R.id.confirm_passphrase_field, true);
            saveButton = findViewById(R.id.save_button);
            saveButton.setOnClickListener(v -> savePassphraseLockCommand.execute());
        }
        saveButton.setEnabled(savePassphraseLockCommand.canExecute());
    }

    private void watch(int fieldId, final boolean confirm) {
        afterTextChanged(findViewById(fieldId), text -> {
            // The command is chosen when the text changes, not when the watcher is made, so a
            // command set after the first update still takes effect.
            ParameterizedCommand command = confirm ? setConfirmPassphraseLockCommand : setPassphraseCommand;
            CommandArgument argument = () -> text;
            // Text the command refuses is not passed on.
            if (command.canExecute(argument)) {
                command.execute(argument);
            }
        });
    }

    @Override
    public void onBackPressed() {
        backCommand.execute();
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setSetPassphraseCommand(ParameterizedCommand setPassphraseCommand) {
        this.setPassphraseCommand = setPassphraseCommand;
    }

    public void setSavePassphraseLockCommand(Command savePassphraseLockCommand) {
        this.savePassphraseLockCommand = savePassphraseLockCommand;
    }

    public void setSetConfirmPassphraseLockCommand(ParameterizedCommand setConfirmPassphraseLockCommand) {
        this.setConfirmPassphraseLockCommand = setConfirmPassphraseLockCommand;
    }

    public void setModel(SelectPassphraseLockModel model) {
        this.model = model;
    }
}
