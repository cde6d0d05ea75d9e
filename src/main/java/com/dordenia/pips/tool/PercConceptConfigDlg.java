/*
 * Dialog for entering or editing one concept pair, a main concept and a subdivided concept, tied
 * to the PercConceptPanel that opened it. The parent name passed in is cut to the part after its
 * first hyphen. That prefix is added to the sub text in getDataFromGui and stripped in
 * setDataToGui, so the user types only the last segment. In add mode OK pushes each entry straight
 * to the owning panel's setData and keeps the window open for more. In edit mode the owning panel
 * reads the result after showView returns.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class PercConceptConfigDlg extends OriConfDlg {
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtMain = new OriTextField();
    OriTextField m_txtSub = new OriTextField();
    OriLabel m_labSub = new OriLabel();
    OriLabel m_labMain = new OriLabel();
    // 父节点
    String fathername = "";
    /**
     * Owning panel that receives each confirmed row in add mode. It is released when the window
     * closes.
     */
    PercConceptPanel m_father = null;
    
    public PercConceptConfigDlg(String strTitle,PercConceptPanel father,String fathername) {
        try {
        	m_father = father;
        	// indexOf gives -1 when there is no hyphen, so adding 1 keeps the whole string:
        	// "a-b-c" becomes "b-c" and "abc" stays "abc". A null name throws here, and the catch
        	// below then skips the remaining setup.
        	this.fathername = fathername.substring(fathername.indexOf("-") + 1);
            m_strTitle = strTitle;
            jbInit();
            // Field setup (type 1) runs after jbInit, because it needs the text fields and labels
            // that jbInit has already laid out.
            checkGuiData(1);
            start();
        }
        catch(Exception ex) {
        	OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
    
    /**
     * The base class closes the window first, and then the reference to the owning panel is
     * dropped so this dialog no longer reaches it.
     */
    public void closeWindow() {
        super.closeWindow();
        m_father = null;
    }

    /**
     * Uses two nested grid bags: the info panel spans two rows of column 0, while OK and Cancel
     * stack in column 1. Only the text fields and the info panel take extra width.
     */
    void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labMain.setText("主概念");
        m_labSub.setText("细分概念");
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        m_btnOK.addActionListener(new java.awt.event.
                                  ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnOK_actionPerformed(e);
            }
        });
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("取消");
        m_btnCancel.addActionListener(new java.awt.event.
                                      ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_btnCancel_actionPerformed(e);
            }
        });
        m_txtMain.setMinimumSize(new Dimension(124, 24));
        m_txtMain.setPreferredSize(new Dimension(124, 24));
        m_txtSub.setPreferredSize(new Dimension(124, 24));
        m_txtSub.setMinimumSize(new Dimension(124, 24));
        m_pnlInfo.setPreferredSize(new Dimension(360, 60));
        m_pnlInfo.setMinimumSize(new Dimension(360, 60));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(480, 90));
        panel1.setPreferredSize(new Dimension(480, 90));
        setMinimumSize(new Dimension(480, 100));
        setPreferredSize(new Dimension(480, 100));
		add(panel1, BorderLayout.CENTER);
		m_pnlInfo.add(m_labMain,
		                     new GridBagConstraints(0, 0, 1, 1, 0.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		                                            new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtMain,
		                     new GridBagConstraints(1, 0, 1, 1, 1.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		                                            new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_labSub,
		                     new GridBagConstraints(0, 1, 1, 1, 0.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		                                            new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(m_txtSub,
		                     new GridBagConstraints(1, 1, 1, 1, 1.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		                                            new Insets(0, 5, 5, 5), 0, 0));
        panel1.add(m_pnlInfo,
		                     new GridBagConstraints(0, 0, 1, 2, 1.0,
		                                            1.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		                                            new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK,
		                     new GridBagConstraints(1, 0, 1, 1, 0.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		                                            new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel,
		                     new GridBagConstraints(1, 1, 1, 1, 0.0,
		                                            0.0
		                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		                                            new Insets(0, 10, 0, 10), 0, 0));
    }

    /**
     * Dispatches on a type code: 1 prepares the fields, 2 does nothing, and 3 validates. Only type
     * 3 can return a non-null value, which is the first non-null isEmpty result. Every other code
     * returns null.
     */
    public String checkGuiData(int iType) {
        if(iType == 1) {
            // Each field gets an OriNameDocument with 512 as its argument and is linked to its
            // label. The main field is prefilled with a default, and focus moves to the sub field.
            m_txtMain.setDocument(new OriNameDocument(512));
            m_txtSub.setDocument(new OriNameDocument(512));
            m_txtMain.setLabel(true, m_labMain);
            m_txtSub.setLabel(true, m_labSub);
            m_txtMain.setText("领域主题");
            m_txtSub.grabFocus();
            return null;
        }
        else if(iType == 2) {
            return null;
        }
        else if(iType == 3) {
            String t = null;
            // Main is checked before sub, so when both are empty only the main field's result is
            // returned.
            t = m_txtMain.isEmpty();
            if(t != null)
                return t;
            t = m_txtSub.isEmpty();
            if(t != null)
                return t;
        }
        return null;
    }

    public void setCustomData() {
        setDisplayMode(2);
        setTitle(m_strTitle);
    }

    /**
     * With fathername "b", typing "x" yields sub "b-x"; with an empty fathername, sub is just "x".
     * A JSONException is logged, and the object is returned with whatever keys were already set.
     */
    public JSONObject getDataFromGui() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("main", m_txtMain.getText().toString());
            String sub  = m_txtSub.getText().toString();
            if(fathername.length() > 0)
            	sub = fathername + "-"+sub;
            objData.put("sub", sub);
        } catch(JSONException ex) {
        	OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    public void setDataToGui(JSONObject _obj) {
        if(_obj == null)
            return;
        String val = _obj.optString("main");
        m_txtMain.setText(val);
        val = _obj.optString("sub");
        // Reverses the prefix added in getDataFromGui: for fathername "b" and stored sub "b-x",
        // substring(2) gives "x". Only the prefix length is skipped, and its text is not compared.
        // The length test leaves values no longer than the prefix unchanged.
        if(fathername.length() > 0 && val.length() > fathername.length())
        	val = val.substring(fathername.length()+1);
        m_txtSub.setText(val);
        m_txtSub.grabFocus();
    }

	void m_btnOK_actionPerformed(ActionEvent e) {
		// Add mode (type 0): if the OK action does not succeed the window stays open for
		// correction. On success the row goes to the owning panel and the sub field is cleared for
		// the next entry.
		if(getDlgType() == 0) {
			if(!actionPerformed_Ok(e, false)) {
				m_txtSub.grabFocus();
				return;
			}
			// 返回最新的数据
			m_father.setData((JSONObject) getGuiData());
			m_txtSub.setText("");
			m_txtSub.grabFocus();
		}
		else {
			// Edit mode: nothing is pushed to the owning panel here, because it reads the result
			// after showView. If the operation did not succeed, focus returns to the sub field.
			actionPerformed_Ok(e, true);
			if(!isOpertionOk())
				m_txtSub.grabFocus();
		}
	}

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }
}
