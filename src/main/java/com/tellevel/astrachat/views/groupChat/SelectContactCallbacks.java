/*
 * Setters through which a select-contact model hands its view the back, add-selected and
 * unblock-contact commands.
 */
package com.tellevel.astrachat.views.groupChat;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ModelView;

public interface SelectContactCallbacks extends ModelView{
	void setBackCommand(Command command);

	void setAddSelectedContactCommand(Command command);

	void setUnblockContactCommand(ParameterCommand command);
}
