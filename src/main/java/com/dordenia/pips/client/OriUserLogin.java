/*
 * A login window for the PIPS client: it lists the registered users in a combo box, checks the
 * chosen user's password through the PIPSSysService.userLogin service call, and can open a
 * registration dialog. Both a successful login and a successful registration store the user's JSON
 * object in m_user and call notify() on this frame, so a thread blocked in wait() on the same
 * object can resume and read the result through getUserInfo. Failed attempts are counted in
 * m_iTime, and the third failure ends the process. Cancel and closing the window also exit the
 * JVM.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.util.AWTUtilities;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class OriUserLogin extends JFrame implements ActionListener {

    /**
     * Attempt counter that starts at 1. Failures move it 1→2 and then 2→3, and a failure while it
     * is 3 calls System.exit, so three wrong passwords end the program.
     */
    int		m_iTime		= 1;

    JLabel m_labBG =  new JLabel();
    JLabel m_labLname =  new JLabel();
    JLabel m_labPwd =  new JLabel();
    OriComboBox m_combLname = new OriComboBox();
    OriPasswordField m_txtPwd = new OriPasswordField();
    JButton m_btnRegister = new JButton();
    JButton m_btnOK = new JButton();
    JButton m_btnCancel = new JButton();
    JLabel m_labVersion = new JLabel();


    /**
     * Starts as an empty object until a login or registration replaces it. It is the value that
     * getUserInfo hands to whoever is woken by notify().
     */
    JSONObject m_user = new  JSONObject();

    /**
     * If jbInit throws, the stack trace is printed and the frame is left with whatever components
     * were set up before the failure.
     */
    public OriUserLogin() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 组件默认布局
     */
    private void jbInit() throws Exception{
        String Title = "欢迎使用个人全息感知信息库应用";
        setTitle(Title);
        // With a null layout every component is placed by the absolute bounds set below, which
        // match the 670x445 frame size set later.
        getContentPane().setLayout(null);
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/login.gif"));
        m_labBG.setIcon(icon);
        m_labBG.setText("");
        m_labBG.setBounds(new Rectangle(-3, -1, 669, 424));

        m_labLname.setText("真实姓名:");
        m_labLname.setBounds(new Rectangle(365, 230, 70, 22));
        m_combLname.setBounds(new Rectangle(425, 230, 93, 22));
        m_labPwd.setText("密      码:");
        m_labPwd.setBounds(new Rectangle(365, 260, 70, 22));
        m_txtPwd.setBounds(new Rectangle(425, 260, 93, 22));
        m_txtPwd.setText("");
        // The password field and the OK button share the "user_login" command, so pressing Enter
        // in the field runs the same path as clicking OK.
        m_txtPwd.setActionCommand("user_login");
        m_txtPwd.addActionListener(this);
        m_btnOK.setBounds(new Rectangle(385, 295, 56, 19));
        m_btnOK.setOpaque(true);
        m_btnOK.setText("");
        ImageIcon iconOk = new ImageIcon(getClass().getResource("/resources/loginOK.jpg"));
        m_btnOK.setActionCommand("user_login");
        m_btnOK.setIcon(iconOk);
        m_btnOK.addActionListener(this);
        ImageIcon iconCannel = new ImageIcon(getClass().getResource("/resources/loginCannel.jpg"));
        m_btnCancel.setIcon(iconCannel);
        m_btnCancel.setBounds(new Rectangle(460, 296, 56, 18));
        m_btnCancel.setActionCommand("user_cancel");
        m_btnCancel.setText("");
        m_btnCancel.addActionListener(this);
        m_btnRegister.setText("注册");
        m_btnRegister.setActionCommand("user_register");
        m_btnRegister.addActionListener(this);
        m_btnRegister.setBounds(new Rectangle(555, 396, 56, 18));
        getContentPane().add(m_labLname, null);
        getContentPane().add(m_combLname, null);
        getContentPane().add(m_labPwd, null);
        getContentPane().add(m_txtPwd, null);
        getContentPane().add(m_btnOK, null);
        getContentPane().add(m_btnCancel, null);
        getContentPane().add(m_btnRegister, null);
        // 导入版本;
        try{
            // Any failure here, such as a missing config.pipsversion bundle or key, is swallowed,
            // and the version label is simply never added.
            String sVer = "";
            ResourceBundle versions = ResourceBundle.getBundle("config.pipsversion",Locale.getDefault());
            String sVer1 = versions.getString("Manifest-Version");// 导入版本;
            String sVer2 = versions.getString("Implementation-Version");// 内部版本号;
            sVer = "版本 "+sVer1+" ( 内部版本号 "+sVer2+" )";
            m_labVersion.setText(sVer);
            m_labVersion.setBounds(new Rectangle(335, 396, 300, 20));
            m_labVersion.setFont(new Font("黑体",1, 12));
            m_labVersion.setForeground(new Color(52,100,135));
            getContentPane().add(m_labVersion, null);
        }catch(Exception e){}
        // The background is added last because in Swing the last child added is painted at the
        // back, so the image stays behind the fields and buttons.
        getContentPane().add(m_labBG, null);
        setSize(new Dimension(670, 445));
        setResizable(false);
        AWTUtilities.centreOnScreen(this);
        m_txtPwd.setDocument(new OriStrDocument(64));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Makes Enter anywhere in the window fire the OK button's "user_login" action.
        getRootPane().setDefaultButton(m_btnOK);

        // 初始化用户列表
        initUsers();
    }

    /**
     * Each returned user object is added with "uname" as its display key. A null result adds
     * nothing, and an exception is only printed, which leaves the combo empty.
     */
    private void initUsers() {
        try{
            JSONObject cond = new JSONObject();
            JSONArray users = (JSONArray)Service.execute("PIPSSysService.lookUserinfos", cond);
            for(int i = 0; users!=null && i < users.length(); i++){
                m_combLname.addItem(users.optJSONObject(i), "uname");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equalsIgnoreCase("user_login")) {
            if ( m_combLname.getSelectedIndex() < 0){
                OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择登录用户!");
                return;
            }
            // The blank check uses the trimmed text, but ok_actionPerformed sends getPasswordText
            // as it is, so leading or trailing spaces reach the service.
            if ( m_txtPwd.getText().trim().length() == 0) {
                OriPrintf.OPTION_WARNING_MESSAGE(this, "请输入用户密码!");
                m_txtPwd.grabFocus();
                return;
            }
            // m_user is assigned before the service call, so it holds the selected user whether or
            // not the login then succeeds.
            m_user = m_combLname.getSelectedJSONObject();
            ok_actionPerformed(e);
        } else if (cmd.equalsIgnoreCase("user_cancel")) {
            System.exit(0);
        } else if (cmd.equalsIgnoreCase("user_register")){
            // showView is expected to return only after the dialog closes, because isOpertionOk is
            // read right after it.
            UserRegisterDlg reg = new UserRegisterDlg("注册用户");
            reg.showView();
            if (reg.isOpertionOk() ) {
                try{
                    JSONObject user = (JSONObject)reg.getDataFromGui();
                    // A successful registration puts the dialog's data into a new m_user and takes
                    // "id" from the dialog result. It then wakes waiters without calling
                    // userlogin.
                    m_user = new JSONObject();
                    m_user.append(user);
                    m_user.put("id", reg.getResultData().toString());
                    synchronized(this){
                        notify();
                    }
                    m_combLname.setSelectedIndex(0);
                    m_txtPwd.setText("");
                    m_combLname.setRequestFocusEnabled(true);
                    m_combLname.requestFocus();
                }catch(JSONException ex){}
            }
        }
    }

    /**
     * 确定按钮处理方法,即登陆系统
     */
    void ok_actionPerformed(ActionEvent e) {
        // The service login uses the "lname" key of the selected object, while the combo shows
        // "uname". An object without "lname" falls into the warning branch below.
        String lname = ((JSONObject)m_combLname.getSelectedJSONObject()).optString("lname");
        String userPwd = m_txtPwd.getPasswordText();
        if ( !lname.equals("") ) {
            // OK stays disabled during the call, and it is re-enabled only on failure.
            m_btnOK.setEnabled(false);
            boolean isUser = userlogin(lname, userPwd);
            if ( !isUser ){
                m_txtPwd.setText("");
                m_combLname.setRequestFocusEnabled(true);
                m_combLname.requestFocus();
                m_btnOK.setEnabled(true);
                if (m_iTime == 3)
                    System.exit(0);
                else
                    m_iTime++;
                return;
            }
            // Wakes one thread waiting on this frame's monitor, which can then read getUserInfo.
            // The form is then reset to the first user with an empty password.
            synchronized(this){
                notify();
            }
            m_combLname.setSelectedIndex(0);
            m_txtPwd.setText("");
            m_combLname.setRequestFocusEnabled(true);
            m_combLname.requestFocus();
        }else{
            OriPrintf.OPTION_WARNING_MESSAGE(this, "请选择登录用户!");
            return;
        }
    }

    public JSONObject getUserInfo(){
        return m_user;
    }

    /**
     * 用户登录方法
     * @param userName String
     * @param userPwd String
     * @return boolean
     */
    private boolean userlogin(String userName, String userPwd)
    {
        // Any exception from the service is treated as a rejected login. Its message is shown to
        // the user, and false sends ok_actionPerformed into the retry and counting branch.
        try{
            JSONObject user = new JSONObject();
            user.put("lname", userName);
            user.put("pwd", userPwd);
            Service.execute("PIPSSysService.userLogin", user);
            return true;
        }catch(Exception ex){
            OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
            return false;
        }
    }

}
