/*
 * Builds the channel application window, with the toolbar on top, the desktop in the centre and
 * the compose tab pane below it; the compose pane stays hidden while it has no tabs. The
 * constructor registers the window and both panes in ChannelNativeCache so controllers and actions
 * can reach them, then subscribes to ChnlEventManager. It selects the default mail account as its
 * last step, after the toolbar and panes exist. Message and task events are turned into refreshes
 * on the Swing event thread through refreshLater. doBeforeClosed removes the subscription and
 * clears the registration.
 */
package com.dordenia.app.channel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.business.core.ChnlEventManager;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.event.MessageListener;
import com.dordenia.app.channel.event.HomePageChangeEvent;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.view.channel.ChannelDesktopBar;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.create.ChannelCreateMsgPane;
import com.dordenia.app.channel.view.element.MailToDoDialog;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.platform.util.log.OriLog;

/**
 * 沟通应用窗口：上方沟通工具条，下面为沟通主区（联系人、消息列表、阅读），写邮件的页签区在主区下方，有邮件在写时才显示。
 * 收取完成或消息变化时刷新当前文件夹与账号上的邮件数。
 */
public class ChannelIFrame extends OAppFrame implements MessageListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = OriLog.getLogger(ChannelIFrame.class);

	public static final String FRAMECLASS = "ChannelIFrame";

	private final ChannelDesktopBar desktopBar;

	private final ChannelDesktopPane desktop;

	private final ChannelCreateMsgPane createMsgPane;

	private final OWaitingGlassPane glassPanel;

	public ChannelIFrame() {
		super("", FRAMECLASS, false, false);
		setTitle(adapter.getLocalString("Channel_Title"));
		setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

		// The compose pane starts hidden; nothing in this class shows it again, so whoever adds a
		// tab must make it visible.
		desktop = new ChannelDesktopPane();
		createMsgPane = new ChannelCreateMsgPane();
		createMsgPane.setVisible(false);
		// The width of 10 has no effect, because BorderLayout.SOUTH stretches the pane across the
		// full width and uses only the preferred height.
		createMsgPane.setPreferredSize(new Dimension(10, adapter.getLocalBaseSize("CHANNEL_CREATEMSG_HEIGHT")));
		// Hides the pane once its last tab is removed, so an empty tab strip never takes space
		// under the desktop.
		createMsgPane.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentRemoved(ContainerEvent e) {
				if (createMsgPane.getTabCount() == 0) {
					createMsgPane.setVisible(false);
				}
			}
		});
		// The cache holds one frame. A frame built later replaces this one, which is why
		// doBeforeClosed clears the cache only when it still points here.
		ChannelNativeCache.register(this, desktop, createMsgPane);
		ChannelNativeCache.setMailToDoOpener(MailToDoDialog::showDialog);

		glassPanel = new OWaitingGlassPane(this);

		desktopBar = new ChannelDesktopBar(this);
		desktopBar.initChangeEvent();
		// When the contact pane reports a change, the desktop goes back to the folder view and the
		// toolbar gets a home-page change event.
		desktop.getContactPane().setChangeHandler(() -> {
			desktop.showFolder();
			desktopBar.pageChange(new HomePageChangeEvent(this));
		});
		setToolBar(desktopBar);

		JPanel work = new JPanel(new BorderLayout());
		work.setOpaque(false);
		work.add(desktop, BorderLayout.CENTER);
		work.add(createMsgPane, BorderLayout.SOUTH);
		setWorkPane(work);

		ChnlEventManager.getInstance().addMonitorListener(this);
		// Called last so the account listeners set up by initChangeEvent are in place when
		// selectAccount notifies them. The default account may be null, in which case the button
		// text is cleared.
		desktopBar.getChnlAccChangeCtlr().selectAccount(ChannelProcessor.getMailDefaultChnlAccount());
	}

	/**
	 * 收取各有效账号的新邮件（后台进行，完成后刷新）
	 */
	public void curAcPollMsg() {
		// Returns at once. The mail counts are refreshed later, when the poll task reports
		// completion through taskChanged.
		ChnlPipePoolEx.getInstance().pollAccountsAsync(ChannelProcessor.queryAccounts());
	}

	public ChannelDesktopPane getDesktop() {
		return desktop;
	}

	public ChannelDesktopBar getDesktopBar() {
		return desktopBar;
	}

	/**
	 * 等待遮罩（搜索时显示）
	 */
	public JComponent getChannelGlassPanel() {
		return glassPanel;
	}

	/**
	 * 刷新当前文件夹和账号上的邮件数
	 */
	public void refresh() {
		// Reloads the contact pane first, then updates the account button, so both show counts
		// read after the same change.
		desktop.getContactPane().reload();
		desktopBar.updateAccounts();
	}

	@Override
	public void messageChanged(ChannelMessage msg, int type) {
		// 收取中的新邮件等收取任务完成后一次刷新；发出、存下的邮件立即刷新
		if (type == 0 && msg != null && !msg.isReceived()) {
			refreshLater();
		}
	}

	@Override
	public void taskChanged(String taskNo, int type) {
		// Type 11 is task completion in ChnlEventManager. Only completed tasks whose number starts
		// with AP_ cause a refresh.
		if (type == 11 && taskNo != null && taskNo.startsWith("AP_")) {
			refreshLater();
		}
	}

	/**
	 * Defers the refresh to the Swing event thread and skips it if the frame has closed by then.
	 * Exceptions are logged so that a failed refresh does not escape into the event queue.
	 */
	private void refreshLater() {
		SwingUtilities.invokeLater(() -> {
			try {
				if (isOpened()) {
					refresh();
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		});
	}

	@Override
	public void doBeforeClosed() {
		// Unsubscribes first so that no event queues a refresh for a frame that is closing.
		ChnlEventManager.getInstance().removeMonitorListener(this);
		// The cache is cleared only if it still refers to this frame, so closing an older frame
		// does not wipe a newer one.
		if (ChannelNativeCache.getChannelIFrame() == this) {
			ChannelNativeCache.register(null, null, null);
		}
		super.doBeforeClosed();
	}
}
