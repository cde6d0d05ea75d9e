/*
 * Tests dispatch on the service bus through EchoService: constructing it is enough for
 * Service.execute to reach its methods by a "service.method" name matched without regard to case.
 * A handler fills the return package, and the flag given at the call decides whether a negative
 * returncode becomes an exception carrying returnmsg or comes back as the package itself.
 */
package com.dordenia.platform.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.dordenia.platform.json.JSONObject;

class ServiceTest {

	public static class EchoService extends ServiceListenerBase {

		public EchoService() {
			super("EchoService", "回声服务");
		}

		// reports success the way OriChannelService does: result only, no returncode
		public void lookInfoSnippets(JSONObject RetPackage, JSONObject Info) throws Exception {
			// The caller's argument arrives in Info under "request", and whatever is put under
			// "result" is what execute returns, so the echo hands back the very object passed in.
			RetPackage.put("result", Info.get("request"));
		}

		public void failCall(JSONObject RetPackage, JSONObject Info) throws Exception {
			RetPackage.put("returncode", -3);
			RetPackage.put("returnmsg", "信息不存在");
		}

		public void brokenCall(JSONObject RetPackage, JSONObject Info) {
			throw new IllegalStateException("坏了");
		}
	}

	@Test
	void callsRegisteredListenerIgnoringCase() throws Exception {
		// Each test constructs its own listener, so none depends on another test having registered
		// it first.
		new EchoService();
		Object request = new Object();
		assertSame(request, Service.execute("ECHOSERVICE.lookInfosnippets", request));
		assertSame(request, Service.execute("echoService.LOOKINFOSNIPPETS", request, true));
	}

	@Test
	void failingHandlerThrowsUnderTrueAndReturnsPackageUnderFalse() throws Exception {
		new EchoService();
		Exception e = assertThrows(Exception.class, () -> Service.execute("EchoService.failCall", new JSONObject(), true));
		assertEquals("信息不存在", e.getMessage());

		JSONObject ret = (JSONObject) Service.execute("EchoService.failCall", new JSONObject(), false);
		assertEquals(-3, ret.optInt("returncode"));
		assertEquals("信息不存在", ret.optString("returnmsg"));
	}

	@Test
	void unknownTargetsAndHandlerExceptionsThrow() {
		new EchoService();
		assertThrows(Exception.class, () -> Service.execute("NoSuchService.failCall", null));
		assertThrows(Exception.class, () -> Service.execute("EchoService.noSuchMethod", null));
		// The handler's own exception type reaches the caller without being wrapped.
		assertThrows(IllegalStateException.class, () -> Service.execute("EchoService.brokenCall", null));
	}
}
