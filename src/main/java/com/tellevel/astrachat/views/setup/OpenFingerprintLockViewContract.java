/*
 * Setup view contract extending ModelView with next and back navigation commands.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.Command;
import unnamed.ModelView;

public interface OpenFingerprintLockViewContract extends ModelView {

	public void setNextCommand(Command nextCommand);

	public void setBackCommand(Command backCommand);
}
