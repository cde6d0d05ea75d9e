package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.widget.basic.OAreaCascadePane;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Province/city cascade editor.
 * <p> The value is exchanged as a MainStruct holding the "province" and "city" fields.
 */
public class AreaCascadeEditor extends OAreaCascadePane implements CommonEditor,CitySelectedListener{

	/**
	 * Record whether the component has been modified, false has not been modified, true has been modified
	 */
	private boolean dirty;
	
	/**
	 * Constructor
	 */
	public AreaCascadeEditor() {
		dirty = false;
		// Listening to its own selection events is what lets a user's choice mark the editor
		// dirty.
		addCitySelectedListener(this);
	}

	/**
	 * Initialize the component value
	 * @param data The data to be initialized, a MainStruct with the "province" and "city" fields
	 */
	@Override
	public void setValue(Object data) {
	
		// data must be a non-null MainStruct; anything else fails at the cast or at the get below.
		MainStruct mainContenrt = (MainStruct) data;
	
		Map<String,String> value = new HashMap<String,String>();
		// The pane keys its map "prov" and "city" while MainStruct uses "province"; getValue maps
		// the names back, so both sides must change together.
		value.put("prov", (String) mainContenrt.get("province"));
		value.put("city", (String) mainContenrt.get("city"));
		setData(value);
	}

	/**
	 * Get the value of the component
	 * @return The value of the component, a MainStruct with the "province" and "city" fields
	 */
	@Override
	public Object getValue() {
		MainStruct mainContent = new MainStruct();
		Map<String,String> data = getData();
		mainContent.put("province", data.get("prov"));
		mainContent.put("city", data.get("city"));
		return mainContent;
	}

	/**
	 * Call this method to determine whether the value of the component has been modified, true if it has been modified, false if it has not been modified.
	 * @return boolean Whether the value of the data has changed, this value will be cleared after the save action
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * When the area linked list item is modified, change the dirty
	 */
	@Override
	public void citySelected(CitySelectedEvent cse) {
		// Any selection sets dirty, and it stays set until clearDirty, even if the user picks the
		// original city again.
		dirty = true;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {

	}

	/**
	 * After the data is successfully saved, call this method once to clear the dirty.
	 */
	@Override
	public void clearDirty() {
		dirty = false;
		
	}

}
