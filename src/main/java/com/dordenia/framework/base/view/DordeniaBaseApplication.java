/*
 * Starts an application subclass on the Swing event thread: launch builds it with its no-argument
 * constructor, registers a shutdown hook that calls shutdown, and then calls startup. launch
 * returns at once, and a startup failure is logged and rethrown on the event thread.
 */
package com.dordenia.framework.base.view;

import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Constructor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 应用基类：launch在事件线程上创建子类并调用startup，程序退出时调用shutdown
 */
public abstract class DordeniaBaseApplication {

	private static Logger log = OriLog.getLogger(DordeniaBaseApplication.class);

	/**
	 * 启动时在事件线程上调用，子类放置界面
	 */
	protected void startup() {
	}

	/**
	 * 程序退出时调用
	 */
	protected void shutdown() {
	}

	public static <T extends DordeniaBaseApplication> void launch(final Class<T> applicationClass, final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Constructor<T> ctor = applicationClass.getDeclaredConstructor();
					// Allows the subclass constructor to be private.
					ctor.setAccessible(true);
					final DordeniaBaseApplication application = ctor.newInstance();
					// Because the hook is added before startup, shutdown still runs at JVM exit if
					// startup throws; it runs on the hook thread, not the event thread.
					Runtime.getRuntime().addShutdownHook(new Thread("ApplicationShutdown") {
						public void run() {
							try {
								application.shutdown();
							} catch (Exception ex) {
								log.error(OriLog.logStack(ex));
							}
						}
					});
					application.startup();
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
					throw new RuntimeException("启动应用失败: " + applicationClass.getName(), ex);
				}
			}
		});
	}
}
