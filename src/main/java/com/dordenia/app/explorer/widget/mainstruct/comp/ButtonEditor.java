/*
 * Wraps a button so that the editor contract reads and writes its label text; it never reports
 * changes, and clearDirty does nothing.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.event.ActionListener;
import java.util.Arrays;

/**
 * onebox input button
*/
public class ButtonEditor extends OButtonEx implements CommonEditor{

	/**
	 * Constructor
	 */
	public ButtonEditor() {

		setPreferredSize(getDefaultSize());
	}

	@Override
	public void setValue(Object data) {
		
		this.setText((String)data);
	}

	@Override
	public Object getValue() {
		return this.getText();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// An ActionListener is added at most once, and only when eventType names an ActionListener
		// method; the button's action command is then set to the component name.
		if (!Arrays.asList(this.getActionListeners()).contains((ActionListener)listener)) {
			if (ReflectUtil.containsMethod(ActionListener.class, eventType)){			
				addActionListener((ActionListener)listener);
				setActionCommand(getName());
			}
		} 
		
	}

	@Override
	public void clearDirty() {
	};

}
