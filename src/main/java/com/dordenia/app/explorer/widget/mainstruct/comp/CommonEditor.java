package com.dordenia.app.explorer.widget.mainstruct.comp;

/**
 * Metadata form editor interface - general interface
 * XXEditor class is the encapsulation of basic components such as text boxes, text areas and drop-down boxes, and are required for Onebox product row processing and field configuration
 * Interface definition of basic component editor class required.
 */
public interface CommonEditor {

	/**
	 * Initialize component values
	 * @param data The data to be initialized
	 */
	void setValue(Object data);

	/**
	 * Get the value of the component
	 * @return The value of the component
	 */
	Object getValue();

	/**
	 * Call this method to determine whether the value of the component has been modified, true if it has been modified, and false if it has not been modified.
	 * @return boolean Whether the value of the data has changed, this value will be cleared after the save action
	 */
	boolean isDirty();
	
	/**
	 * After the data is successfully saved, call this method once to clear the dirty.
	 */
	void clearDirty();

	/**
	 * Add an event listener to the editor and provide some local support when customizing the editor
	 * @param listener
	 * @param eventType
	 */
	void addLayoutTplListener(Object listener, String eventType);
}
