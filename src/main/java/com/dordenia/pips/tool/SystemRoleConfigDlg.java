/*
 * Dialog for entering or editing a role: a name, a code, and a set of authorities picked from a
 * checked list. The constructor lays out the components, then checkGuiData(1) installs field
 * documents and label links and loads the authority catalogue from ./config/pips/authority.xml
 * into the auths array and the list. The auths array is state shared by three methods. List
 * indices map to its entries, so getDataFromGui turns checked indices into comma-joined code and
 * name strings, and setDataToGui checks the list entries whose code appears in a stored auths
 * string.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

public class SystemRoleConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();

	OriTextField m_txtName = new OriTextField();
	OriTextField m_txtCode = new OriTextField();
	OriCheckedList m_listAuths = new OriCheckedList();

	OriLabel m_labCode = new OriLabel();
	OriLabel m_labName = new OriLabel();
	OriLabel m_labAuths = new OriLabel();
	
	OriScrollPane m_authsPane = new OriScrollPane();

	//	权限数据
	JSONArray auths = new JSONArray();
/***************************************************************************
 *   <br>功能说明：构造
 ***************************************************************************/
	public SystemRoleConfigDlg(String strTitle) {
		// The components are laid out first, then given their documents, label links and the
		// authority load, and only then is start() called. Any exception is logged and swallowed.
		try {
			m_strTitle = strTitle;
            jbInit();
			checkGuiData(1);
            start();
        }
        catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
	}
/***************************************************************************
 *   <br>功能说明：初始化界面
 ***************************************************************************/
	void jbInit() throws Exception {
		//	组件初始化
		{
			panel1.setLayout(gridBagLayout1);
			m_pnlInfo.setLayout(gridBagLayout2);
			m_labName.setText("角色名称");
			m_labCode.setText("角色编号");
			m_labAuths.setText("权限集");
			
			m_btnOK.setMaximumSize(new Dimension(70, 24));
			m_btnOK.setMinimumSize(new Dimension(70, 24));
			m_btnOK.setPreferredSize(new Dimension(70, 24));
			m_btnOK.setText("确认");
			m_btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_btnOK_actionPerformed(e);
				}
			});
			m_btnCancel.setMaximumSize(new Dimension(70, 24));
			m_btnCancel.setMinimumSize(new Dimension(70, 24));
			m_btnCancel.setPreferredSize(new Dimension(70, 24));
			m_btnCancel.setText("取消");
			m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_btnCancel_actionPerformed(e);
				}
			});

			m_txtName.setMinimumSize(new Dimension(124, 24));
			m_txtName.setPreferredSize(new Dimension(124, 24));
			m_txtCode.setPreferredSize(new Dimension(124, 24));
			m_txtCode.setMinimumSize(new Dimension(124, 24));

			// The checked list sits inside the scroll pane's viewport, and the grid below adds the
			// pane.
			m_authsPane.getViewport().add(m_listAuths);
		}

		//	界面布局
		{
			m_pnlInfo.setPreferredSize(new Dimension(360, 360));
			m_pnlInfo.setMinimumSize(new Dimension(360, 360));
			m_pnlInfo.setOpaque(true);
			panel1.setMinimumSize(new Dimension(580, 350));
			panel1.setPreferredSize(new Dimension(580, 350));
			setMinimumSize(new Dimension(580, 360));
			setPreferredSize(new Dimension(580, 360));
			add(panel1, BorderLayout.CENTER);

			m_pnlInfo.add(m_labName,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_txtName,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_labCode,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_txtCode,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
					, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(m_labAuths,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 5, 5, 5), 0, 0));
			// Only the authority pane has weighty 1.0, so it takes all extra height below the two
			// single-line rows.
			m_pnlInfo.add(m_authsPane,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
					, new Insets(0, 5, 5, 5), 0, 0));

			panel1.add(m_pnlInfo, 
				new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
					, new Insets(2, 2, 2, 2), 0, 0));
			panel1.add(m_btnOK,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(10, 10, 10, 10), 0, 0));
			panel1.add(m_btnCancel,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
					, new Insets(0, 10, 0, 10), 0, 0));
		}
	}
/***************************************************************************
 *   <br>功能说明：检查当前界面的数据是否合法；如果返回不为空，则表示用户输入信息有错
 *   <br>iType=1，界面通用配置，显示界面判定；iType=2，修改界面通用配置，显示界面判定；iType=3，数据合法性判定
 ***************************************************************************/
	public String checkGuiData(int iType) {
		// Name and code both use OriNameDocument, built with 512 and 64, and both are linked to
		// their labels. initAuths runs here so the list is filled before setDataToGui can check
		// entries by code.
		if(iType == 1) {
			m_txtName.setDocument(new OriNameDocument(512));
			m_txtCode.setDocument(new OriNameDocument(64));

			m_txtName.setLabel(true, m_labName);
			m_txtCode.setLabel(true, m_labCode);

			initAuths();
			
			return null;	
		}
		else if(iType == 2) {
			
			return null;
		}
		else if(iType == 3) {
			// Type 3 requires the name and then the code, returning the first non-null isEmpty
			// message; an empty authority selection is accepted.
			String t = m_txtName.isEmpty();
			if(t != null) {
				return t;
			}

			t = m_txtCode.isEmpty();
			if(t != null) {
				return t;
			}
		}
		
		return null;
	}
/***************************************************************************
 *   <br>功能说明：个性化配置本界面
 ***************************************************************************/
	public void setCustomData() {
		this.setDisplayMode(2);
		setTitle(m_strTitle);
	}
/***************************************************************************
 *   <br>功能说明：获取界面的当前显示的内容，并封装为JSONObject后，返回给调用者
 ***************************************************************************/
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			
			objData.put("name", m_txtName.getText().toString());
			
			objData.put("code", m_txtCode.getText().toString());
			
			// Checked indices index directly into auths, which relies on the list having been
			// filled from that array in the same order. For checked rows 0 and 2 with codes a and
			// c and names A and C, auths becomes "a,c" and auths_name becomes "A,C"; with nothing
			// checked, both are empty strings.
			int[] ichecked = m_listAuths.getCheckedIndices();
			StringBuilder val = new StringBuilder();
			StringBuilder valname = new StringBuilder();
			for (int i = 0; ichecked != null && i < ichecked.length; i++) {
				String code = auths.getJSONObject(ichecked[i]).optString("code");
				String name = auths.getJSONObject(ichecked[i]).optString("name");
				// A comma is added only when something is already written, so neither string gets
				// a leading or trailing separator.
				if (val.length() > 0) {
					val.append(",");
				}
				val.append(code);
				if (valname.length() > 0) {
					valname.append(",");
				}
				valname.append(name);
			}
			
			objData.put("auths", val.toString());
			objData.put("auths_name", valname.toString());
		}
		catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}
/***************************************************************************
 *   <br>功能说明：显示给定的JSONObject到当前界面
 ***************************************************************************/
	public void setDataToGui(JSONObject _obj) {
		if(_obj == null) {
			return;
		}

		String val = _obj.optString("name");
		m_txtName.setText(val);
		
		val = _obj.optString("code");
		m_txtCode.setText(val);
		
		//	按权限编号勾选已有权限
		val = _obj.optString("auths");
		List<String> vals = Utils.changeStringToList(val);
		for(int i = 0; i < vals.size(); i++) {
			m_listAuths.setCheck("code", vals.get(i), true);
		}
		
	}
/***************************************************************************
 *   <br>功能说明：初始化权限
 ***************************************************************************/
	private void initAuths() {
		// This is a relative path, so it resolves against the process working directory.
		String filename = "./config/pips/authority.xml";
		try {
		//	1，读取配置文件文本
			String data = FileUtils.getDataFromFile(filename);
			// A null read returns silently and leaves auths and the list unchanged, while a failed
			// parse is logged before returning.
			if(data == null) {
				return;
			}
		//	2，解析
			JSONArray datas = Utils.getJSONArrayFromElements(data);
			if(datas == null) {
				OriLog.getLogger(getClass()).error("解析 " + filename + " 数据失败！");
				return;
			}
		//	3，转换到界面
			auths = datas;
			m_listAuths.setValue(auths, "name");
		}
		catch(JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		// After a failed OK, focus goes back to the name field.
		this.actionPerformed_Ok(e);
		if(this.isOpertionOk() == false) {
			m_txtName.grabFocus();
		}
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}
}
