/*
 * Callback that receives the path picked in a path selector.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPathSelectorListener extends EventListener {

	public void pathSelected(OPathSelectorEvent e);
}
