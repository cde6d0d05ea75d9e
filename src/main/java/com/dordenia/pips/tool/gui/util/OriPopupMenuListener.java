/*
 * Callback that builds and returns the popup menu for an OriPopupMenuEvent.
 */
package com.dordenia.pips.tool.gui.util;

import javax.swing.JPopupMenu;

public interface OriPopupMenuListener
{
	JPopupMenu setupPopupMenu(OriPopupMenuEvent event);
}
