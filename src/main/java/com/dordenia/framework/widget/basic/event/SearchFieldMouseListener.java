/*
 * Listener whose mouseClickSearch is called when a search is triggered from the field.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface SearchFieldMouseListener extends EventListener {

	public void mouseClickSearch(SearchFieldMouseEvent e);
}
