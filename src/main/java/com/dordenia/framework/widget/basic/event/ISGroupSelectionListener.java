/*
 * Listener receiving an ISGroupSelectionEvent each time a grouped-list item is selected.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface ISGroupSelectionListener extends EventListener {

	public void iSGroupSelected(ISGroupSelectionEvent selectEvent);
}
