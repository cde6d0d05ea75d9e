/*
 * Callback notified with the outcome when a conflict is resolved.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface ConflictResolvedListener extends EventListener {

	public void conflictResolved(ConflictResolvedEvent e);
}
