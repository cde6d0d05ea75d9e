package com.dordenia.app.explorer.percept.setting;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.data.DordeniaUserProfile;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 时间段设置页：列出时间段，打开详情，保存该时间段的个人状况到用户资料
 */
class TPSettingPageTest {

	static MongoServer server;

	@BeforeAll
	static void start() throws Exception {
		server = PipsTestBase.startDatabase();
		new OriExplorerService();
		Service.execute("OriExplorerService.userRegister", req("lname", "tp", "uname", "测试", "pwd", "pwd1", "roleid", "", "istpl", "dordenia"));
		Service.execute("OriExplorerService.userLogin", req("lname", "tp", "pwd", "pwd1"));
		DordeniaUser user = new DordeniaUser();
		user.setLname("tp");
		user.setUname("测试");
		user.setPwd("pwd1");
		user.setProvince("北京");
		user.setCity("北京");
		SysManagerServiceProcessor.getInstance().userRegister(user);
		// 如登录后：会话中的用户带着密码
		DordeniaUser session = SysManagerServiceProcessor.getInstance().getDefaultUser();
		session.setPwd("pwd1");
		DordeniaSystem.getInstance().setUser(session);
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
	}

	@SuppressWarnings("unchecked")
	static JComboBox<String> comboWith(Container parent, String item) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JComboBox) {
				JComboBox<String> combo = (JComboBox<String>) c;
				for (int i = 0; i < combo.getItemCount(); i++) {
					if (item.equals(combo.getItemAt(i))) {
						return combo;
					}
				}
			}
			if (c instanceof Container) {
				JComboBox<String> found = comboWith((Container) c, item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TPTemplatePanel templatePanel(Container parent) {
		for (Component c : parent.getComponents()) {
			TPTemplatePanel found = c instanceof TPTemplatePanel ? (TPTemplatePanel) c
					: c instanceof Container ? templatePanel((Container) c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// Job 5: the period list opens a period's details, whose save writes the marriage state into
	// the user's profile for that period.
	@Test
	void detailSavesThePeriodProfile() throws Exception {
		TPSettingPage[] page = new TPSettingPage[1];
		SwingUtilities.invokeAndWait(() -> {
			page[0] = new TPSettingPage();
			page[0].setSize(800, 600);
			page[0].doLayout();
		});
		TPMainPanel main = page[0].getMainPanel();
		assertEquals(1, main.getTable().getRowCount());

		SwingUtilities.invokeAndWait(() -> {
			main.getTable().setRowSelectionInterval(0, 0);
			main.mouseClicked(new MouseEvent(main.getTable(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			main.mouseReleased(new MouseEvent(main.getTable(), MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false));
		});
		TPDetailPanel detail = SettingUtil.getTPDetailPanel();
		assertNotNull(detail.getParent(), "the detail page is built in its scroll pane");
		assertNotNull(templatePanel(detail).getUI(), "the life-field grid has its look (res/explorer/plaf)");

		SwingUtilities.invokeAndWait(() -> {
			comboWith(detail, "已婚").setSelectedItem("已婚");
			detail.actionPerformed(new ActionEvent(detail, 0, "ok"));
		});
		String tpid = ((com.dordenia.app.explorer.data.overtp.TimePeriod) ((com.dordenia.platform.json.JSONArray) Service.execute("OriExplorerService.getAllTimeperiods", req(), true)).getList().get(0)).getTpid();
		boolean saved = false;
		for (DordeniaUserProfile p : SysManagerServiceProcessor.getInstance().getDefaultUser().getProfiles()) {
			if (tpid.equals(p.getTpid()) && p.getMarriage() != null && p.getMarriage().contains("已婚")) {
				saved = true;
			}
		}
		assertTrue(saved);
	}
}
