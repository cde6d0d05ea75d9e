package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

/**
 * Drop-down box whose displayed options map to option codes
 */
public class ComboxRemindEditor extends OComboBoxNoBorder implements CommonEditor,IOptionalEditor {
	/**
	 * Record whether the component has been modified, false has not been modified, true has been modified
	 */
	private boolean dirty;
	
	/**
	 * Control whether the initialization is complete, false is not initialized, true is initialization is complete.
	 */
	private boolean finish;
	
	/**
	 * Multi-language class
	 */
	private UIAdapterUtil adapter;
	
	/**
	 * Parallel to the displayed options: entry i is the code returned for option i, so both lists
	 * must have the same length and order.
	 */
	private ArrayList<String> optionCodes;
	
	/**
	 * Build the default class
	 */
	public ComboxRemindEditor(){
		this(OCustomComboBoxModel.COMBOBOXTYPE.INPUT);
	}

	/**
	 * Build the default class
	 */
	public ComboxRemindEditor(OCustomComboBoxModel.COMBOBOXTYPE compType){
		finish = false;
		dirty = false;
		init();
	}
	

	private void init() {
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		optionCodes = new ArrayList<String>();
		this.setHasBorder(true);
	}

	/**
	 * setData(Object o)
	 * The value of the combox component is loaded into the combox; if o is not a hashmap, an init error item is added instead
	 * key: input The option code to select in the Combobox
	 * key: option An options for the input of the combobox
	 * key: optioncode The codes of the options, in the same order
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object val) {
		if(val != null && val instanceof HashMap ){
			HashMap data = (HashMap) val;

			ArrayList<String> optionVals = (ArrayList<String>) data.get("option");
			optionCodes = (ArrayList<String>) data.get("optioncode");

			this.setModel(new DefaultComboBoxModel<>(optionVals.toArray()));

			// Select the option whose code matches the input
			if(data.get("input") != null){
				String selectedItem = data.get("input").toString();
				// Example: options ["Daily","Weekly"], codes ["D","W"], input "W" selects
				// "Weekly". With no matching code the first option stays selected, since a
				// DefaultComboBoxModel built from an array selects its first element.
				for (int i = 0; i < optionCodes.size(); i++){
					if(optionCodes.get(i).equals(selectedItem)){
						this.setSelectedItem(optionVals.get(i));
						break;
					}
				}
			}else{ // If selectedItem is null, do not change it, directly take the first value
				// A null input selects the first option; an empty option list throws here.
				this.setSelectedItem(optionVals.get(0));
			}
			// Set only after the selection, so item events fired while first loading do not mark
			// the editor dirty; a later load is followed by clearDirty.
			finish = true;
			return;
		}
		
		this.addItem(adapter.getLocalString("ISEditor_Comp_InitError"));
		this.setSelectedItem(0);
		
	}

	/**
	 * Key: Data for getValue()
	 * @return The option code of the item currently selected in the Combobox
	 */
	@Override
	public Object getValue() {
		// Returns the code, not the displayed text; with nothing selected the index is -1 and get
		// throws.
		return optionCodes.get(getSelectedIndex());
	}

	/**
	 * Call this method to determine whether the value of the component has been modified, true if it has been modified, false if it has not been modified.
	 * @return boolean Whether the value of the data has changed, this value will be cleared after the save action
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		super.itemStateChanged(e);
		// Overwritten on each event: true once a setValue has completed, false for the events
		// fired while it loads.
		dirty = finish ? true : false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	@Override
	public void clearDirty() {
		dirty = false;
	}

}
