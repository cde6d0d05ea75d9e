/*
 * Dialog that shows a PipsFieldPanel for selecting fields and, on OK, returns the selected rows as
 * they are. The constructor sets up the panel (no toolbar, setSelected(true)), starts it, fills it
 * with refurbishView and then turns refresh off, before building the layout and calling start().
 * getDataFromGui wraps the panel's selected rows in one object under the key selectval, and
 * checkGuiData never rejects input.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SelectPIPSFieldConfigDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	String m_strTitle = "";
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();
	PipsFieldPanel m_mainpnl = new PipsFieldPanel();

	public SelectPIPSFieldConfigDlg(String strTitle) {
		try {
			m_strTitle = strTitle;
			m_mainpnl.setToolBar(false);
			m_mainpnl.setSelected(true);
			m_mainpnl.start();
			m_mainpnl.refurbishView();
			// Here refresh is switched off only after refurbishView has filled the panel, whereas
			// SelectMainStructConfigDlg switches it off before starting its panel.
			m_mainpnl.setRefresh(false);
			jbInit();
			checkGuiData(1);
			start();
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		// The small minimum and preferred sizes do not keep the table small, because its grid cell
		// fills BOTH with full weight.
		m_mainpnl.setMinimumSize(new Dimension(124, 24));
		m_mainpnl.setPreferredSize(new Dimension(124, 24));
		m_pnlInfo.setPreferredSize(new Dimension(360, 50));
		m_pnlInfo.setMinimumSize(new Dimension(360, 50));
		m_pnlInfo.setOpaque(true);
		panel1.setMinimumSize(new Dimension(880, 500));
		panel1.setPreferredSize(new Dimension(880, 500));
		setMinimumSize(new Dimension(880, 510));
		setPreferredSize(new Dimension(880, 510));
		this.add(panel1, BorderLayout.CENTER);

		m_pnlInfo.add(m_mainpnl, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		// The info panel takes all spare space in column 0, and the buttons stack at a fixed size
		// in column 1.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	@Override
	public String checkGuiData(int iType) {
		if (iType == 1) {
		} else if (iType == 2) {

		}
		return null;
	}

	@Override
	public void setCustomData() {
		// 设置窗口的显示类型
		setDisplayMode(2);
		// 此处设置窗口的标题
		setTitle(m_strTitle);
	}

	@Override
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			// The selection array goes into the result without any joining or conversion, unlike
			// the path string built in SelectMainStructConfigDlg, so callers receive each selected
			// row object.
			JSONArray selected = m_mainpnl.getSeletedDatasFromGui();
			objData.put("selectval", selected);
		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		this.actionPerformed_Ok(e);
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		this.actionPerformed_Cancel(e);
	}

}
