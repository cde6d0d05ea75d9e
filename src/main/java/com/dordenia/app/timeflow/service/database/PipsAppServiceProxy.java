/*
 * Holds no state; its only member is an empty constructor.
 */
package com.dordenia.app.timeflow.service.database;

/**
 * 时间流访问PIPS应用服务的代理；TimeFlowDBProxy创建它，尚无成员被调用
 */
public class PipsAppServiceProxy {

	public PipsAppServiceProxy() {
	}
}
