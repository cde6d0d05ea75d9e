/*
 * Routes the session panel's action, key, input-clear and change events to either the view or the
 * shared model. Actions are picked by command string: submit (login or unlock depending on the
 * model's state), show the find-answer view, or exit. Key events on the key text field only reset
 * its error label. Any other source is treated as the password field, where they toggle the
 * model's canLogin flag and submit on Enter. stateChanged then syncs the widgets held in the model
 * with its state, error code and canLogin flag.
 */
package com.dordenia.framework.session.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.session.model.OSessionModel.SessionState;
import com.dordenia.framework.session.view.OSessionPanel;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.InputClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

/**
 * OSession的Controller
 */
public class OSessionController extends DordeniaBasePanelController {
	/**
	 * OSession的Model
	 */
	private OSessionModel model;
	/**
	 * OSession的UIView
	 */
	private OSessionPanel view;
	
	
	/**
	 * 构造函数
	 * @param view 要控制的view
	 * @param model 对应的Model
	 */
	public OSessionController(OSessionPanel view, OSessionModel model) {
		this.model = model;
		this.view = view;
	}
	
	/**
	 * view对应的事件响应方法 
	 * @param e 事件触发信息
	 */
	public void actionPerformed(ActionEvent e) {
		
		// The same LOCKED test picks unlock over login here and on Enter in keyReleased, so the
		// button and the keyboard submit the same way.
		if ("LOGOING".equals(e.getActionCommand())) {
			if(model.getState().equals(SessionState.LOCKED))
				view.unlock();
			else
				view.login();
		} 
		else if("findpwd".equals(e.getActionCommand()))
		{
			view.showFindAnswer();
		}
		else if ("CANCLE".equals(e.getActionCommand())) {
			view.exitDordenia();
		}
	}


	/**
	 * 按键释放事件
	 * @param e 事件内容
	 */
	public void keyReleased(KeyEvent e) {
		
		if(e.getSource().equals(model.getTextFieldKey()))
		{
			view.resetLabelErrKey();
		}
		else
		{
			String password=view.getPassword();
			// Trimming makes a password of only spaces count as empty, so it disables login just
			// like an empty field.
			if(password.trim().isEmpty())
			{
				model.setCanLogin(false);
				return;
			}
			else
			{
				model.setCanLogin(true);
				view.getLabelPassowrd().setVisible(false);
				// Enter submits only after the non-empty check above, so an empty password never
				// reaches login or unlock.
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					if(model.getState().equals(SessionState.LOCKED))
						view.unlock();
					else
						view.login();
				}
			}
		}
			
	}
	/**
	 * 获取秘钥输入文本框
	 * @return 文本框对象
	 */
	public OTextField getTextFieldKey() {
		return model.getTextFieldKey();
	}
	/**
	 * 清空输入框事件
	 * @param ice 事件内容
	 */
	public void inputCleared(InputClearEvent ice) {
		if(ice.getSource().equals(getTextFieldKey()))
		{
			view.resetLabelErrKey();
		}
		else
		{
			// This resets the button and errorNo directly, not through setCanLogin, and setErrorNo
			// fires no change of its own.
			view.getLabelPassowrd().setVisible(false);
			model.getBtnOk().setEnabled(false);
			model.setErrorNo(0);
		}
	}
	/**
	 * 按键输入事件
	 * @param e 事件内容
	 */
	public void keyTyped(KeyEvent e) {
		if(e.getSource().equals(model.getTextFieldKey())){
			view.resetLabelErrKey();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getSource().equals(model.getTextFieldKey())){
			view.resetLabelErrKey();
		}
	}

	/**
	 * 状态变化事件
	 * @param e 事件内容
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		
		// curstate is null before the first event, so the first call rebuilds the captions.
		// Example: after setState(LOCKED) from LOGOUT, curstate LOGOUT differs, so this block runs
		// once. Later events in the same state skip it and keep the typed password.
		if(model.getCurstate() == null || !model.getCurstate().equals(model.getState()))
		{
			model.setCurstate(model.getState());
			if(model.getState().equals(SessionState.LOCKED))
			{
				model.getPassword().setCaption(model.getInputPasswordUnlock());
				model.getLabelUserName().setUserInfo(model.getUser().getLname(), true);
				model.getBtnOk().setText(model.getUnLock());
				model.setCanLogin(false);
				// The field is emptied on each switch so text typed in one mode is not carried
				// into the other.
				model.getPassword().setText("");
			}
			else
			{
				model.getPassword().setCaption(model.getInputPasswordLogin());
				model.getLabelUserName().setUserInfo(model.getUser().getLname(), false);
				model.getBtnOk().setText(model.getLogin());
				model.setCanLogin(false);
				model.getPassword().setText("");
			}
			model.getPassword().requestFocus();
		}
		if(model.getErrorNo() != 0)
		{
			view.getLabelPassowrd().setIcon(model.getErrIcon());
			view.getLabelPassowrd().setText(model.getErrorMessage());
			view.getLabelPassowrd().setVisible(true);
		}
		else
		{
			view.getLabelPassowrd().setVisible(false);
		}
		// When canLogin is false, this branch hides the label again and zeroes errorNo. So
		// setError(101, msg) with an empty password shows nothing.
		if(model.getCanLogin())
		{
			model.getBtnOk().setEnabled(true);
		}
		else 
		{
			model.getBtnOk().setEnabled(false);
			view.getLabelPassowrd().setVisible(false);
			model.setErrorNo(0);
		}
		
	}
}
