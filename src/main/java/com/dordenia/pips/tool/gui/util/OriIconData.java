/*
 * Display data for a tree node: its icon, an optional expanded icon, a wrapped object, a check
 * state, a class name and an instance id. toString and getFuncName return the wrapped object's
 * toString, so the data must be set before the node is rendered.
 */
package com.dordenia.pips.tool.gui.util;

import javax.swing.ImageIcon;

public class OriIconData {
	protected ImageIcon m_icon;
	protected ImageIcon m_expandedIcon;
	protected Object m_data;
	protected int m_iState;//当前树枝的选择状态
	protected String m_clsname;
	protected int m_InstanceId;

	@Override
	protected void finalize() throws Throwable {
		m_data = null;
		super.finalize();
	}

	public OriIconData() {
	}

	public OriIconData(ImageIcon icon, Object data) {
		setIcon(icon);
		setExpandedIcon(null);
		setObject(data);
	}

	public OriIconData(ImageIcon icon, ImageIcon expandedIcon, Object data,String clsname,int InstanceId) {
		setIcon(icon);
		setExpandedIcon(expandedIcon);
		setObject(data);
		setClassName(clsname);
		setInstanceId(InstanceId);
	}

	/**
	 * Leaves the expanded icon null, so getExpandedIcon returns the normal icon.
	 */
	public OriIconData(ImageIcon icon,  Object data,int iState) {
		setIcon(icon);
		setState(iState);
		setObject(data);
	}

	public void setClassName(String s) {
		m_clsname = s;
	}

	public String getClassName() {
		return m_clsname;
	}
	
	public void setInstanceId(int i){
		m_InstanceId = i;
	}
	
	public int getInstanceId(){
		return m_InstanceId;
	}

	public void setObject(Object data) {
		m_data = data;
	}

	public void setIcon(ImageIcon icon) {
		m_icon = icon;
	}
	
	public void setState(int iState){
		m_iState = iState;
	}
	
	public int getCheckState(){
		return m_iState;
	}
	public String getFuncName(){
		return m_data.toString();
	}

	public void setExpandedIcon(ImageIcon expandedIcon) {
		m_expandedIcon = expandedIcon;
	}

	public ImageIcon getIcon() {
		return m_icon;
	}

	/**
	 * Falls back to the normal icon when no expanded icon is set.
	 */
	public ImageIcon getExpandedIcon() {
		return m_expandedIcon != null ? m_expandedIcon : m_icon;
	}

	public Object getObject() {
		return m_data;
	}

	public String toString() {
		return m_data.toString();
	}
}
