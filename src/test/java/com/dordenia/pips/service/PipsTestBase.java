/*
 * Shared fixture for the service tests: an in-memory Mongo-compatible server bound to a local
 * port, the four information-base services created on it, and a test user registered on first
 * login and logged in on every call. start keeps the server in a static field so the database is
 * made once per JVM, and login calls start, so tests only need login. req, currentTimeperiod and
 * waitFor are the helpers the tests use to build requests, find the current period and poll work
 * done on engine threads.
 */
package com.dordenia.pips.service;

import java.net.InetSocketAddress;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 测试共用：内存数据库、四个信息库服务和一个已登录的测试用户。
 * 服务与用户工作区都是进程内单例，所以只启动一次。
 */
public final class PipsTestBase {

	static final String LNAME = "tester";
	static final String PWD = "tester-pwd";

	private static MongoServer server;

	private PipsTestBase() {
	}

	/** 启动内存数据库并创建四个服务（只做一次） */
	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = startDatabase();
	}

	/** 新的内存数据库和四个信息库服务；返回数据库，由调用者在结束时关掉 */
	public static MongoServer startDatabase() throws Exception {
		MongoServer db = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = db.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		// The services are created here once; the tests reach them afterwards by name through
		// Service.execute.
		new PIPSSysService();
		new PIPTPService();
		new PipsAccessService();
		new PIPSManagerService();
		return db;
	}

	/** 以测试用户登录（第一次时先注册），返回用户id */
	static synchronized String login() throws Exception {
		start();
		JSONObject users = (JSONObject) Service.execute("PIPSSysService.lookUserInfos", req("lname", LNAME), false);
		// A size of 0 means the user is not registered yet; it is registered with role 001 before
		// the login.
		if (users.optInt("size") == 0) {
			Service.execute("PIPSSysService.userRegister", req("lname", LNAME, "pwd", PWD, "uname", "测试用户", "roleid", "001"));
		}
		return (String) Service.execute("PIPSSysService.userLogin", req("lname", LNAME, "pwd", PWD));
	}

	/**
	 * Takes alternating keys and values, e.g. req("a", 1, "b", 2) gives {"a":1,"b":2}; an odd
	 * count throws ArrayIndexOutOfBoundsException and a non-String key a ClassCastException.
	 */
	public static JSONObject req(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** 当前阶段的时间阶段记录 */
	static JSONObject currentTimeperiod() throws Exception {
		JSONArray tps = (JSONArray) Service.execute("PIPTPService.lookTimeperiods", req());
		for (int i = 0; i < tps.length(); i++) {
			if (tps.getJSONObject(i).optBoolean("current")) {
				return tps.getJSONObject(i);
			}
		}
		// Returns null when no period carries current=true.
		return null;
	}

	/** 等待条件成立（引擎线程异步处理），超时返回false */
	static boolean waitFor(Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return true;
			}
			// Polls every 200 ms; the final check after the deadline lets a condition met at the
			// last moment still count.
			Thread.sleep(200);
		}
		return check.ok();
	}

	interface Check {
		boolean ok() throws Exception;
	}
}
