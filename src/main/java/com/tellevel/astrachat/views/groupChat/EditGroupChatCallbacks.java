/*
 * Setters through which an edit-group-chat model hands its view plain commands for renaming,
 * enabling name edit, picking contacts, adding a participant and going back, and parameter
 * commands for inviting, chatting, calling, unblocking and granting admin.
 */
package com.tellevel.astrachat.views.groupChat;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ModelView;

public interface EditGroupChatCallbacks extends ModelView {
	void setEditGroupChatNameCommand(ParameterCommand command);
	void setChangeGroupChatNameCommand(Command command);
	void setEnableEditGroupChatNameCommand(Command command);
	void setSelectContactCommand(Command command);
	void setAddNewGroupChatParticipantCommand(Command command);
	void setBackCommand(Command command);
	void setInviteOtherClientCommand(ParameterCommand command);
	void setChatContactCommand(ParameterCommand command);
	void setCallContactCommand(ParameterCommand command);
	void setUnblockContactCommand(ParameterCommand command);
	void setGrantAdminCommand(ParameterCommand command);
}
