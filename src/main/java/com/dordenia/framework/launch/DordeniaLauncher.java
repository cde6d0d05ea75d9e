/*
 * Starts the desktop program. It sets a system property marking the process as running in PC Swing
 * mode, before any service loads. It then loads all services through ServiceBus and hands
 * ODeskTopView and the command-line arguments to DordeniaBaseApplication.launch.
 */
package com.dordenia.framework.launch;

import com.dordenia.framework.base.view.DordeniaBaseApplication;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.launch.constants.ConfigConstant;
import com.dordenia.framework.platform.bus.ServiceBus;

/**
 * 桌面程序的启动入口：先按/Registry.xml加载各服务，再在事件线程上启动桌面
 */
public final class DordeniaLauncher implements ConfigConstant {

	public static void main(String[] args) throws Exception {
		System.setProperty(APPLICATION_MODE, MODE_PC_JAVA_SWING);
		ServiceBus.loadAllService();
		DordeniaBaseApplication.launch(ODeskTopView.class, args);
	}
}
