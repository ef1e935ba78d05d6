/*
 * Setters through which a model hands its view the create, back and select commands, and the
 * parameter commands for participant, server and name.
 */
package com.tellevel.astrachat.views.groupChat;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ModelView;

public interface CreateGroupChatCallbacks extends ModelView {
	void setCreateNewGroupCommand(Command command);
	void setBackCommand(Command command);
	void setParticipantCommand(ParameterCommand command);
	void setConferenceServerCommand(ParameterCommand command);
	void setGroupChatNameCommand(ParameterCommand command);
	void setSelectCommand(Command command);
}
