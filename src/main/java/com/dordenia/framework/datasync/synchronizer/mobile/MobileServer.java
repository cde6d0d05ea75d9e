/*
 * Runs the accept loop on a daemon thread; each accepted phone gets its own daemon thread. That
 * thread reads the connect message, finds the module's agent through MobileAgentManager and hands
 * over the socket, then runs the agent's startSync. Closing the server socket ends the loop.
 * Because the fixed port may be taken, getPort gives the port actually bound.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 局域网内供手机连接的同步服务（TCP，端口DataSyncConstants.PORT，被占用时取一个空闲端口；二维码中给出实际端口）。
 * 手机连上后先报模块id与设备id，服务把连接交给该模块注册的同步代理（协议见MobileAgent）。
 */
public class MobileServer extends Thread {

	private static Logger log = OriLog.getLogger(MobileServer.class);

	private MobileAgentManager agentManager;
	private ServerSocket serverSocket;
	/**
	 * Becomes true on the first accepted connection and is never reset.
	 */
	private volatile boolean connected = false;

	public MobileServer(MobileAgentManager agentManager) {
		super(DataSyncConstants.SERVER_NAME);
		this.agentManager = agentManager;
		setDaemon(true);
		try {
			serverSocket = new ServerSocket(DataSyncConstants.PORT);
		} catch (IOException ex) {
			log.warn("手机同步服务端口" + DataSyncConstants.PORT + "不可用，改用空闲端口：" + ex.getMessage());
			try {
				// Port 0 lets the system choose a free port; if that also fails, serverSocket
				// stays null and run returns at once.
				serverSocket = new ServerSocket(0);
			} catch (IOException e) {
				log.error(OriLog.logStack(e));
			}
		}
	}

	public int getPort() {
		// Falls back to the configured port when no socket could be opened.
		return serverSocket == null ? DataSyncConstants.PORT : serverSocket.getLocalPort();
	}

	public boolean isConnected() {
		return connected;
	}

	public void close() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
		}
	}

	public void run() {
		if (serverSocket == null) {
			return;
		}
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				connected = true;
				log.info("手机连接：" + socket.getRemoteSocketAddress());
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "MobileConnection");
				t.setDaemon(true);
				t.start();
			} catch (IOException ex) {
				// An accept failure after close is how the loop normally ends, so it is not
				// logged.
				if (!serverSocket.isClosed()) {
					log.warn(ex.getMessage());
				}
			}
		}
	}

	/**
	 * 读手机的连接消息，登记到对应模块的代理上并开始同步
	 */
	private void serve(Socket socket) {
		MobileClient client = null;
		try {
			client = new MobileClient(socket);
			JSONObject hello = client.readMessage();
			String moduleId = hello.optString("moduleid");
			MobileAgent agent = agentManager.getAgent(moduleId);
			// A wrong first message, or a module with no agent, gets returncode 0 and the
			// connection is closed.
			if (hello.optInt("period") != DataSyncConstants.PERIOD_CONNECT || agent == null) {
				JSONObject reply = new JSONObject();
				reply.put("period", DataSyncConstants.PERIOD_CONNECT);
				reply.put("returncode", 0);
				reply.put("returnmsg", "模块未开启同步：" + moduleId);
				client.sendMessage(reply);
				client.close();
				return;
			}
			// Client and device must be set before startSync reads them. A second phone for the
			// same module replaces the agent's client.
			agent.setClient(client);
			agent.connectDevice(new EffectiveDevice(hello.optString("deviceid"), client.getAddress()));
			agent.startSync();
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			if (client != null) {
				client.close();
			}
		}
	}
}
