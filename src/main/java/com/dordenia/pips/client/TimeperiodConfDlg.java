/*
 * Configuration dialog on OriConfDlg for one time period; the close flag chooses between renaming
 * it and naming it as it is closed. The constructor builds the layout in jbInit, sets up the
 * fields with checkGuiData(1), calls start, then loads the period with setDataToGui. setCustomData
 * picks the service by the close flag, getDataFromGui sends only the period id and the name, and
 * checkGuiData(3) reports a missing selection or an empty name.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;

/**
 * 时间阶段对话框：修改所选时间阶段的名称，或为当前阶段命名并结束它（服务随后建立新的当前阶段）。
 */
public class TimeperiodConfDlg extends OriConfDlg {

	JPanel panel1 = new JPanel();

	OriPanel m_pnlInfo = new OriPanel("");

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private GridBagLayout gridBagLayout2 = new GridBagLayout();

	/**
	 * Title applied to the dialog in setCustomData.
	 */
	String m_strTitle = "";

	OriButton m_btnOK = new OriButton();

	OriButton m_btnCancel = new OriButton();

	OriTextField m_txtName = new OriTextField();

	OriTextField m_txtSTime = new OriTextField();

	OriTextField m_txtETime = new OriTextField();

	OriLabel m_labName = new OriLabel();

	OriLabel m_labSTime = new OriLabel();

	OriLabel m_labETime = new OriLabel();

	/** true：结束当前时间阶段；false：修改时间阶段信息 */
	boolean m_close = false;

	/**
	 * Id of the loaded period, sent back as tpid; it stays empty when no period was given, which
	 * checkGuiData(3) reports.
	 */
	String m_tpid = "";

	/**
	 * @param strTitle 对话框标题
	 * @param tp 所选时间阶段（PIPTPService.lookTimeperiods 的一项）
	 * @param close 是否结束该阶段
	 */
	public TimeperiodConfDlg(String strTitle, JSONObject tp, boolean close) {
		// Any exception in these steps is logged, and the dialog is left as far as it got.
		try {
			m_strTitle = strTitle;
			m_close = close;
			jbInit();
			// Must follow jbInit and precede setDataToGui: it replaces the name field's document,
			// and text set into the old document would not carry over.
			checkGuiData(1);
			start();
			setDataToGui(tp);
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		m_pnlInfo.setLayout(gridBagLayout2);
		m_labName.setText(m_close ? "结束后名称" : "阶段名称");
		m_labSTime.setText("开始时间");
		m_labETime.setText("结束时间");
		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionPerformed_Cancel(e);
			}
		});
		m_txtName.setMinimumSize(new Dimension(160, 24));
		m_txtName.setPreferredSize(new Dimension(160, 24));
		m_txtSTime.setMinimumSize(new Dimension(160, 24));
		m_txtSTime.setPreferredSize(new Dimension(160, 24));
		m_txtETime.setMinimumSize(new Dimension(160, 24));
		m_txtETime.setPreferredSize(new Dimension(160, 24));

		panel1.setMinimumSize(new Dimension(420, 130));
		panel1.setPreferredSize(new Dimension(420, 130));
		this.setMinimumSize(new Dimension(420, 140));
		this.setPreferredSize(new Dimension(420, 140));
		add(panel1, BorderLayout.CENTER);
		OriLabel[] labs = {m_labName, m_labSTime, m_labETime};
		OriTextField[] txts = {m_txtName, m_txtSTime, m_txtETime};
		// Labels go in column 0 and fields in column 1, which takes all extra width, one row per
		// pair.
		for (int i = 0; i < labs.length; i++) {
			m_pnlInfo.add(labs[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
			m_pnlInfo.add(txts[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
		// The info panel spans both rows on the left, with OK and Cancel stacked in the right
		// column.
		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	public String checkGuiData(int iType) {
		if (iType == 1) {
			m_txtName.setDocument(new OriNameDocument(64));
			// 起止时间由服务维护，只显示
			m_txtSTime.setEditable(false);
			m_txtETime.setEditable(false);
			m_txtName.setLabel(true, m_labName);
		} else if (iType == 3) {
			// An empty m_tpid means no period was loaded; otherwise the name field's own empty
			// check decides. Types other than 1 and 3 return null.
			if (m_tpid.length() == 0) {
				return "没有选择时间阶段！";
			}
			return m_txtName.isEmpty();
		}
		return null;
	}

	public void setCustomData() {
		setDisplayMode(2);
		setTitle(m_strTitle);
		setDlgType(3);
		// Closing and renaming call different services but send the same tpid and name data.
		setServiceName(m_close ? "PIPTPService.closeTimeperiod" : "PIPTPService.updateTimeperiod");
	}

	@Override
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		try {
			objData.put("tpid", m_tpid);
			// The name is sent as typed, without trimming.
			objData.put("name", m_txtName.getText().toString());
		} catch (JSONException ex) {
			// A JSON error is logged, and the partly filled object is still returned.
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return objData;
	}

	public void setDataToGui(JSONObject _obj) {
		// A null period leaves m_tpid empty and every field blank.
		if (_obj == null) {
			return;
		}
		m_tpid = _obj.optString("tpid");
		// 结束当前阶段时名称由用户重新命名
		if (!m_close) {
			m_txtName.setText(_obj.optString("name"));
		}
		// Start and end times are shown read-only, as set in checkGuiData(1).
		m_txtSTime.setText(timeText(_obj.opt("stime")));
		m_txtETime.setText(timeText(_obj.opt("etime")));
	}

	String timeText(Object val) {
		if (val instanceof Date) {
			// Date values are formatted as year-month-day hour:minute:second; null and the JSON
			// NULL marker show as empty text, and anything else as its toString.
			return DateUtils.formatDate((Date) val, "yyyy-MM-dd HH:mm:ss");
		}
		return (val == null || val == JSONObject.NULL) ? "" : val.toString();
	}

	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e, true);
		// When isOpertionOk reports failure, focus goes back to the name field for correction.
		if (!isOpertionOk()) {
			m_txtName.grabFocus();
		}
	}
}
