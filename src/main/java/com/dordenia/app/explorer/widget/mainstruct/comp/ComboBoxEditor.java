package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

/**
 * Drop-down box
 *
 */
public class ComboBoxEditor extends OComboBoxNoBorder implements CommonEditor,IOptionalEditor {

	/**
	 * Record the editing value of the component, false for unmodified, true for the value to be changed
	 */
	private boolean dirty;
	
	/**
	 * Control initialization is complete, false is not finished initialization, true is initialization is complete.
	 */
	private boolean finish;
	
	/**
	 * Multi-language class
	 */
	private UIAdapterUtil adapter;;

	/**
	 * Build the default class
	 */
	public ComboBoxEditor(){
		this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
	}

	public ComboBoxEditor(OCustomComboBoxModel.COMBOBOXTYPE compType) {
		super();
		finish = false;
		dirty = false;
		init();
	}
	

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		this.setOpaque(false);
		this.setHasBorder(true);
	}

	/**
	 * setData(Object o)
	 * The value of the combox component is loaded into the combox; if o is not a hashmap, an init error item is added instead
	 * key: input The value to select in the combobox
	 * key: option An options for the input of combobox
	 */
	@Override
	public void setValue(Object val) {
		// Expects a HashMap whose "input" is non-null and whose "option" is an ArrayList<String>;
		// a missing "input" throws on toString.
		if(val != null && val instanceof HashMap ){
			HashMap data = (HashMap) val;
			String selectedItem = data.get("input").toString();
			ArrayList<String> optionVals = (ArrayList<String>) data.get("option");
			
			// Each time the value of the drop-down box is assigned, it is first removed.
			this.setModel(new DefaultComboBoxModel<>(optionVals.toArray()));
			
			// On the first load finish is still false, so item events fired while replacing the
			// model and selecting leave dirty false; it turns true only after loading. A later
			// load is followed by clearDirty (MainContentPanel.setResult).
			this.setSelectedItem(selectedItem);
		
			finish = true;
			return;
		}
		
		// Other input appends a localized error item to whatever the model already holds, and
		// finish stays false.
		this.addItem(adapter.getLocalString("ISEditor_Comp_InitError"));
		this.setSelectedItem(0);
		
	}

	/**
	 * Key: Data for getValue()
	 * @return The value currently selected in the Combobox
	 */
	@Override
	public Object getValue() {
		// Assumes an item is selected; an empty box has no selected item to convert.
		String selectItem = getSelectedItem().toString();
		return selectItem;
	}

	/**
	 * Call this method to determine whether the value of the component has been modified, true if it has been modified, false if it has not been modified.
	 * @return boolean Whether the value of the data has changed, this value will be cleared after the save action
	 */
	@Override
	public boolean isDirty() {
		return this.dirty;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		super.itemStateChanged(e);
		// dirty is overwritten, not accumulated: events before setValue finishes set it to false.
		dirty = finish ? true : false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	/**
	 * After the data is successfully saved, call this method once to clear the dirty.
	 */
	@Override
	public void clearDirty() {
		this.dirty = false;
	}

}
