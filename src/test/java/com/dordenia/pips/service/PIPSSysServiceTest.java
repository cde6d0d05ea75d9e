/*
 * Tests PIPSSysService. It covers registration with a template, the login and logout codes,
 * password changes made through the service and through UserManager, and the seeded parameters and
 * lookups. The server is started once for all tests, and each test that needs a session logs in
 * itself. loginCode returns the reply's returncode, so failed logins can be asserted without an
 * exception.
 */
package com.dordenia.pips.service;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.service.manage.business.UserManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

class PIPSSysServiceTest {

	@BeforeAll
	static void setUp() throws Exception {
		PipsTestBase.start();
	}

	private static int loginCode(String lname, String pwd) throws Exception {
		JSONObject ret = (JSONObject) Service.execute("PIPSSysService.userLogin", req("lname", lname, "pwd", pwd), false);
		return ret.optInt("returncode");
	}

	@Test
	void registerCreatesUserWithCurrentPeriodFromItsTemplate() throws Exception {
		// Registering with an istpl template must create the user's current period from that
		// template.
		String uid = (String) Service.execute("PIPSSysService.userRegister",
				req("lname", "reguser", "pwd", "p1", "uname", "注册用户", "roleid", "001", "istpl", "workwithchild"));
		JSONObject user = ((JSONObject) Service.execute("PIPSSysService.lookUserinfos", req("lname", "reguser"), false))
				.getJSONArray("result").getJSONObject(0);
		assertEquals(uid, user.getString("id"));
		JSONObject tp = PipsTestBase.currentTimeperiod();
		assertEquals(uid, tp.getString("uid"));
		assertEquals("当前阶段", tp.getString("name"));
		assertNotNull(tp.getJSONArray("pipstpls").getJSONObjectByKey("name", "workwithchild"));
		// the template's structure was compiled into the period's perception nodes
		JSONObject node = (JSONObject) Service.execute("PipsAccessService.getPercnode", req("name", "生活内容-一般信息-一般待办事宜"));
		assertEquals("todo", node.getString("istpl"));
	}

	@Test
	void loginChecksPasswordAndUser() throws Exception {
		String uid = PipsTestBase.login();
		// The test expects -12 for a wrong password and -6 for an unknown login name.
		assertEquals(-12, loginCode(PipsTestBase.LNAME, "wrong"));
		assertEquals(-6, loginCode("nobody", "x"));
		// A successful login returns the user id, and the current period then belongs to that
		// user.
		assertEquals(uid, Service.execute("PIPSSysService.userLogin", req("lname", PipsTestBase.LNAME, "pwd", PipsTestBase.PWD)));
		assertEquals(uid, PipsTestBase.currentTimeperiod().getString("uid"));
		assertEquals(uid, Service.execute("PIPSSysService.userLogout", req("lname", PipsTestBase.LNAME)));
	}

	@Test
	void newPasswordReplacesOldOne() throws Exception {
		Service.execute("PIPSSysService.userRegister", req("lname", "pwduser", "pwd", "old", "uname", "改密用户"));
		Service.execute("PIPSSysService.userLogin", req("lname", "pwduser", "pwd", "old"));
		Service.execute("PIPSSysService.updateUserInfo", req("lname", "pwduser", "pwd", "new", "uname", "新名字"));
		Service.execute("PIPSSysService.userLogout", req("lname", "pwduser"));
		// After the change the old password fails with -12 and the new one succeeds with 1.
		assertEquals(-12, loginCode("pwduser", "old"));
		assertEquals(1, loginCode("pwduser", "new"));
		JSONObject user = ((JSONObject) Service.execute("PIPSSysService.lookUserInfos", req("lname", "pwduser"), false))
				.getJSONArray("result").getJSONObject(0);
		assertEquals("新名字", user.getString("uname"));
	}

	// 系统管理服务改密码：登录解出的仍是原数据密钥，已加密的数据照样能读
	@Test
	void passwordSetThroughTheSystemManagerKeepsTheDataKey() throws Exception {
		Service.execute("PIPSSysService.userRegister", req("lname", "keyuser", "pwd", "old", "uname", "密钥用户"));
		Service.execute("PIPSSysService.userLogin", req("lname", "keyuser", "pwd", "old"));
		// The data key is read while logged in with the old password, so it can be compared after
		// logging in with the new one.
		String datakey = UserWorkArea.getUserWorkArea().getDataKey();
		PipsUser user = new PipsUser();
		user.setUid(((JSONObject) Service.execute("PIPSSysService.lookUserInfos", req("lname", "keyuser"), false))
				.getJSONArray("result").getJSONObject(0).getString("id"));
		user.setLoginname("keyuser");
		user.setUsername("密钥用户");
		user.setPassword("new");
		user.setStatus(1);
		// UserManager is called directly, outside the service bus, to change the password the way
		// the system manager does.
		assertEquals(1, UserManager.getInstance().updatePipsUserInfo(user).getInt("returncode"));
		Service.execute("PIPSSysService.userLogout", req("lname", "keyuser"));
		assertEquals(1, loginCode("keyuser", "new"));
		// The same data key after logging in with the new password shows that data already
		// encrypted can still be read.
		assertEquals(datakey, UserWorkArea.getUserWorkArea().getDataKey());
	}

	@Test
	void systemParametersAreSeededAndUpdated() throws Exception {
		JSONArray params = ((JSONObject) Service.execute("PIPSSysService.lookSystemParamters", req(), false)).getJSONArray("result");
		JSONObject p = params.getJSONObjectByKey("name", "max_relation_num");
		assertEquals("10", p.getString("val"));
		assertTrue(params.getJSONObjectByKey("name", "downloadurl").getString("val").startsWith("http://127.0.0.1/"));
		// The value is changed to 20, read back by name, and then set back to 10, so later runs
		// still see the seeded value.
		Service.execute("PIPSSysService.updateSystemParamter", req("id", p.getString("id"), "val", "20"));
		JSONObject p1 = ((JSONObject) Service.execute("PIPSSysService.lookSystemParamters", req("name", "max_relation_num"), false))
				.getJSONArray("result").getJSONObject(0);
		assertEquals("20", p1.getString("val"));
		Service.execute("PIPSSysService.updateSystemParamter", req("id", p.getString("id"), "val", "10"));
	}

	@Test
	void lookupsAnswerFromSeededCollections() throws Exception {
		JSONObject dicts = (JSONObject) Service.execute("PIPSSysService.lookDatadicts", req(), false);
		assertNotNull(dicts.getJSONArray("result").getJSONObjectByKey("name", "生活状态"));
		assertEquals(1, ((JSONObject) Service.execute("PIPSSysService.lookSystemTasks", req(), false)).optInt("returncode"));
		// Only status 1 messages are asked for; the total can be zero, so just its presence and a
		// code of 1 are checked.
		JSONObject msgs = (JSONObject) Service.execute("PIPSSysService.lookSystemMessages", req("status", 1), false);
		assertEquals(1, msgs.optInt("returncode"));
		assertTrue(msgs.optInt("total") >= 0);
	}
}
