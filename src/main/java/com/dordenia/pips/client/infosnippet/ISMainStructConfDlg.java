/*
 * Builds a configuration dialog whose input rows come from a JSON array of field descriptors, each
 * read for dname (key), sname (label), pattern and dtype. createMainStructField lays out a label
 * and a control per descriptor and records each control in m_maincomps under its dname. Object
 * fields recurse through createSubField into a nested map, and top-level list fields get a table
 * panel. getDataFromGui walks that map to build a JSONObject keyed the same way, and setDataToGui
 * walks an incoming JSONObject to fill matching controls, so both depend on the map built at
 * construction. The number of rows counted while building sets the dialog height.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.DCDateTimePicker;
import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ISMainStructConfDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	/**
	 * Key is a field's dname; value is its input control, a nested HashMap of the same shape for
	 * an object field, or the table panel for a top-level list field. Both data directions
	 * traverse this map, so a key missing here is neither read nor filled.
	 */
	HashMap<String, Object> m_maincomps = new HashMap<String, Object>();
	JSONArray m_mainfields = new JSONArray();
	String m_colname = "";
	/**
	 * Rows counted while building controls; the constructor multiplies it by 35 pixels to get the
	 * dialog height.
	 */
	int colnum = 0;

	/**
	 * Any exception during building is logged and swallowed, leaving a partly built dialog rather
	 * than failing the caller.
	 */
	public ISMainStructConfDlg(String colname, String strTitle, JSONArray fields) {
		try {
			m_colname = colname;
			m_strTitle = strTitle;
			m_mainfields = fields;
			jbInit();
			// Must run after jbInit, which installs the layout on m_pnlInfo, and before the sizing
			// below, which reads the colnum filled here.
			createMainStructField(fields);
			// Example: four scalar fields give colnum 4, so the panel is 140 pixels high and the
			// dialog 150.
			int height = 35 * this.colnum;
			panel1.setMinimumSize(new Dimension(580, height));
			panel1.setPreferredSize(new Dimension(580, height));
			setMinimumSize(new Dimension(580, height + 10));
			setPreferredSize(new Dimension(580, height + 10));
			// checkGuiData returns null whatever iType is, so this call does not change anything.
			checkGuiData(1);
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * Sets up the fixed frame: layouts, the two buttons and their listeners. Field rows are added
	 * later by createMainStructField.
	 */
	void jbInit() throws Exception {
		this.panel1.setLayout(this.gridBagLayout1);
		this.m_pnlInfo.setLayout(this.gridBagLayout2);

		this.m_btnOK.setMaximumSize(new Dimension(70, 24));
		this.m_btnOK.setMinimumSize(new Dimension(70, 24));
		this.m_btnOK.setPreferredSize(new Dimension(70, 24));
		this.m_btnOK.setText("确认");
		this.m_btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		this.m_btnCancel.setMaximumSize(new Dimension(70, 24));
		this.m_btnCancel.setMinimumSize(new Dimension(70, 24));
		this.m_btnCancel.setPreferredSize(new Dimension(70, 24));
		this.m_btnCancel.setText("取消");
		this.m_btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		this.m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		this.m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);
		// Adds panel1 under the "Center" constraint string of the dialog's layout.
		add(this.panel1, "Center");
		// The field panel sits at cell (0,0), spans two rows and takes all extra space; OK and
		// Cancel stack in column 1. Anchor 18 is GridBagConstraints.NORTHWEST, fill 1 is BOTH and
		// fill 0 is NONE.
		this.panel1.add(this.m_pnlInfo, new GridBagConstraints(0, 0, 1, 2,
				1.0D, 1.0D, 18, 1, new Insets(2, 2, 2, 2), 0, 0));
		this.panel1.add(this.m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0D,
				0.0D, 18, 0, new Insets(10, 10, 10, 10), 0, 0));
		this.panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0D,
				0.0D, 18, 0, new Insets(0, 10, 0, 10), 0, 0));
	}

	/**
	 * Returns null for every iType; no check is performed here.
	 */
	public String checkGuiData(int iType) {
		if (iType == 1)
			return null;
		else if (iType == 2)
			return null;
		return null;
	}

	/**
	 * Sets display mode 2 and applies the title given to the constructor.
	 */
	public void setCustomData() {
		setDisplayMode(2);
		this.setTitle(m_strTitle);
	}

	/**
	 * Builds a JSONObject from m_maincomps. Nested maps recurse through the overload below, list
	 * panels contribute all their table values, and each control type maps to one value type. An
	 * exception stops the loop, and the object collected so far is returned.
	 */
	@Override
	public Object getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			for (Map.Entry<String, Object> map : m_maincomps.entrySet()) {
				String dname = map.getKey();
				Object obj = map.getValue();
				if (obj instanceof HashMap) {
					JSONObject subobj = this.getDataFromGui((HashMap<String, Object>) obj);
					objData.put(dname, subobj);
				} else if (obj instanceof OriMgtPanel) {
					objData.put(dname, ((OriMgtPanel) obj).getTableModel().getAllValues());
				} else if (obj instanceof JComponent) {
					JComponent comp = (JComponent) obj;
					if (comp instanceof DCDateTimePicker) {
						String dtype = ((DCDateTimePicker) comp).getDType();
						// The picker text and the field's dtype go to ObjectUtils.ConvertString,
						// which produces the stored value.
						objData.put(dname, ObjectUtils.ConvertString(dname, ((DCDateTimePicker) comp).getDateTimeString(), dtype));
					} else if (comp instanceof OriTextField) {
						objData.put(dname, ((OriTextField) comp).getText().trim());
					} else if (comp instanceof OriNumberField) {
						String dtype = ((OriNumberField) comp).getDType();
						// Number fields follow the same path with their trimmed text, using the
						// dtype set when the control was built.
						objData.put(dname, ObjectUtils.ConvertString(dname, ((OriNumberField) comp).getText().trim(), dtype));
					} else if (comp instanceof OriCheckBox) {
						if (((OriCheckBox) comp).isSelected()) {
							objData.put(dname, true);
						} else {
							objData.put(dname, false);
						}
					} else if (comp instanceof OriComboBox) {
						// The top-level combo stores the selected item object itself, whereas the
						// nested overload stores its toString form.
						objData.put(dname, ((OriComboBox) comp).getSelectedItem());
					} else if (comp instanceof OriPasswordField) {
						// Trimmed password text is stored as bytes in the platform default
						// charset; setDataToGui turns byte arrays back with the same default.
						objData.put(dname, ((OriPasswordField) comp).getPasswordText().trim().getBytes());
					}
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	/**
	 * Applies the same mapping as the no-argument version to one nested map. It calls itself for
	 * deeper object fields, so the JSON nesting mirrors the map nesting.
	 */
	public JSONObject getDataFromGui(HashMap<String, Object> comps) {
		JSONObject objData = new JSONObject();
		try {
			for (Map.Entry<String, Object> map : comps.entrySet()) {
				String dname = map.getKey();
				Object obj = map.getValue();
				if (obj instanceof HashMap) {
					JSONObject subobj = this.getDataFromGui((HashMap<String, Object>) obj);
					objData.put(dname, subobj);
				} else if (obj instanceof OriMgtPanel) {
					objData.put(dname, ((OriMgtPanel) obj).getTableModel().getAllValues());
				} else if (obj instanceof JComponent) {
					JComponent comp = (JComponent) obj;
					if (comp instanceof DCDateTimePicker) {
						String dtype = ((DCDateTimePicker) comp).getDType();
						objData.put(dname, ObjectUtils.ConvertString(dname, ((DCDateTimePicker) comp).getDateTimeString(), dtype));
					} else if (comp instanceof OriTextField) {
						objData.put(dname, ((OriTextField) comp).getText().trim());
					} else if (comp instanceof OriNumberField) {
						String dtype = ((OriNumberField) comp).getDType();
						objData.put(dname, ObjectUtils.ConvertString(dname, ((OriNumberField) comp).getText().trim(), dtype));
					} else if (comp instanceof OriCheckBox) {
						if (((OriCheckBox) comp).isSelected()) {
							objData.put(dname, true);
						} else {
							objData.put(dname, false);
						}
					} else if (comp instanceof OriComboBox) {
						objData.put(dname, ((OriComboBox) comp).getSelectedItem().toString());
					} else if (comp instanceof OriPasswordField) {
						objData.put(dname, ((OriPasswordField) comp).getPasswordText().trim().getBytes());
					}
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	/**
	 * Fills controls from a JSONObject whose keys match the dnames used at build time; null input
	 * does nothing. Object values go to the nested overload, arrays to the list overload, and
	 * scalars straight to the control.
	 */
	public void setDataToGui(JSONObject _obj) {
		if (_obj == null)
			return;
		for (Map.Entry<String, Object> data : _obj.getMap().entrySet()) {
			String dname = data.getKey();
			Object val = data.getValue();
			if (val instanceof JSONObject) {
				this.setDataToGui(this.m_maincomps, dname, (JSONObject) val);
			} else if (val instanceof JSONArray) {
				this.setDataToGui(this.m_maincomps, dname, (JSONArray) val);
			} else {
				// A key with no matching control yields null here. A null control fails every
				// instanceof test below, so the value is skipped.
				JComponent comp = (JComponent) this.m_maincomps.get(dname);
				// Only Date values reach the picker. A checkbox needs a Boolean value, since the
				// cast unboxes it, and text, number and combo controls receive toString of the
				// value.
				if (val instanceof Date && comp instanceof DCDateTimePicker) {
					// Date values are handed to the picker as "yyyy-MM-dd HH:mm:ss" text.
					String val1 = DateUtils.formatDate((Date) val, "yyyy-MM-dd HH:mm:ss");
					((DCDateTimePicker) comp).setValue(val1);
				} else if (comp instanceof OriTextField) {
					((OriTextField) comp).setText(val.toString());
				} else if (comp instanceof OriNumberField) {
					((OriNumberField) comp).setText(val.toString());
				} else if (comp instanceof OriCheckBox) {
					((OriCheckBox) comp).setSelected((boolean) val);
				} else if (comp instanceof OriPasswordField) {
					((OriPasswordField) comp).setText(val instanceof byte[] ? new String((byte[]) val) : val.toString());
				} else if (comp instanceof OriComboBox) {
					((OriComboBox) comp).setSelectedItem(val.toString());
				}
			}
		}
	}

	/**
	 * Looks up the nested control map stored under fathername and fills it from obj. Deeper
	 * objects recurse with that map as the new parent.
	 */
	public void setDataToGui(HashMap<String, Object> fathercomps, String fathername, JSONObject obj) {
		Object comps = fathercomps.get(fathername);
		for (Map.Entry<String, Object> data : obj.getMap().entrySet()) {
			String dname = data.getKey();
			Object val = data.getValue();
			if (val instanceof JSONObject) {
				this.setDataToGui((HashMap<String, Object>) comps, dname, (JSONObject) val);
			} else if (val instanceof JSONArray) {
				// list values inside sub-objects are not filled in
			} else {
				// A dname not built in this map gives null, which fails every check below and is
				// skipped.
				JComponent comp = (JComponent) ((HashMap<String, Object>) comps).get(dname);
				if (val instanceof Date && comp instanceof DCDateTimePicker) {
					String val1 = DateUtils.formatDate((Date) val, "yyyy-MM-dd HH:mm:ss");
					((DCDateTimePicker) comp).setValue(val1);
				} else if (comp instanceof OriTextField) {
					((OriTextField) comp).setText(val.toString());
				} else if (comp instanceof OriNumberField) {
					((OriNumberField) comp).setText(val.toString());
				} else if (comp instanceof OriCheckBox) {
					((OriCheckBox) comp).setSelected((boolean) val);
				} else if (comp instanceof OriPasswordField) {
					((OriPasswordField) comp).setText(val instanceof byte[] ? new String((byte[]) val) : val.toString());
				} else if (comp instanceof OriComboBox) {
					((OriComboBox) comp).setSelectedItem(val.toString());
				}
			}
		}
	}

	/**
	 * Hands the array to the stored control only when it is an OriMgtPanel; any other or missing
	 * entry leaves the array unused.
	 */
	public void setDataToGui(HashMap<String, Object> fathercomps, String fathername, JSONArray obj) {
		Object comp = fathercomps.get(fathername);
		if (comp instanceof OriMgtPanel) {
			((OriMgtPanel) comp).setDataToTable(obj);
		}
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		this.actionPerformed_Ok(e, true);
		if (this.isOpertionOk()) {

		} else {

		}
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}

	/**
	 * Descriptor i gets row i, with its label in column 0 and its control in column 1. A null
	 * array builds nothing.
	 */
	private void createMainStructField(JSONArray mainfields) {
		for (int i = 0; mainfields != null && i < mainfields.length(); i++) {
			JSONObject field = mainfields.optJSONObject(i);
			String dname = field.optString("dname");
			String sname = field.optString("sname");
			OriLabel lab = new OriLabel(sname);
			JComponent comp = null;
			m_pnlInfo.add(lab, new GridBagConstraints(0, i, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
			String pattern = field.optString("pattern");
			String dtype = field.optString("dtype");
			// The enum test comes before any dtype check, so a descriptor with an enum pattern
			// becomes a combo box whatever its dtype. An int field with enum(...) is then read
			// back as the selected item, not as a converted number.
			if (PatternUtils.isContains(pattern, "(enum)")) {
				// The regex's middle group covers the text between "enum(" and the last closing
				// parenthesis; the result is split into the combo's items by
				// Utils.changeStringToList.
				String patterns = PatternUtils.getMatchedString("(enum\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
				List<String> vals = Utils.changeStringToList(patterns);
				comp = new OriComboBox();
				((JComponent) comp).setPreferredSize(new Dimension(120, 24));
				((JComponent) comp).setMinimumSize(new Dimension(120, 24));
				this.m_maincomps.put(dname, comp);
				comp.setName(dname);
				this.m_pnlInfo.add(comp, new GridBagConstraints(1, i, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
				for (String val : vals) {
					((OriComboBox) comp).addItem(val);
				}
				this.colnum++;
			} else if (dtype.equalsIgnoreCase("object")) {
				// Object fields put a nested map into m_maincomps via createSubField. At this
				// level they add nothing to colnum, while their inner rows do.
				OriPanel panel = createSubField(this.m_maincomps, dname, field.optJSONArray(dname));
				this.m_pnlInfo.add(panel, new GridBagConstraints(1, i, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
			} else if (dtype.equalsIgnoreCase("list")) {
				// Top-level list fields get a table panel built from the field's own dname array
				// and registered so data can be read from and written to it. It does not add to
				// colnum.
				ISMainStructMgtPanel panel = new ISMainStructMgtPanel(dname, sname, null, field.optJSONArray(dname));
				this.m_pnlInfo.add(panel, new GridBagConstraints(1, i, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
				this.m_maincomps.put(dname, panel);
			} else {
				Object ctrl;
				// The dtype stored on number fields and pickers is what getDataFromGui later
				// passes to ConvertString.
				if (dtype.equalsIgnoreCase("int")) {
					// The last two arguments are the int range as doubles; long below uses the
					// long range and float the full double range.
					ctrl = new OriNumberField(0, 10, -2.147483648E09, 2.147483647E09);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("long")) {
					ctrl = new OriNumberField(0, 10, -9.223372036854776E18D, 9.223372036854776E18D);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("float")) {
					ctrl = new OriNumberField(4, 14, -Double.MAX_VALUE, Double.MAX_VALUE);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("boolean")) {
					ctrl = new OriCheckBox("有效");
				} else if (dtype.equalsIgnoreCase("datetime")) {
					// Pickers show time unless the pattern has date(...) whose inner text is
					// exactly 10 characters. date(yyyy-MM-dd) gives 10 and drops the time;
					// date(yyyy-MM-dd HH:mm:ss) gives 19 and keeps it.
					boolean hasTime = true;
					if (PatternUtils.isContains(pattern, "(date)")) {
						String patterns = PatternUtils.getMatchedString("(date\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
						if (patterns.length() == 10) {
							hasTime = false;
						}
					}
					ctrl = new DCDateTimePicker(hasTime);
					((DCDateTimePicker) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("binary")) {
					// Binary values use a password field, and getDataFromGui returns them as
					// bytes.
					ctrl = new OriPasswordField();
				} else {
					// Any other dtype falls back to a text field whose trimmed text is returned as
					// a string.
					ctrl = new OriTextField();
				}
				((JComponent) ctrl).setPreferredSize(new Dimension(120, 24));
				((JComponent) ctrl).setMinimumSize(new Dimension(120, 24));
				((JComponent) ctrl).setName(dname);
				this.m_maincomps.put(dname, ctrl);
				((JComponent) ctrl).setName(dname);
				// Each scalar row adds one to colnum, which is 35 pixels of dialog height.
				this.colnum++;
				this.m_pnlInfo.add((Component) ctrl, new GridBagConstraints(1, i, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
			}
		}
	}

	/**
	 * Builds the panel for an object field and registers a new map under fatherdname in
	 * fathercomps before filling it, so recursive calls nest their maps inside it. The per-field
	 * rules match createMainStructField, except that object and list rows each add to colnum, and
	 * list panels are added to the panel but not put into comps.
	 */
	private OriPanel createSubField(HashMap<String, Object> fathercomps, String fatherdname, JSONArray fields) {
		OriPanel pnl = new OriPanel("");
		pnl.setLayout(this.gridBagLayout1);
		HashMap<String, Object> comps = new HashMap<String, Object>();
		fathercomps.put(fatherdname, comps);
		for (int i = 0; fields != null && i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String dname = field.optString("dname");
			String sname = field.optString("sname");
			OriLabel lab = new OriLabel(sname);
			JComponent comp = null;
			pnl.add(lab, new GridBagConstraints(0, i, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 5, 5, 5), 0, 0));
			String pattern = field.optString("pattern");
			String dtype = field.optString("dtype");
			if (PatternUtils.isContains(pattern, "(enum)")) {
				String patterns = PatternUtils.getMatchedString("(enum\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
				List<String> vals = Utils.changeStringToList(patterns);
				comp = new OriComboBox();
				((JComponent) comp).setPreferredSize(new Dimension(120, 24));
				((JComponent) comp).setMinimumSize(new Dimension(120, 24));
				comps.put(dname, comp);
				comp.setName(dname);
				pnl.add(comp, new GridBagConstraints(1, i, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
				for (String val : vals) {
					((OriComboBox) comp).addItem(val);
				}
				this.colnum++;
			} else if (dtype.equalsIgnoreCase("object")) {
				// The recursion registers the inner map under dname in comps, so reading and
				// writing follow fields nested to any depth.
				pnl.add(this.createSubField(comps, dname, field.optJSONArray(dname)), new GridBagConstraints(1, i, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
				this.colnum++;
			} else if (dtype.equalsIgnoreCase("list")) {
				// This table panel is not stored in comps, so getDataFromGui never reads it and
				// setDataToGui skips arrays inside sub-objects.
				pnl.add(new ISMainStructMgtPanel(dname, sname, null, field.optJSONArray(dname)), new GridBagConstraints(1, i, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 5, 5, 5), 0, 0));
				this.colnum++;
			} else {
				Object ctrl;
				if (dtype.equalsIgnoreCase("int")) {
					ctrl = new OriNumberField(0, 10, -2.147483648E09, 2.147483647E09);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("long")) {
					ctrl = new OriNumberField(0, 10, -9.223372036854776E18D, 9.223372036854776E18D);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("float")) {
					ctrl = new OriNumberField(4, 14, -Double.MAX_VALUE, Double.MAX_VALUE);
					((OriNumberField) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("boolean")) {
					ctrl = new OriCheckBox("有效");
				} else if (dtype.equalsIgnoreCase("datetime")) {
					boolean hasTime = true;
					if (PatternUtils.isContains(pattern, "(date)")) {
						String patterns = PatternUtils.getMatchedString("(date\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
						if (patterns.length() == 10) {
							hasTime = false;
						}
					}
					ctrl = new DCDateTimePicker(hasTime);
					((DCDateTimePicker) ctrl).setDType(dtype);
				} else if (dtype.equalsIgnoreCase("binary")) {
					ctrl = new OriPasswordField();
				} else {
					ctrl = new OriTextField();
				}
				((JComponent) ctrl).setPreferredSize(new Dimension(120, 24));
				((JComponent) ctrl).setMinimumSize(new Dimension(120, 24));
				((JComponent) ctrl).setName(fatherdname + "." + dname);
				// Controls register under their plain dname inside the object's map; the parent
				// key is given by the nesting.
				comps.put(dname, ctrl);
				((JComponent) ctrl).setName(dname);
				this.colnum++;
				pnl.add((Component) ctrl, new GridBagConstraints(1, i, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 5, 5, 5), 0, 0));
			}
		}
		return pnl;
	}

}
