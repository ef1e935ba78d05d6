/*
 * Gathers four commands and a SelectPassphraseLockModel for the passphrase-lock setup screen and
 * hands them to SelectPassphraseLockViewActivity on each updateViewFromModel. The passphrase and
 * confirm commands are parameterized and take an argument, while save and back take none. The
 * setters only keep references, so new values reach the activity at the next update.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.Command;
import unnamed.ViewModel;
import unnamed.ParameterizedCommand;
import unnamed.SelectPassphraseLockModel;

public class SelectPassphraseLockView extends SetupViewBase implements SelectPassphraseLockViewContract {

	private Command savePassphraseLockCommand;
	/**
	 * Passed to the activity through setSetConfirmPassphraseLockCommand, whose name differs from
	 * this class's setter.
	 */
	private ParameterizedCommand confirmPassphraseLockCommand;
	private ParameterizedCommand passphraseCommand;
	private Command backCommand;
	private SelectPassphraseLockModel model;

	@Override
	protected void updateViewFromModel() {
		SelectPassphraseLockViewActivity activity = (SelectPassphraseLockViewActivity) this.activity;
		activity.setBackCommand(backCommand);
		// The passphrase command goes to the activity's setSetPassphraseCommand.
		activity.setSetPassphraseCommand(passphraseCommand);
		activity.setSavePassphraseLockCommand(savePassphraseLockCommand);
		activity.setSetConfirmPassphraseLockCommand(confirmPassphraseLockCommand);
		activity.setModel(model);
	}

	@Override
	public Class<? extends ViewActivityKind> getActivityClass() {
		return SelectPassphraseLockViewActivity.class;
	}

	@Override
	public void setPassphraseCommand(ParameterizedCommand passphraseCommand) {
		this.passphraseCommand = passphraseCommand;
	}

	@Override
	public void setSavePassphraseLockCommand(Command savePassphraseLockCommand) {
		this.savePassphraseLockCommand = savePassphraseLockCommand;
	}

	@Override
	public void setConfirmPassphraseLockCommand(ParameterizedCommand confirmPassphraseLock) {
		this.confirmPassphraseLockCommand = confirmPassphraseLock;
	}

	@Override
	public void setBackCommand(Command backCommand) {
		this.backCommand = backCommand;
	}

	@Override
	public void setModel(ViewModel model) {
		// A null or foreign model throws here, so the previous model stays and attachView is
		// skipped.
		if (model instanceof SelectPassphraseLockModel) {
			this.model = (SelectPassphraseLockModel) model;
		} else {
			throw new IllegalArgumentException("model is of wrong type");
		}
		// register this view with the model
		model.attachView(this);
	}
}
