/*
 * Base class whose constructor registers the new instance with Service under its name and logs the
 * registration. An earlier service with the same name is replaced.
 */
package com.dordenia.platform.bus;

import com.dordenia.platform.util.log.OriLog;

/**
 * 服务的基类：构造时以服务名注册到服务总线（Service），之后可用 "服务名.方法名" 调用。
 */
public class ServiceListenerBase {

	public ServiceListenerBase(String name, String title) {
		Service.register(name, this);
		OriLog.getLogger(ServiceListenerBase.class).debug("注册服务：" + name + "（" + title + "）");
	}

	/**
	 * 接收信息库消息；需要的服务重写此方法。
	 */
	public void onRecvPIPSMessage(Object data) {
	}
}
