/*
 * Runs the client's entry flow in a fixed order against the shared harness. A new user registers
 * and reaches the main window, and logout returns to the login window. Three wrong passwords show
 * the service message and trigger exit. The right password logs in, and registering after a failed
 * login leaves the listed user intact. Later tests log in with the user the first one registered,
 * so @Order fixes the sequence.
 */
package com.dordenia.pips.client;

import static com.dordenia.pips.client.ClientTestBase.async;
import static com.dordenia.pips.client.ClientTestBase.edt;
import static com.dordenia.pips.client.ClientTestBase.onEdt;
import static com.dordenia.pips.client.ClientTestBase.waitFor;
import static com.dordenia.pips.client.ClientTestBase.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** 客户端入口：注册、登录、登出 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OriPIPSClientTest {

	@Test
	@Order(1)
	void newUserRegistersAndMainWindowOpens() throws Exception {
		OriUserLogin login = ClientTestBase.loginWindow();
		// The click goes through async because it opens the registration dialog, which the test
		// must find and fill in while it is open.
		async(() -> login.m_btnRegister.doClick());
		UserRegisterDlg reg = waitFor(UserRegisterDlg.class);
		assertNotNull(reg);
		// 模板列表来自服务
		assertTrue(onEdt(() -> reg.m_combTpl.getItemCount()) > 0);
		async(() -> {
			reg.m_txtName.setText("张三");
			reg.m_txtLName.setText("zhangsan");
			reg.m_txtPwd.setText("pw1");
			reg.m_txtConfirmPwd.setText("pw1");
			reg.m_btnOK.doClick();
		});
		// The main window opening shows that the registration went through.
		OriPIPSMainFrame main = waitFor(OriPIPSMainFrame.class);
		assertNotNull(main);
		assertEquals("zhangsan", main.m_user.optString("lname"));
		// 主窗口显示新用户的当前阶段与感知结构树
		assertEquals("当前阶段", onEdt(() -> main.m_ismgt.m_combTimeperiod.getSelectedItem("name")));
		// The tree fills after the window shows, so its children are polled for.
		assertTrue(waitUntil(() -> main.m_ismgt.treeModel.getChildCount(main.m_ismgt.treeModel.getRoot()) > 0));
	}

	@Test
	@Order(2)
	void logoutGoesBackToLogin() throws Exception {
		// mainFrame reuses the window the first test left open when it is still logged in as this
		// user.
		OriPIPSMainFrame main = ClientTestBase.mainFrame("张三", "zhangsan", "pw1");
		async(() -> main.CustomActionCommand("user_logout"));
		// Logout clears the main window's user record.
		assertTrue(waitUntil(() -> main.m_user == null));
		assertNotNull(waitFor(OriUserLogin.class));
	}

	@Test
	@Order(3)
	void wrongPasswordShowsServiceMessageAndThirdOneExits() throws Exception {
		OriUserLogin login = ClientTestBase.loginWindow();
		// The exit trap is reset in finally so it does not outlive this test.
		ClientTestBase.trapExit = true;
		try {
			for (int i = 1; i <= 3; i++) {
				// This is where the message from this attempt will land, since the harness records
				// every option pane in order.
				int before = ClientTestBase.MESSAGES.size();
				async(() -> {
					login.m_combLname.setSelectedIndex(0);
					login.m_txtPwd.setText("wrong");
					clickTrapped(login.m_btnOK);
				}).join(15000);
				// join waits until the click, including its message box, has returned, so the
				// message is already recorded here.
				assertEquals("用户密码错误！", ClientTestBase.MESSAGES.get(before));
				// Only the third wrong attempt triggers an exit; the first two record none.
				assertEquals(i == 3 ? 1 : 0, ClientTestBase.EXITS.size());
			}
			edt(() -> clickTrapped(login.m_btnCancel));
			// Cancel exits as well, which brings the count to 2.
			assertEquals(2, ClientTestBase.EXITS.size());
		} finally {
			ClientTestBase.trapExit = false;
			// Cleared so later tests start with no recorded exits.
			ClientTestBase.EXITS.clear();
		}
	}

	@Test
	@Order(4)
	void rightPasswordOpensMainWindow() throws Exception {
		OriUserLogin login = ClientTestBase.loginWindow();
		edt(() -> {
			login.m_combLname.setSelectedItem("lname", "zhangsan");
			login.m_txtPwd.setText("pw1");
			login.m_btnOK.doClick();
		});
		OriPIPSMainFrame main = waitFor(OriPIPSMainFrame.class);
		assertNotNull(main);
		assertEquals("张三", main.m_user.optString("uname"));
	}

	@Test
	@Order(5)
	void registeringAfterAFailedLoginLeavesTheListedUserAlone() throws Exception {
		OriUserLogin login = ClientTestBase.loginWindow();
		// The wrong password is tried first, so the combo still holds that failed selection when
		// registration runs.
		async(() -> {
			login.m_combLname.setSelectedItem("lname", "zhangsan");
			login.m_txtPwd.setText("wrong");
			login.m_btnOK.doClick();
		}).join(15000);
		async(() -> login.m_btnRegister.doClick());
		UserRegisterDlg reg = waitFor(UserRegisterDlg.class);
		async(() -> {
			reg.m_txtName.setText("赵六");
			reg.m_txtLName.setText("zhaoliu");
			reg.m_txtPwd.setText("pw6");
			reg.m_txtConfirmPwd.setText("pw6");
			reg.m_btnOK.doClick();
		});
		OriPIPSMainFrame main = waitFor(OriPIPSMainFrame.class);
		assertEquals("zhaoliu", main.m_user.optString("lname"));
		// 登录失败时选中的张三仍是张三，没被注册数据改写
		assertTrue(onEdt(() -> login.m_combLname.getObjIndex("lname", "zhangsan")) >= 0);
	}

	/** 点击会调用 System.exit 的按钮（被拦下） */
	private static void clickTrapped(AbstractButton btn) {
		try {
			// The exit called by the button surfaces here as the SecurityException thrown by the
			// harness's checkExit.
			btn.doClick();
		} catch (SecurityException ex) {
			// 退出已记入 EXITS
		}
	}
}
