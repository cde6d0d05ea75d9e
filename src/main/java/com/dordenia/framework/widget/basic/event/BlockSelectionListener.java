/*
 * Callback interface that receives a BlockSelectionEvent when a picker cell is selected.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface BlockSelectionListener extends EventListener {

	public void blockSelectChange(BlockSelectionEvent bse);
}
