/*
 * A taskbar button that shows a notification icon and flashes it when a notification is inserted.
 * actionNotification records whether any notifications remain and picks an update path, and each
 * path refreshes the steady icon through updateStatus. An insert also resets the blink counter, so
 * the thread started by the constructor alternates the pink and red icons until the counter
 * reaches BLINK_END. Between flashes the thread waits 500 ms and reapplies the steady icon.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;

import java.util.Base64;

public class ONotificationButton extends OTaskbarButton implements Runnable {

	/**
	 * Action codes for actionNotification; any other value only refreshes the icon.
	 */
	public static int NOTIFICATION_DATA_INSERT = 0;
	public static int NOTIFICATION_DATA_REMOVE = 1;
	public static int NOTIFICATION_DATA_UPDATE = 2;

	private Image icons[];

	private UIAdapterUtil uIAdapterUtil;

	private boolean isEmpty = true;// 通知消息是否为空
	
	private Thread blinkThread;
	
	private int BLINK_START = 1;
	private int BLINK_END = 27;
	/**
	 * Starting at BLINK_END keeps the thread idle until insertUpdate; the defaults give 26
	 * flashes, one for each value from 1 to 26.
	 */
	private int blink = BLINK_END;
	
	public ONotificationButton() {
		init();
		updateStatus();
		blinkThread = new Thread(this);
		blinkThread.start();
		blinkThread.setPriority(Thread.MIN_PRIORITY);
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();

		icons = new Image[3];

		// Index 0 is the steady icon when empty, 1 the steady icon while notifications remain, and
		// 2 the alternate flash frame.
		icons[0] = uIAdapterUtil.getGlobalImage("/desktop/taskbar/info/notification.png");
		icons[1] = uIAdapterUtil.getGlobalImage("/desktop/taskbar/info/notification-pink.png");
		icons[2] = uIAdapterUtil.getGlobalImage("/desktop/taskbar/info/notification-red.png");

		setIcon(icons[0]);
		this.addMouseListener(getController());
		this.setBackColor(Color.pink);
		setBackground(Color.pink);
	}

	/**
	 * 任务管理通知
	 * 
	 * @param ncount 通知消息数量
	 * @param action 数据变化类型
	 */
	public void actionNotification(int ncount, int action) {

		// 如果没有通知消息，显示默认图标
		if (ncount == 0) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}

		// 插入一条数据
		if (action == NOTIFICATION_DATA_INSERT) {
			insertUpdate();
		}
		// 删除一条数据
		else if (action == NOTIFICATION_DATA_REMOVE) {
			removeUpdate();
		}
		// 更新一条数据
		else if (action == NOTIFICATION_DATA_UPDATE) {
			changedUpdate();
		}
		// 其他情况
		else {
			updateStatus();
		}
	}

	private void updateStatus() {

		if (isEmpty) {
			setIcon(icons[0]);
		} else {
			setIcon(icons[1]);
		}

	}

	/**
	 * 将字符串转化为BASE64类型
	 */
	public String changeToBase64(String name) {
		Base64.Encoder encode = Base64.getEncoder();
		// String.getBytes() uses the platform default charset, so the encoded result depends on
		// that setting.
		String base64 = encode.encodeToString(name.getBytes());
		return base64;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Each flash pass takes 200 ms, so a full run of 26 passes lasts about 5.2
				// seconds.
				if (blink < BLINK_END) {
					setIcon(icons[1]);
					blinkThread.sleep(100);
					setIcon(icons[2]);
					blinkThread.sleep(100);
					blink++;
				} else {
					blinkThread.sleep(500);
					updateStatus();
				}

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 插入更新
	public void insertUpdate() {
		// Resetting the counter is what starts the flashing; the running thread sees it on its
		// next check, within about 500 ms.
		blink = BLINK_START;
		updateStatus();
	}

	// 删除更新
	private void removeUpdate() {
		updateStatus();
	}

	// 改变状态更新
	public void changedUpdate() {
		updateStatus();
	}
}
