/*
 * Callback run when a path switch button is pressed.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPathSwitchButtonListener extends EventListener {

	public void pathSwitch(OPathSwitchButtonEvent e);
}
