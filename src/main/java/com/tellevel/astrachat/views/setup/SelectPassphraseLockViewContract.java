package com.tellevel.astrachat.views.setup;

import unnamed.Command;
import unnamed.ModelView;
import unnamed.ParameterizedCommand;

/**
 * The view of the passphrase step: the passphrase, its confirmation, save and back.
 */
public interface SelectPassphraseLockViewContract extends ModelView {

    /**
     * Receives the command that is given each edit of the passphrase field.
     */
    public void setPassphraseCommand(ParameterizedCommand passphraseCommand);

    /**
     * Receives the command that is given each edit of the confirmation field.
     */
    public void setConfirmPassphraseLockCommand(ParameterizedCommand confirmPassphraseLockCommand);

    /**
     * Receives the command behind save; its canExecute decides whether save is enabled.
     */
    public void setSavePassphraseLockCommand(Command savePassphraseLockCommand);

    public void setBackCommand(Command backCommand);
}
