/*
 * Maps module ids to their MobileAgent. Every method is synchronized because server connection
 * threads look agents up, and adding an agent for an existing module replaces the old one.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * 各业务模块的手机同步代理，以模块id为键。
 */
public class MobileAgentManager {

	private Map<String, MobileAgent> agents = new HashMap<String, MobileAgent>();

	public synchronized void addAgent(MobileAgent agent) {
		agents.put(agent.getModuleId(), agent);
	}

	public synchronized MobileAgent removeAgent(String moduleId) {
		return agents.remove(moduleId);
	}

	public synchronized MobileAgent getAgent(String moduleId) {
		return agents.get(moduleId);
	}
}
