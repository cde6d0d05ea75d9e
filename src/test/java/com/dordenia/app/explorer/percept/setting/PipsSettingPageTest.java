/*
 * Starts a MongoServer through PipsTestBase, then registers and logs in a user through
 * OriExplorerService before the tests touch the node settings. One test lays out a SetNodePanel at
 * a computed width and checks where its life fields land. The other builds a desktop window, opens
 * the "OriExplorer.PipsSettingPage" setting page in an internal frame, switches one life field on
 * and saves. active() reads the result back from the "nodeselect" parameter of the active time
 * period. The static window is created by enabledLifeFieldIsSaved and disposed in stop.
 */
package com.dordenia.app.explorer.percept.setting;

import static com.dordenia.pips.service.PipsTestBase.req;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.percept.comp.SetNodePanel;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.init.widget.view.LifeDomainItem;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 信息库节点设置页：在设置窗口中启用一个生活领域并保存到当前时间段的节点设置
 */
class PipsSettingPageTest {

	static MongoServer server;

	@BeforeAll
	static void start() throws Exception {
		server = PipsTestBase.startDatabase();
		// The service is constructed before the first Service.execute call that names it.
		new OriExplorerService();
		// Registers with the "studentwithoutchild" template and logs in with the same name and
		// password; the lookups below use the active time period.
		Service.execute("OriExplorerService.userRegister", req("lname", "ps", "uname", "测试", "pwd", "pwd1", "roleid", "", "istpl", "studentwithoutchild"));
		Service.execute("OriExplorerService.userLogin", req("lname", "ps", "pwd", "pwd1"));
	}

	static JFrame window;

	@AfterAll
	static void stop() throws Exception {
		// Internal frames are closed and the window disposed on the event thread before the server
		// shuts down.
		SwingUtilities.invokeAndWait(() -> {
			for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
				f.close();
			}
			window.dispose();
		});
		server.shutdownNow();
	}

	/**
	 * Adds matches depth first into the given list and returns that same list.
	 */
	static <T> List<T> find(Container parent, Class<T> type, List<T> into) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				into.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, into);
			}
		}
		return into;
	}

	static boolean active(String name) {
		// Only the parameter named "nodeselect" is checked; the first life field with the show
		// name decides the result.
		for (PercstrucParam p : OISEditorProcessor.lookPIPSStructureParam(OISEditorProcessor.getActiveTimeperiod().getTpid())) {
			if ("nodeselect".equals(p.getName())) {
				for (Lifefield lf : p.getValEntity().getLifefields()) {
					if (lf.getShowName().equals(name)) {
						return lf.isActive();
					}
				}
			}
		}
		// No such parameter or field also gives false, so "not found" reads the same as "not
		// active".
		return false;
	}

	// Job 5: the node panel wraps the life fields into rows that fit its width, each field in a
	// place of its own.
	@Test
	void lifeFieldsWrapWithinTheWidth() throws Exception {
		List<Rectangle> places = new ArrayList<Rectangle>();
		int[] width = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			SetNodePanel panel = new SetNodePanel(OISEditorProcessor.getActiveTimeperiod());
			List<LifeDomainItem> items = find(panel, LifeDomainItem.class, new ArrayList<LifeDomainItem>());
			for (LifeDomainItem item : items) {
				// Width is 2.5 times the widest item, so at least two of the widest fit per row
				// but never three: an item width of 120 gives 120 * 5 / 2 = 300.
				width[0] = Math.max(width[0], item.getItemWidth() * 5 / 2);
			}
			// A height of 2000 leaves room for every row; doLayout places the items without
			// showing the panel.
			panel.setSize(width[0], 2000);
			panel.doLayout();
			for (LifeDomainItem item : items) {
				places.add(item.getBounds());
			}
		});
		// More than six fields are needed for the narrow width to force several rows.
		assertTrue(places.size() > 6, "enough fields for several rows");
		for (Rectangle r : places) {
			assertTrue(r.width > 0 && r.x >= 0 && r.x + r.width <= width[0], r + " within " + width[0]);
			for (Rectangle other : places) {
				// Every pair of places is compared; other == r skips a rectangle's comparison with
				// itself.
				assertTrue(other == r || !other.intersects(r), r + " overlaps " + other);
			}
		}
	}

	// Job 5: a life field switched on in the page is saved to the period's node settings.
	@Test
	void enabledLifeFieldIsSaved() throws Exception {
		OSettingBasePane[] page = new OSettingBasePane[1];
		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1280, 800);
			window.setVisible(true);
			// Registers the desktop so FrameManager opens internal frames on it.
			FrameManager.getInstance().setDesktopPane(desktop);
			page[0] = new OSettingManager(new DesktopInformationLoad().getDordeniaClients()).getAppSetting("OriExplorer.PipsSettingPage");
			OAppFrame frame = new OAppFrame("设置", "OriSettingFrame", false, false);
			frame.setWorkPane(page[0]);
			frame.setSize(1000, 700);
			frame.open();
		});
		assertNotNull(page[0]);

		LifeDomainItem off = null;
		for (LifeDomainItem item : find(page[0], LifeDomainItem.class, new ArrayList<LifeDomainItem>())) {
			// The loop keeps the last field that is off but can be switched on.
			if (!item.isSelected() && item.isEnable()) {
				off = item;
			}
		}
		assertNotNull(off, "a life field that can be switched on");
		// The show name is kept for the active() lookups after the save.
		String name = off.getUsrdef().getShowName();
		final LifeDomainItem toggle = off;
		SwingUtilities.invokeAndWait(() -> toggle.getActive().doClick(0));

		OButtonEx save = null;
		for (OButtonEx b : find(page[0], OButtonEx.class, new ArrayList<OButtonEx>())) {
			// The save button is the OButtonEx whose action command is "OK".
			if ("OK".equals(b.getActionCommand())) {
				save = b;
			}
		}
		// The switch made above must enable saving.
		assertTrue(save.isEnabled());
		final OButtonEx s = save;
		// Job 6: while another window is open the save is refused, and the alert says so
		OAppFrame other = new OAppFrame("其他", "OtherFrame", false, false);
		SwingUtilities.invokeAndWait(() -> {
			// Another frame is opened in the same task just before the click, so the save sees a
			// second window open.
			other.open();
			s.doClick(0);
		});
		OAlertFrame alert = null;
		for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
			if (f instanceof OAlertFrame) {
				alert = (OAlertFrame) f;
			}
		}
		assertNotNull(alert);
		assertTrue(find(alert, JEditorPane.class, new ArrayList<JEditorPane>()).get(0).getText().contains("关闭其他窗口"));
		// The refused save leaves the field inactive in the stored settings.
		assertFalse(active(name));
		final OAlertFrame a = alert;
		SwingUtilities.invokeAndWait(() -> {
			a.close();
			other.close();
			// With the alert and the other frame closed, the same save button is clicked again.
			s.doClick(0);
		});
		// The stored setting is polled every 200 ms for up to 15 seconds instead of being read
		// once.
		long end = System.currentTimeMillis() + 15000;
		while (!active(name) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(active(name), name + " is active after saving");
	}
}
