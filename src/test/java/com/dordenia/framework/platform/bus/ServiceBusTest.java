/*
 * Loads services and tools from a registry of the test's own, then calls two services through
 * Service.execute by "ServiceName.method" and checks the tool info kept by ToolManager.
 */
package com.dordenia.framework.platform.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.tool.toolmanager.ToolInfo;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;

class ServiceBusTest {

	/**
	 * Public, static and with a public no-argument constructor, as ServiceBus must create it from
	 * the registry for the call below to work. The method puts its answer under "result" in
	 * RetPackage, so execute("PingService.ping", "1") returns "pong:1".
	 */
	public static class PingService extends ServiceListenerBase {

		public PingService() {
			super("PingService", "测试系统服务");
		}

		public void ping(JSONObject RetPackage, JSONObject Info) throws Exception {
			RetPackage.put("result", "pong:" + Info.get("request"));
		}
	}

	public static class EchoAppService extends ServiceListenerBase {

		public EchoAppService() {
			super("EchoAppService", "测试应用服务");
		}

		/**
		 * Returns the request unchanged, so "a" comes back as "a".
		 */
		public void echo(JSONObject RetPackage, JSONObject Info) throws Exception {
			RetPackage.put("result", Info.get("request"));
		}
	}

	@Test
	void loadsServicesAndToolsFromRegistry() throws Exception {
		// a registry of its own, so that it does not hide the program's /Registry.xml from other tests
		DordeniaConstants.RES_APPPATH = "/com/dordenia/framework/platform/bus/Registry.xml";
		ServiceBus.loadAllService();

		assertEquals("pong:1", Service.execute("PingService.ping", "1"));
		assertEquals("a", Service.execute("EchoAppService.echo", "a"));

		ToolInfo info = ToolManager.getToolManager().getToolInfo("文档查看");
		assertEquals("office.OWordFrame", info.getFrameClassPath());
		assertEquals("office.OWordToolPane", info.getPaneClassPath());
		// getExtensions keeps each tool's entries as written, including lower case and the leading
		// space.
		assertEquals(Arrays.asList("doc", "DOCX", " Doc"), info.getExtensions());
		// types are kept once, upper case, as the editors look them up
		assertEquals(Arrays.asList("DOC", "DOCX", "PPT"), ToolManager.getToolManager().getSupportTypes());
	}
}
