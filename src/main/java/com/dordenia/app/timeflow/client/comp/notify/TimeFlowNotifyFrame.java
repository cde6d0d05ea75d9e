/*
 * Internal frame that hosts one notify panel, titled from a localized string, with minimizing and
 * maximizing turned off. Its toString returns the panel's row text.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class TimeFlowNotifyFrame extends ONormalFrame {
	
	private TimeFlowNotifyPanel notifyPanel;

	public TimeFlowNotifyFrame() {
		super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Notify_Dialog_Title"), "TimeFlowView", false, new boolean[]{false,false,false});
		setIconifiable(false);//禁止内容最小化
		setMaximizable(false);//禁止内容最大化
	}
	
	@Override
	public String toString() {
		// Returns a fixed placeholder text until setNotifyPanel has been called.
		if(null!=notifyPanel){
			return notifyPanel.toString();
		}else{
			return "空消息";
		}
	}

	/**
	 * @return the notifyPanel
	 */
	public TimeFlowNotifyPanel getNotifyPanel() {
		return notifyPanel;
	}

	/**
	 * @param notifyPanel the notifyPanel to set
	 */
	public void setNotifyPanel(TimeFlowNotifyPanel notifyPanel) {
		this.notifyPanel = notifyPanel;
	}
	
	

}
