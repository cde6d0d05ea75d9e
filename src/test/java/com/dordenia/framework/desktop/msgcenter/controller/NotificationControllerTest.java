/*
 * Points the DAO at an in-memory MongoDB, builds a desktop frame with a 48-pixel taskbar on the
 * EDT, and attaches a NotificationController to it. A single test stores an older notified
 * message, then sends a new one through the started MessageCenter and polls until its popup shows.
 * It opens the message list by pressing the notification button, then reads and deletes items by
 * dispatching synthetic mouse releases. Unread state is measured in the store through
 * queryMessage, and the badge state through a private field read by reflection. Swing work runs
 * through invokeAndWait, so assertions see state only after each EDT task completes.
 */
package com.dordenia.framework.desktop.msgcenter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.msgcenter.MessageListFrame;
import com.dordenia.framework.desktop.msgcenter.ODrawerFolderPane;
import com.dordenia.framework.desktop.msgcenter.ODrawerItemList;
import com.dordenia.framework.desktop.msgcenter.model.OItem;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.widget.desktop.msg.ONoticePanel;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The message centre on the taskbar: a sent message shows on the notification button and in its
 * popup; the list frame groups the stored messages by date; reading and deleting an item and
 * clearing the list change dordenia_sys.message.
 */
class NotificationControllerTest {

	/**
	 * Bound to a free port in start and shut down in stop.
	 */
	static MongoServer server;

	/**
	 * Set inside the test and disposed in stop, so stop relies on the test having run.
	 */
	static OBaseDesktopFrame frame;
	static OTaskbar taskbar;

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		server.shutdownNow();
	}

	/**
	 * Reads the private boolean isEmpty by reflection. The test expects false while a notified
	 * message exists and true after the list is cleared.
	 */
	static boolean badgeEmpty(ONotificationButton b) throws Exception {
		Field f = ONotificationButton.class.getDeclaredField("isEmpty");
		f.setAccessible(true);
		return f.getBoolean(b);
	}

	/**
	 * A depth-first walk of the whole tree that adds every match to out in visit order. A match
	 * that is itself a container is still descended into.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, out);
			}
		}
		return out;
	}

	/**
	 * Looks across every window for a showing ONoticePanel that holds a JLabel whose text equals
	 * title exactly. The caller runs it on the EDT.
	 */
	static boolean popupShows(String title) {
		for (Window w : Window.getWindows()) {
			for (ONoticePanel p : find(w, ONoticePanel.class, new ArrayList<ONoticePanel>())) {
				if (p.isShowing()) {
					for (JLabel l : find(p, JLabel.class, new ArrayList<JLabel>())) {
						if (title.equals(l.getText())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sends a left-button MOUSE_RELEASED at p with the given click count straight to the list via
	 * dispatchEvent, so it is handled before the method returns.
	 */
	static void release(ODrawerItemList list, Point p, int clicks) {
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, clicks,
				false, MouseEvent.BUTTON1));
	}

	/**
	 * Unread means notified but not yet checked.
	 */
	static int unread() {
		return MessageCenter.getInstance().queryMessage("notified = true and checked = false").size();
	}

	@Test
	void messagesShowOnTheButtonInThePopupAndInTheListByDate() throws Exception {
		MessageCenter mc = MessageCenter.getInstance();
		Message old = new Message();
		old.setTitle("前天的消息");
		old.setContent("旧的内容");
		// Dated two days before now, so it lands in its own date group rather than today's.
		old.setCreatetime(new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000));
		// Already notified, so it counts as unread and the badge is non-empty as soon as the
		// controller exists, before the message centre starts.
		old.setNotified(true);
		mc.updateMessage(old);

		final NotificationController[] controller = new NotificationController[1];
		SwingUtilities.invokeAndWait(() -> {
			frame = new OBaseDesktopFrame();
			frame.getContentPane().setLayout(null);
			OBaseDesktopPane desktop = new OBaseDesktopPane();
			// The desktop takes the frame height less the taskbar's 48 pixels, and the taskbar
			// fills that bottom strip. The null layout keeps these bounds as set.
			desktop.setBounds(0, 0, frame.getWidth(), frame.getHeight() - 48);
			frame.setDesktopPane(desktop);
			frame.getContentPane().add(desktop);
			taskbar = new OTaskbar();
			taskbar.setBounds(0, frame.getHeight() - 48, frame.getWidth(), 48);
			frame.getContentPane().add(taskbar);
			frame.validate();
			FrameManager.getInstance().setDesktopPane(desktop);
			controller[0] = new NotificationController(taskbar);
		});
		ONotificationButton button = taskbar.getNotificationButton();
		assertFalse(badgeEmpty(button));

		mc.startMessageCenter();
		Message msg = new Message();
		msg.setSource("OriTimeFlow");
		msg.setTitle("会议提醒");
		msg.setContent("下午三点开会");
		msg.getNotifyUserPolicy().setType(2);
		mc.sendMessage(msg);
		// Delivery is asynchronous, so the popup is checked on the EDT every 100 ms for up to 10
		// s.
		long end = System.currentTimeMillis() + 10000;
		boolean shown = false;
		while (!shown && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			final boolean[] s = new boolean[1];
			SwingUtilities.invokeAndWait(() -> s[0] = popupShows("会议提醒"));
			shown = s[0];
		}
		assertTrue(shown);
		// Both the old and the new message are now notified and unchecked.
		assertEquals(2, unread());

		final List<ODrawerItemList> lists = new ArrayList<ODrawerItemList>();
		final List<String> captions = new ArrayList<String>();
		final MessageListFrame[] listFrame = new MessageListFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			// A press at (5,5) on the button opens the MessageListFrame, which is then found by
			// scanning all frames.
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1,
					false, MouseEvent.BUTTON1));
			for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
				if (f instanceof MessageListFrame) {
					listFrame[0] = (MessageListFrame) f;
				}
			}
			JScrollPane jsp = (JScrollPane) listFrame[0].getWorkpane();
			ODrawerFolderPane pane = (ODrawerFolderPane) jsp.getViewport().getView();
			// Tab captions are collected, and every tab title must be bold while its group holds
			// unread items.
			pane.getTabs().forEach(t -> captions.add(t.getModel().getText()));
			pane.getTabs().forEach(t -> assertTrue(t.getFont().isBold()));
			lists.addAll(find(pane, ODrawerItemList.class, new ArrayList<ODrawerItemList>()));
		});
		assertNotNull(listFrame[0]);
		assertEquals(2, captions.size());
		// Today's group comes first. Each caption ends with its item count in parentheses. Older
		// groups read year/month/day without zero padding, and the month is counted from 1 because
		// Calendar.MONTH is zero-based.
		assertTrue(captions.get(0).endsWith("(1)"));
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(old.getCreatetime());
		assertEquals(c.get(java.util.Calendar.YEAR) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/"
				+ c.get(java.util.Calendar.DAY_OF_MONTH) + "(1)", captions.get(1));

		// double click reads today's message; the older one is deleted with its delete mark
		SwingUtilities.invokeAndWait(() -> {
			ODrawerItemList today = lists.get(0);
			// The first item rectangle of today's list gets a double click 2 pixels inside its
			// corner.
			Rectangle item = today.getModel().getItemPosList().values().iterator().next();
			release(today, new Point(item.x + 2, item.y + 2), 2);
			ODrawerItemList older = lists.get(1);
			// The first delete mark of the older list is hit at its centre with a single click.
			Map.Entry<OItem, Rectangle> del = older.getModel().getDeleteList().entrySet().iterator().next();
			Rectangle r = del.getValue();
			release(older, new Point(r.x + r.width / 2, r.y + r.height / 2), 1);
		});
		List<Message> left = mc.queryMessage("");
		// Only the new message remains, now checked, so the unread count drops to 0.
		assertEquals(1, left.size());
		assertEquals("会议提醒", left.get(0).getTitle());
		assertTrue(left.get(0).isChecked());
		assertEquals(0, unread());

		// Yes on the list frame removes every stored message and empties the badge.
		SwingUtilities.invokeAndWait(() -> listFrame[0].getBtnYes().doClick());
		assertTrue(mc.queryMessage("").isEmpty());
		assertTrue(badgeEmpty(button));
	}
}
