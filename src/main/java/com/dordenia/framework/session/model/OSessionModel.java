/*
 * Holds the state of the session panel and the widgets its controller drives. This covers the
 * LOCKED or LOGOUT state, the user, the error code and message, and the canLogin flag. It also
 * keeps references to the key field, password field, OK button, user label and error icon, plus
 * the caption strings for each mode. setState, setCanLogin, setUser and setError call
 * fireStateChanged; every other setter only stores its value. curstate records the state last
 * applied to the widgets, kept apart from state so the controller can tell when the captions need
 * rebuilding.
 */
package com.dordenia.framework.session.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.session.widget.view.OLoginUserLabel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;

import javax.swing.Icon;

/**
 * OSessionPanel的Model
 */
public class OSessionModel extends DordeniaBasePanelModel {
	/**
	 * 密码错误的数值
	 */
	public static int LOGIN_PASSWORDERROR_CODE=101;
	/**
	 * 登陆的用户信息
	 */
	private DordeniaUser user=null;
	/**
	 * 当前状态枚举
	 *
	 */
	public enum SessionState {
		//待解锁状态
		LOCKED,
		//待登录状态
		LOGOUT;
	}

	/**
	 * 状态
	 */
	private SessionState state=SessionState.LOGOUT;

	/**
	 * Starts as LOGOUT until setState is called.
	 */
	public SessionState getState() {
		return state;
	}

	/**
	 * The field is assigned before firing, so any listener reading getState sees the new value.
	 */
	public void setState(SessionState state) {
		this.state = state;
		fireStateChanged();
	}

	/**
	 * 错误代码
	 */
	private int errorNo=0;
	
	/**
	 * 错误信息内容
	 */
	private String errorMessage=null;

	/**
	 * 是否能登录,如果为false则登录和解锁功能都无法使用
	 */
	private Boolean canLogin=false;
	

	public Boolean getCanLogin() {
		return canLogin;
	}

	/**
	 * This fires even when the value is unchanged, so every key release on the password field
	 * triggers a refresh.
	 */
	public void setCanLogin(Boolean canLogin) {
		this.canLogin = canLogin;
		fireStateChanged();
	}

	/**
	 * 输入密钥key的输入框
	 */
	private OTextField textFieldKey;

	/**
	 * @return the textFieldKey
	 */
	public OTextField getTextFieldKey() {
		return textFieldKey;
	}


	/**
	 * @param textFieldKey the textFieldKey to set
	 */
	public void setTextFieldKey(OTextField textFieldKey) {
		this.textFieldKey = textFieldKey;
	}


	/**
	 * 确定按钮
	 */
	private OButtonEx btnOk;

	public OButtonEx getBtnOk() {
		return btnOk;
	}

	public void setBtnOk(OButtonEx btnOk) {
		this.btnOk = btnOk;
	}
	

	public SessionState getCurstate() {
		return curstate;
	}


	public void setCurstate(SessionState curstate) {
		this.curstate = curstate;
	}

	/**
	 * Starts null and is written only through setCurstate, which fires nothing.
	 */
	private SessionState curstate;
	
	

	/**
	 * 登录或者解锁用的密码输入框
	 */
	private OPasswordField password;

	public OPasswordField getPassword() {
		return password;
	}


	public void setPassword(OPasswordField password) {
		this.password = password;
	}


	/**
	 * 解锁状态输入提示内容
	 */
	private String inputPasswordUnlock;
	/**
	 * 输入登录密码的提示词
	 */
	private String inputPasswordLogin;

	public String getInputPasswordUnlock() {
		return inputPasswordUnlock;
	}


	public void setInputPasswordUnlock(String inputPasswordUnlock) {
		this.inputPasswordUnlock = inputPasswordUnlock;
	}


	public String getInputPasswordLogin() {
		return inputPasswordLogin;
	}


	public void setInputPasswordLogin(String inputPasswordLogin) {
		this.inputPasswordLogin = inputPasswordLogin;
	}


	/**
	 * 用户名字
	 */
	private OLoginUserLabel labelUserName;

	public OLoginUserLabel getLabelUserName() {
		return labelUserName;
	}


	public void setLabelUserName(OLoginUserLabel labelUserName) {
		this.labelUserName = labelUserName;
	}


	/**
	 * 错误图标
	 */
	private Icon errIcon;
	
	
	public Icon getErrIcon() {
		return errIcon;
	}


	public void setErrIcon(Icon errIcon) {
		this.errIcon = errIcon;
	}


	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * @return the errorNo
	 */
	public int getErrorNo() {
		return errorNo;
	}
	/**
	 * @param errorNo the errorNo to set
	 */
	public void setErrorNo(int errorNo) {
		// Stores the code without notifying anyone. A code set here shows only when some other
		// setter next fires a change.
		this.errorNo = errorNo;
	}
	
	/**
	 * 设置错误代码和错误内容,如果代码值不是0则显示错误内容
	 * @param errorNo
	 * @param errorMessage
	 */
	public void setError(int errorNo,String errorMessage)
	{
		// Both values are stored before firing, so a listener sees a matching pair. Example:
		// setError(LOGIN_PASSWORDERROR_CODE, msg) stores 101 and msg, then notifies. A code of 0
		// means no error is shown.
		this.errorNo=errorNo;
		this.errorMessage=errorMessage;
		fireStateChanged();
	}
	
	
	/**
	 * 构造函数
	 */
	public OSessionModel()
	{
		// Sets errorMessage to null, the same as its initializer. The widget and caption fields
		// stay null until their setters run.
		this.errorMessage=null;
	}

	/**
	 * @return the user
	 */
	public DordeniaUser getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(DordeniaUser user) {
		// The controller calls getUser().getLname() whenever the state changes, so the user must
		// be set before the first state rebuild.
		this.user = user;
		fireStateChanged();
	}
	/**
	 * Captions for the OK button: login in the LOGOUT state, unLock in the LOCKED state.
	 */
	private String login;
	private String unLock;
	


	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}


	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}


	/**
	 * @return the unLock
	 */
	public String getUnLock() {
		return unLock;
	}


	/**
	 * @param unLock the unLock to set
	 */
	public void setUnLock(String unLock) {
		this.unLock = unLock;
	}
	
}
