/*
 * Presenter for the contact-selection screen. setModel accepts only a SelectContactModel and
 * attaches this presenter to it, and the three setters store commands. bindActivity casts the base
 * class's activity to SelectContactViewActivity, the class getActivityClass returns, and gives it
 * the model and the back, add-selected and unblock commands. A command that was never set is
 * passed on as null.
 */
package com.tellevel.astrachat.views.groupChat;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import models.SelectContactModel;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ViewModel;

public class SelectContactPresenter extends SetupViewBase implements SelectContactCallbacks {

	private Command backCommand;
	private Command addSelectedContactCommand;
	SelectContactModel model;
	private ParameterCommand unblockContactCommand;

	@Override
	protected void bindActivity() {
		SelectContactViewActivity viewActivity = (SelectContactViewActivity) activity;
		viewActivity.setModel(model);
		viewActivity.setBackCommand(backCommand);
		viewActivity.setAddSelectedContactCommand(addSelectedContactCommand);
		viewActivity.setUnblockContactCommand(unblockContactCommand);
	}

	@Override
	public Class<? extends ViewActivityKind> getActivityClass() {
		return SelectContactViewActivity.class;
	}

	@Override
	public void setModel(ViewModel newModel) {
		// A null model also fails this check, and the field is replaced only after it, so a
		// rejected call keeps the current model.
		if (!(newModel instanceof SelectContactModel)) {
			throw new IllegalArgumentException("wrong type of model in" + getClass().getName());
		}
		model = (SelectContactModel) newModel;
		model.attachView(this);
	}

	@Override
	public void setBackCommand(Command command) {
		backCommand = command;
	}

	@Override
	public void setAddSelectedContactCommand(Command command) {
		addSelectedContactCommand = command;
	}

	@Override
	public void setUnblockContactCommand(ParameterCommand command) {
		unblockContactCommand = command;
	}
}
