/*
 * Static registry and dispatcher for named services. ServiceListenerBase instances register under
 * their lower-cased name. execute splits "service.method" at the first dot and finds the listener
 * and a public two-JSONObject method whose name matches in any case. It invokes that method with a
 * fresh return package and an info object, then either checks returncode and returns result, or
 * hands back the whole package.
 */
package com.dordenia.platform.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dordenia.platform.json.JSONObject;

/**
 * 服务总线：按 "服务名.方法名" 同步调用已注册的服务。
 * 服务名和方法名都不区分大小写。处理方法的形式为 public void m(JSONObject RetPackage, JSONObject Info)，
 * Info 为 {"request": 调用参数}，RetPackage 调用前为 {returncode: 1}。
 */
public class Service {

	/** 以小写服务名为键；同名服务后注册的替换先注册的 */
	private static Map<String, ServiceListenerBase> services = new ConcurrentHashMap<String, ServiceListenerBase>();

	static void register(String name, ServiceListenerBase listener) {
		services.put(name.toLowerCase(), listener);
	}

	/**
	 * 调用服务，返回 RetPackage 中的 result；returncode 不为 1 时抛出以 returnmsg 为消息的异常。
	 */
	public static Object execute(String action, Object request) throws Exception {
		return execute(action, request, true);
	}

	/**
	 * @param result 为 true 时同 execute(action, request)；为 false 时返回整个 RetPackage
	 */
	public static Object execute(String action, Object request, boolean result) throws Exception {
		// With more than one dot, everything after the first is the method name, so "a.b.c" looks
		// for a method named "b.c".
		int dot = action == null ? -1 : action.indexOf('.');
		if (dot < 0) {
			throw new Exception("服务调用格式错误：" + action);
		}
		String serviceName = action.substring(0, dot).trim();
		String methodName = action.substring(dot + 1).trim();

		ServiceListenerBase listener = services.get(serviceName.toLowerCase());
		if (listener == null) {
			throw new Exception("服务不存在：" + serviceName);
		}
		Method method = findMethod(listener, methodName);
		if (method == null) {
			throw new Exception("服务" + serviceName + "中不存在方法：" + methodName);
		}

		JSONObject retPackage = new JSONObject();
		// Pre-set to 1 so that a handler that never sets returncode counts as success.
		retPackage.put("returncode", 1);
		JSONObject info = new JSONObject();
		// JSONObject.put drops a null value, so a null request leaves info without a request key.
		info.put("request", request);

		try {
			method.invoke(listener, retPackage, info);
		} catch (InvocationTargetException e) {
			// The handler's own exception or error is rethrown unwrapped, so callers see it
			// directly.
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw e;
		}

		if (!result) {
			return retPackage;
		}
		// optInt gives 0 when returncode has been removed or is not a number, which also counts as
		// failure. A missing returnmsg gives an empty message.
		if (retPackage.optInt("returncode") != 1) {
			throw new Exception(retPackage.optString("returnmsg"));
		}
		return retPackage.opt("result");
	}

	private static Method findMethod(ServiceListenerBase listener, String methodName) {
		// getMethods lists public methods, inherited ones included, in no particular order; the
		// first match is used.
		for (Method m : listener.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equalsIgnoreCase(methodName) && types.length == 2
					&& types[0] == JSONObject.class && types[1] == JSONObject.class) {
				return m;
			}
		}
		return null;
	}
}
