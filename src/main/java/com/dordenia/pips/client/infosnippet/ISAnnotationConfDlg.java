/*
 * Edits one annotation entry: read-only name and type fields, plus a value shown either as free
 * text or as one check box per element of the supplied topic array. The two value editors share
 * one grid cell and only one is visible at a time. setDataToGui switches to the check boxes when
 * the name equals a specific literal, and getDataFromGui reads whichever editor is visible, so the
 * visibility flags carry the mode between those two calls. The id loaded by setDataToGui is sent
 * back by getDataFromGui only when it is non-empty.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ISAnnotationConfDlg extends OriConfDlg
{
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	OriTextField m_txtName = new OriTextField();
	OriTextField m_txtType = new OriTextField();
	OriTextArea m_txtValue = new OriTextArea();
	OriPanel m_pnlValue = new OriPanel();

	OriLabel m_labName = new OriLabel();
	OriLabel m_labType = new OriLabel();
	OriLabel m_labValue = new OriLabel();
	/**
	 * Each element's "sub" string becomes the label of one check box; null yields no check boxes.
	 */
	JSONArray m_topicData = null;
	/**
	 * Index i matches element i of m_topicData; the array stays empty when no topic data was
	 * given.
	 */
	OriCheckBox m_chkTopics[] = new OriCheckBox[0];
	OriScrollPane m_valpane1 = new OriScrollPane();
	OriScrollPane m_valpane2 = new OriScrollPane();
	/**
	 * Empty until setDataToGui sets it; an empty value means getDataFromGui sends no "id" key.
	 */
	String id = "";

	public ISAnnotationConfDlg(String strTitle, JSONArray topicData)
	{
		try
		{
			m_topicData = topicData;
			m_strTitle = strTitle;
			jbInit();
			checkGuiData(1);
			start();
		}
		catch (Exception ex)
		{
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception
	{
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_labType.setText("类  型");
		m_labName.setText("要  素");
		m_labValue.setText("标注值");

		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_btnCancel_actionPerformed(e);
			}
		});
		m_txtName.setMinimumSize(new Dimension(124, 24));
		m_txtName.setPreferredSize(new Dimension(124, 24));
		m_txtType.setMinimumSize(new Dimension(124, 24));
		m_txtType.setPreferredSize(new Dimension(124, 24));

		m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(580, 240));
		panel1.setPreferredSize(new Dimension(580, 240));
		this.setMinimumSize(new Dimension(580, 250));
		this.setPreferredSize(new Dimension(580, 250));
		this.add(panel1, BorderLayout.CENTER);

		m_valpane1.getViewport().add(m_txtValue);
		m_valpane2.getViewport().add(m_pnlValue);

		m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labType, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtType, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labValue, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		// Both scroll panes are added to the same cell (1,2); visibility decides which one shows,
		// with text as the default set at the end of jbInit.
		m_pnlInfo.add(m_valpane1, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_valpane2, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlValue.setLayout(new GridBagLayout());

		if (m_topicData != null)
		{
			// Sized to the topic count, with box i placed in row i of m_pnlValue so that the boxes
			// stack vertically.
			m_chkTopics = new OriCheckBox[m_topicData.length()];
			for (int i = 0; i < m_topicData.length(); i++)
			{
				JSONObject obj = m_topicData.optJSONObject(i);
				String sub = obj.optString("sub");
				m_chkTopics[i] = new OriCheckBox(sub);
				m_pnlValue.add(m_chkTopics[i], new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			}
		}

		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));

		m_valpane1.setVisible(true);
		m_valpane2.setVisible(false);
	}

	/**
	 * Only mode 1 does any work, making name and type read-only; every mode returns null, so
	 * validation never blocks.
	 */
	public String checkGuiData(int iType)
	{
		if (iType == 1)
		{
			m_txtType.setEditable(false);
			m_txtName.setEditable(false);
			return null;
		}
		else if (iType == 2)
		{
			return null;
		}
		else if (iType == 3)
		{
			return null;
		}

		return null;
	}

	public void setCustomData()
	{
		this.setDisplayMode(2);
		this.setTitle(m_strTitle);
		this.setDlgType(3);
	}

	public JSONObject getDataFromGui()
	{
		JSONObject objData = new JSONObject();
		try
		{
			if (id.length() > 0)
			{
				objData.put("id", id);
			}
			objData.put("name", m_txtName.getText().toString());
			objData.put("type", m_txtType.getText().toString());
			// 取值
			if (m_valpane1.isVisible())
			{
				// The text is turned into a list by Utils.changeStringToList; setDataToGui uses
				// Utils.changeListToString to fill it.
				String vals = m_txtValue.getText();
				objData.put("val", new JSONArray(Utils.changeStringToList(vals)));
			}
			else
			{
				JSONArray vals = new JSONArray();
				// Collects the labels of the checked boxes in box order; with none checked, "val"
				// is an empty array.
				for (int i = 0; i < m_chkTopics.length; i++)
				{
					if (m_chkTopics[i].isSelected())
					{
						vals.put(m_chkTopics[i].getText());
					}
				}
				objData.put("val", vals);
			}

		}
		catch (JSONException ex)
		{
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	public void setDataToGui(JSONObject _obj)
	{
		if (_obj == null)
		{
			return;
		}
		id = _obj.optString("id");
		m_txtName.setText(_obj.optString("name"));
		m_txtType.setText(_obj.optString("type"));
		// Only this name switches to the check boxes, and no branch switches back, so a dialog
		// that has once shown the check boxes keeps them for later entries.
		if (_obj.optString("name").equals("主题类别"))
		{
			m_valpane1.setVisible(false);
			m_valpane2.setVisible(true);
		}
		// 取值
		JSONArray vals = _obj.optJSONArray("val");
		// The branch follows the visibility set just above.
		if (m_valpane1.isVisible())
		{
			if (vals != null)
				m_txtValue.setText(Utils.changeListToString(vals.getList(), "", ","));
		}
		else
		{
			// Each box is checked exactly when its label appears in "val". For example, boxes a,
			// b, c and val ["a","c"] leave a and c checked and b cleared. A missing "val" leaves
			// every box unchanged.
			for (int i = 0; vals != null && i < m_chkTopics.length; i++)
			{
				m_chkTopics[i].setSelected(vals.getList().contains(m_chkTopics[i].getText()));
			}
		}
	}

	/**
	 * On failure, focus returns to the name field, even though mode 1 made that field read-only.
	 */
	void m_btnOK_actionPerformed(ActionEvent e)
	{
		actionPerformed_Ok(e, true);
		if (!this.isOpertionOk())
		{
			m_txtName.grabFocus();
		}

	}

	void m_btnCancel_actionPerformed(ActionEvent e)
	{
		actionPerformed_Cancel(e);
	}

}
