/*
 * Setup view contract adding a back command to ModelView.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.Command;
import unnamed.ModelView;

public interface DisabledScreenLockViewContract extends ModelView {
	
	public void setBackCommand(Command backCommand);
}
