/*
 * Holds one row of an alert box: a display name, a value of any type, and the two labels that show
 * them. It has only getters and setters, and nothing here links the labels to the stored name or
 * value.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import javax.swing.JLabel;

/**
 * 提醒框中的一行：名称、值及显示它们的标签
 */
public class AlertData {

	private String showname;
	private Object value;
	private JLabel labelShowname;
	private JLabel labelValue;

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public JLabel getLabelShowname() {
		return labelShowname;
	}

	public void setLabelShowname(JLabel labelShowname) {
		this.labelShowname = labelShowname;
	}

	public JLabel getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(JLabel labelValue) {
		this.labelValue = labelValue;
	}
}
