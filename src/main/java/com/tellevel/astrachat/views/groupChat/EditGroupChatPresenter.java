/*
 * Presenter for the edit-group-chat screen. It holds an EditGroupChatModel and eleven commands and
 * forwards them to EditGroupChatActivity. setModel accepts only an EditGroupChatModel and
 * registers this presenter with it through attachView, and each setter stores one command.
 * bindActivity casts the base class's activity and hands over the model first, then every command.
 * A command set after a bindActivity call is not forwarded until bindActivity runs again, and a
 * command that was never set is passed as null.
 */
package com.tellevel.astrachat.views.groupChat;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import models.EditGroupChatModel;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ViewModel;

public class EditGroupChatPresenter extends SetupViewBase implements EditGroupChatCallbacks {
	private EditGroupChatModel model;

	/**
	 * Only the name edit takes a parameter; enabling the edit and applying the change are plain
	 * commands.
	 */
	private ParameterCommand editGroupChatNameCommand;
	private Command enableEditGroupChatNameCommand;
	private Command changeGroupChatNameCommand;
	private Command selectContactCommand;
	private Command addNewGroupChatParticipantCommand;
	private Command backCommand;

	private ParameterCommand inviteOtherClientCommand;
	private ParameterCommand chatContactCommand;
	private ParameterCommand callContactCommand;
	private ParameterCommand unblockContactCommand;
	private ParameterCommand grantAdminCommand;

	@Override
	public void setModel(ViewModel newModel) {
		// instanceof is false for null, so a null model throws here too. The field is assigned
		// only after this check, so a rejected model leaves the old one in place and is never
		// attached.
		if (!(newModel instanceof EditGroupChatModel)) {
			throw new IllegalArgumentException("wrong type of model in" + getClass().getName());
		}
		model = (EditGroupChatModel) newModel;
		model.attachView(this);
	}

	@Override
	public Class<? extends ViewActivityKind> getActivityClass() {
		// The cast in bindActivity names the same class, so changing one without the other makes
		// that cast fail.
		return EditGroupChatActivity.class;
	}

	@Override
	public void setEditGroupChatNameCommand(ParameterCommand command) {
		editGroupChatNameCommand = command;
	}

	@Override
	public void setChangeGroupChatNameCommand(Command command) {
		this.changeGroupChatNameCommand = command;
	}

	@Override
	public void setEnableEditGroupChatNameCommand(Command command) {
		this.enableEditGroupChatNameCommand = command;
	}

	@Override
	public void setSelectContactCommand(Command command) {
		selectContactCommand = command;
	}

	@Override
	public void setAddNewGroupChatParticipantCommand(Command command) {
		addNewGroupChatParticipantCommand = command;
	}

	@Override
	public void setBackCommand(Command command) {
		backCommand = command;
	}

	@Override
	public void setInviteOtherClientCommand(ParameterCommand command) {
		inviteOtherClientCommand = command;
	}

	@Override
	public void setChatContactCommand(ParameterCommand command) {
		chatContactCommand = command;
	}

	@Override
	public void setCallContactCommand(ParameterCommand command) {
		callContactCommand = command;
	}

	@Override
	public void setUnblockContactCommand(ParameterCommand command) {
		unblockContactCommand = command;
	}

	@Override
	public void setGrantAdminCommand(ParameterCommand command) {
		grantAdminCommand = command;
	}

	@Override
	protected void bindActivity() {
		EditGroupChatActivity editGroupChatActivity = (EditGroupChatActivity) activity;
		editGroupChatActivity.setModel(model);
		editGroupChatActivity.setChangeGroupChatNameCommand(changeGroupChatNameCommand);
		editGroupChatActivity.setEditGroupChatNameCommand(editGroupChatNameCommand);
		editGroupChatActivity.setEnableEditGroupChatNameCommand(enableEditGroupChatNameCommand);
		editGroupChatActivity.setSelectContactCommand(selectContactCommand);
		editGroupChatActivity.setAddNewGroupChatParticipantCommand(addNewGroupChatParticipantCommand);
		editGroupChatActivity.setBackCommand(backCommand);
		// The activity's setter for the invite command is named setInviteOtherClient, without the
		// Command suffix that the other setters use.
		editGroupChatActivity.setInviteOtherClient(inviteOtherClientCommand);
		editGroupChatActivity.setChatContactCommand(chatContactCommand);
		editGroupChatActivity.setCallContactCommand(callContactCommand);
		editGroupChatActivity.setUnblockContactCommand(unblockContactCommand);
		editGroupChatActivity.setGrantAdminCommand(grantAdminCommand);
	}

}
