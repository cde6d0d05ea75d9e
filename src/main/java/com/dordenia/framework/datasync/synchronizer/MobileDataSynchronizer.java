/*
 * Synchronizes module data with mobile devices. It keeps one MobileAgent per module id in a
 * MobileAgentManager, which it shares with a MobileServer that the constructor starts. register
 * builds an agent with its listener, a client and the shared server. startSync and closeSync look
 * the agent up by module id and drive it, and unRegister removes the agent, closes its sync and
 * clears its references. checkSyncEnvironment returns 0 and getEffectiveDevice returns null.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileAgent;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileAgentManager;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileClient;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileServer;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 与移动端数据同步模块
 */
public class MobileDataSynchronizer extends DataSynchronizer {

	static private Logger logger = OriLog.getLogger(MobileDataSynchronizer.class);

	/**
	*
	*  移动端同步中心，负责与移动端的连接服务
	*/
	private MobileServer server;
	
    private MobileAgentManager agentManager ;

	public MobileDataSynchronizer() {

		// 定义同步类型
		device = "mobile";

        // The manager must exist before the server, which receives it at construction; the server
        // is then started at once.
        this.agentManager = new MobileAgentManager();
		this.server = new MobileServer(this.agentManager);
		this.server.start();

	}

	@Override
	public void register(String moduleId, DataSyncListener listener) {

		logger.info("register moduleId : " + moduleId);

		// Each call builds a fresh agent with its own MobileClient, while all agents share this
		// synchronizer's single server.
		MobileAgent agent = new MobileAgent();
        agent.setModuleId(moduleId);
		agent.setDataSyncListener(listener);

        agentManager.addAgent(agent);

		MobileClient client = new MobileClient();
		agent.setClient(client);
		agent.setServer(this.server);

	}

	@Override
	public void unRegister(String moduleId) {
        // For an unknown module id, removeAgent yields null and nothing else happens; otherwise
        // the id and listener are cleared before sync is closed.
        MobileAgent agent = this.agentManager.removeAgent(moduleId);

        if (agent != null)
        {
            //关闭同步
            agent.setModuleId(null);
            agent.setDataSyncListener(null);
            agent.closeSync();
            MobileClient client = agent.getClient();
            client = null;
            agent.setClient(null);
            agent.setServer(null);
            agent = null;
        }

	}

	@Override
	public int checkSyncEnvironment() {
		return 0;
	}

	@Override
	public List<EffectiveDevice> getEffectiveDevice() {
		return null;
	}

	/**
	 * Returns without action for a null or empty module id, a null device, or a module with no
	 * agent; the device is connected before sync starts.
	 */
	public void startSync(String moduleId, EffectiveDevice device) {

		if (moduleId == null || moduleId.isEmpty() || device == null)
			return;

		MobileAgent agent = this.getMobileAgent(moduleId);

		if (agent != null) {

			agent.connectDevice(device);
			agent.startSync();
		}
	}

	public void closeSync(String moduleId) {

		MobileAgent agent = this.getMobileAgent(moduleId);
		if (agent != null)
			agent.closeSync();

	}

	public MobileAgent getMobileAgent(String moduleId) {

		MobileAgent agent = this.agentManager.getAgent(moduleId);

		return agent;
	}

	public String getServerIpAndPort() {

		String ip = NetWorkUtils.getLocalNetworkIP();
		String port = String.valueOf(this.server.getPort());

		logger.info("server 's ip and port " + ip + ":" + port);

		// The result is "ip:port", or an empty string when no local IP is found; the log line
		// above is written before this check either way.
		if (ip.isEmpty())
			return "";

		return ip + ":" + port;
	}
}
