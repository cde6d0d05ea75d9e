/*
 * A province and city picker made of two combo boxes side by side. The model holds the chosen
 * province and city and supplies each list. When a province is selected, the city box is refilled
 * from the model. When a city is selected, a CitySelectedEvent is sent to each registered
 * listener. getData reads the two current selections into a map keyed "prov" and "city"; setData
 * writes a map into the model and reapplies the selections.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.framework.widget.basic.model.OAreaCascadePaneModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 省市联动选择面板
 */
public class OAreaCascadePane extends JPanel  implements ItemListener,ActionListener{
	public static final String PROVIENCE="prov";
	public static final String CITY="city";
	
    private OAreaCascadePaneModel model;
    private OComboBoxNoBorder comboProv;
    private OComboBoxNoBorder comboCity;
    
    private List<CitySelectedListener> listeners=new ArrayList<CitySelectedListener>();

	public OAreaCascadePane() {
		model=new OAreaCascadePaneModel();
		init();
	}

	public OAreaCascadePane(Map<String,String> value){
		model=new OAreaCascadePaneModel();
		model.setValue(value);
		init();
	}

	private void init(){
		// No insets, two growing columns in one growing row, so each box gets half the width.
		setLayout(new MigLayout("inset 0", "[grow][grow]","[grow]"));
		setOpaque(false);
		
		comboProv=new OComboBoxNoBorder();
		for(String prov:model.getProvinces()){
			comboProv.addItem(prov);
		}
		comboCity=new OComboBoxNoBorder();
		
		comboProv.setActionCommand(PROVIENCE);
		comboCity.setActionCommand(CITY);
		comboProv.setHasBorder(true);
		comboCity.setHasBorder(true);
		
		// Runs before the item listeners are added below, so the first selections neither update
		// the model nor notify listeners.
		initComponents();
		int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
        add(comboProv, "growx,h " + compH);
        add(comboCity, "growx,h " + compH);
        
        comboProv.addItemListener(this);
		comboCity.addItemListener(this);
	}
	
	private void initComponents(){
		// With no stored province, the first province is selected on screen, but the model's
		// province stays null for the updateCity call below.
		if(model.getProvience()==null){
			comboProv.setSelectedIndex(0);
		}else{
			comboProv.setSelectedItem(model.getProvience());
		}
		updateCity();
		if(model.getCity()==null){
			comboCity.setSelectedIndex(0);
		}else{
			comboCity.setSelectedItem(model.getCity());
		}
	}
	
	/**
	 * Clears the city box and refills it from the model's current province, so the model must be
	 * updated first.
	 */
	private synchronized void updateCity(){
		comboCity.removeAllItems();
		for(String city:model.getCity(model.getProvience())){
			comboCity.addItem(city);
		}
	}
	
	public Map<String,String> getData(){
		Map<String,String> value=new HashMap<String,String>();
		value.put(PROVIENCE, (String)comboProv.getSelectedItem());
		value.put(CITY, (String)comboCity.getSelectedItem());
		return value;
	}
	
	/**
	 * Unlike construction, the item listeners are already attached here, so the selections made by
	 * initComponents can reach itemStateChanged and notify city listeners.
	 */
	public void setData(Map<String,String> value){
		model.setValue(value);
		initComponents();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A combo box fires DESELECTED for the old item and SELECTED for the new one; only
		// SELECTED is handled, so each change is processed once.
		if(e.getStateChange()!=ItemEvent.SELECTED){
			return;
		}
		if(e.getSource().equals(comboProv)){
			if(comboProv.getSelectedIndex()>=0){
				String prov=(String)e.getItem();
				// The model is updated before the city list is rebuilt, because the city items
				// come from model.getProvience().
				model.setProvience(prov);
				comboCity.removeAllItems();
				for(String city:model.getCity(model.getProvience())){
					comboCity.addItem(city);
				}
			}
		}else if(e.getSource().equals(comboCity)){
			if(comboCity.getSelectedIndex()>=0){
				// The province comes from the model, which the branch above keeps in step with the
				// province box.
				fireCitySelected(new CitySelectedEvent(model.getProvience(),(String)e.getItem()));
			}
		}
	}
	
	public void addCitySelectedListener(CitySelectedListener listener){
		listeners.add(listener);
	}

	public void removeCitySelectedListener(CitySelectedListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Listeners run in registration order on the calling thread, and one that throws stops the
	 * rest.
	 */
	public void fireCitySelected(CitySelectedEvent e){
		for(CitySelectedListener list:listeners){
			list.citySelected(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command=e.getActionCommand();
		if(command.equals(PROVIENCE)){
			OComboBoxNoBorder source = (OComboBoxNoBorder)e.getSource();
			// In this path a selection at index 0 is ignored, while itemStateChanged accepts any
			// index of 0 or more.
			if (source.getSelectedIndex() == 0)
				return;
			String prov=(String)comboProv.getSelectedItem();
			// Reselecting the current province returns early, so the city list and its selection
			// are left as they are.
			if(prov.equals(model.getProvience()))
				return;
			model.setProvience(prov);
			updateCity();
		}else if(command.equals(CITY)){
			OComboBoxNoBorder source = (OComboBoxNoBorder)e.getSource();
			if (source.getSelectedIndex() == 0) 
				return;
			String city=(String)source.getSelectedItem();
			fireCitySelected(new CitySelectedEvent(model.getProvience(),city));
		}
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		comboProv.setEnabled(isEnabled);
		comboCity.setEnabled(isEnabled);
	}
	
	public void setTextColor(Color textColor) {
		comboProv.getVizModel().setTxtColor(textColor);
		comboCity.getVizModel().setTxtColor(textColor);
	}
}
