/*
 * Builds a user registration form with two name fields, a password and its confirmation, and a
 * combo box of templates fetched from a remote lookup, with OK and Cancel buttons beside the form.
 * The constructor lays out the widgets in jbInit, then checkGuiData(1) attaches documents and
 * labels and loads the templates, then start() from the base dialog runs. Validation mode 3 checks
 * the four text fields for emptiness and the two passwords for equality. getDataFromGui packs the
 * fields into one JSON object, and setCustomData sets the service name on the base dialog. The OK
 * handler calls the base dialog's OK handling and then sends one fixed structure parameter to a
 * second service.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.bus.Service;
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

public class UserRegisterDlg extends OriConfDlg 
{
    /**
     * Outer grid: the info panel sits in column 0 across two rows, and the OK and Cancel buttons
     * stack in column 1.
     */
    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Kept from the constructor until setCustomData applies it as the window title.
     */
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtLName = new OriTextField();
    OriPasswordField m_txtPwd = new OriPasswordField();
    OriPasswordField m_txtConfirmPwd = new OriPasswordField();
    /**
     * Items are the template JSON objects from initData, each shown by its "name" key.
     */
    OriComboBox m_combTpl=new OriComboBox();
    
    OriLabel m_labName = new OriLabel();
    OriLabel m_labLName = new OriLabel();
    OriLabel m_labPwd = new OriLabel();
    OriLabel m_labConfirmPwd = new OriLabel();
    OriLabel m_labTpl=new OriLabel();
    
    /**
     * The steps run in order inside one try, so an exception in jbInit is logged and also skips
     * the field setup, the template load and start().
     */
    public UserRegisterDlg(String strTitle)
    {
        try
        {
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
    
    /**
     * Places five label and field pairs in rows 0 to 4 of m_pnlInfo; labels sit in column 0 with
     * no stretch, and fields sit in column 1 with weightx 1.0 so that only the fields widen.
     */
    void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labLName.setText("登录名");
        m_labName.setText("真实姓名");
        m_labPwd.setText("密  码");
        m_labConfirmPwd.setText("确认密码");
        m_labTpl.setText("信息库模板");
        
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
        m_txtLName.setMinimumSize(new Dimension(124, 24));
        m_txtLName.setPreferredSize(new Dimension(124, 24));
        m_txtPwd.setMinimumSize(new Dimension(124, 24));
        m_txtPwd.setPreferredSize(new Dimension(124, 24));
        m_txtConfirmPwd.setMinimumSize(new Dimension(124, 24));
        m_txtConfirmPwd.setPreferredSize(new Dimension(124, 24));
        m_combTpl.setMinimumSize(new Dimension(124, 24));
        m_combTpl.setPreferredSize(new Dimension(124, 24));
        
        m_pnlInfo.setPreferredSize(new Dimension(360, 260));
        m_pnlInfo.setMinimumSize(new Dimension(360, 260));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(480, 170));
        panel1.setPreferredSize(new Dimension(480, 170));
        this.setMinimumSize(new Dimension(480, 180));
        this.setPreferredSize(new Dimension(480, 180));
        this.add(panel1, BorderLayout.CENTER);

        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        m_pnlInfo.add(m_labLName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtLName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labPwd, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtPwd, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        m_pnlInfo.add(m_labConfirmPwd, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtConfirmPwd, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        m_pnlInfo.add(m_labTpl, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        // Only this last row has weighty 1.0, so it takes up any spare height and the rows above
        // stay packed at the top.
        m_pnlInfo.add(m_combTpl, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        // gridheight 2 lets the OK button (row 0) and the Cancel button (row 1) stack to the right
        // of the form.
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(
            m_btnOK,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10),
                0,
                0));
        panel1.add(
            m_btnCancel,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(0, 10, 0, 10),
                0,
                0));
    }

    /**
     * Mode 1 runs one-time setup, mode 2 does nothing, mode 3 validates, and any other value
     * returns null.
     */
    public String checkGuiData(int iType)
    {
        if (iType == 1)
        {
        	// Replacing the document discards any text the field held before, so this must run
        	// before data is shown.
        	m_txtName.setDocument(new OriNameDocument(64));
        	m_txtLName.setDocument(new OriStrDocument(64));
        	
        	m_txtName.setLabel(true, m_labName);
        	m_txtLName.setLabel(true, m_labLName);
        	m_txtPwd.setLabel(true, m_labPwd);
        	m_txtConfirmPwd.setLabel(true, m_labConfirmPwd);
            
            initData();
            return null;
        }
        else if (iType == 2)
        {
            return null;
        }
        else if (iType == 3)
        {
            // Each isEmpty result is null when the field is filled, and a message otherwise.
            // Fields are checked in row order, so the first empty one wins: with the name filled
            // and the login name blank, the login name's message is returned and the password is
            // not checked.
            String t = m_txtName.isEmpty();
            if (t != null)
            {
                return t;
            }
            
            t = m_txtLName.isEmpty();
            if (t != null)
            {
                return t;
            }
            
            t = m_txtPwd.isEmpty();
            if (t != null)
            {
                return t;
            }
            
            String t1 = m_txtConfirmPwd.isEmpty();
            if (t1!=null)
            {
            	return t1;
            }
            
            // These are compared only after both fields are known to be non-empty; for example,
            // "abc" against "abd" returns the mismatch message.
            String pwd1 = m_txtPwd.getPasswordText();
            String pwd2 = m_txtConfirmPwd.getPasswordText();
            if (!pwd1.equals(pwd2))
            {
            	return "确认密码与密码不一致！";
            }
        }
        
        return null;
    }

    /**
     * The service name here is the one the base dialog uses for this form.
     */
    public void setCustomData()
    {
        this.setDisplayMode(2);
        this.setTitle(m_strTitle);
        this.setDlgType(3);
        this.setServiceName("PIPSSysService.userRegister");
    }
    
    /**
     * Queries templates with an empty condition and adds each array element to the combo box. The
     * tpls != null guard treats a null result as no templates. An exception ends the loop
     * silently, leaving only the items added before it.
     */
    private void initData()
    {
    	try
    	{
    		JSONObject cond = new JSONObject();
    		JSONArray tpls = (JSONArray)Service.execute("PIPTPService.lookPIPSTemplates", cond);
    		for (int i=0;tpls!=null&&i<tpls.length();i++)
       		{
    			m_combTpl.addItem(tpls.optJSONObject(i), "name");
       		}
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * The value for "roleid" is always the string "1". The "istpl" key holds the selected
     * template's name, and it is left out entirely when nothing is selected (index -1).
     */
    public JSONObject getDataFromGui()
    {
        JSONObject objData = new JSONObject();
        try
        {
            objData.put("uname", m_txtName.getText().toString());
            objData.put("lname", m_txtLName.getText().toString());
            objData.put("pwd", m_txtPwd.getPasswordText());
            objData.put("roleid", "1");
            int iselect = m_combTpl.getSelectedIndex();
            if (iselect>=0)
            {
            	objData.put("istpl", m_combTpl.getSelectedItem("name"));
            }
        }
        catch (JSONException ex)
        {
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    /**
     * Returns without touching any field, whether or not the input is null.
     */
    public void setDataToGui(JSONObject _obj)
    {
        if (_obj == null)
        {
            return;
        }
        
    }

    /**
     * When the base dialog reports that the operation failed, focus goes back to the real-name
     * field.
     */
    void m_btnOK_actionPerformed(ActionEvent e)
    {
        actionPerformed_Ok(e, true);
        if (!this.isOpertionOk())
        {
            m_txtName.grabFocus();
        }
        
        // Builds a one-element array holding a fixed "nodeselect" entry and sends it. This step is
        // not gated on isOpertionOk, so it runs after every OK click, and any error is only
        // logged.
        JSONArray objData = new JSONArray();
        try
        {
        	JSONObject select = new JSONObject();
            select.put("name", "nodeselect");
            select.put("type", 2);
            select.put("val", "select percnode 生活内容(党团协会:false ,歌曲音乐:false ,朋友社交:true ,一般信息:false ,外出旅游:true ,亲属往来:true ,电影电视:false ,孩子养育:true ,主业之外:false ,工作主业:true ,运动健康医疗:true ,家居生活:true ,个人空间:true ,资料收藏:true ,校园生活:false ,财产管理:true )");
            select.put("priority", 9);
            select.put("status", 0);
            objData.put(select);
			Service.execute("PIPSManagerService.updatePIPSStructureParam", objData);
        }
        catch (Exception ex)
        {
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    void m_btnCancel_actionPerformed(ActionEvent e)
    {
        actionPerformed_Cancel(e);
    }
    
}
