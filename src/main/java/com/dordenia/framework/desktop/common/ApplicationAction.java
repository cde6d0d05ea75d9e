/*
 * Swing action named after a reflected method; triggering it invokes that method on the target. It
 * logs instead of throwing when the method takes parameters or the call fails.
 */
package com.dordenia.framework.desktop.common;

import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * 桌面动作：执行时在目标对象上调用对应的无参方法
 */
public class ApplicationAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected static Logger log = OriLog.getLogger(ApplicationAction.class);

	private Object target;

	private Method method;

	public ApplicationAction(Object target, Method m) {
		super(m.getName());
		this.target = target;
		this.method = m;
		// setAccessible lets private methods serve as actions too.
		this.method.setAccessible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// The parameter check runs on each trigger rather than in the constructor, so such an
		// action exists but does nothing.
		if (method.getParameterTypes().length != 0) {
			log.error("action " + method.getName() + " needs parameters and cannot be run as an action");
			return;
		}
		try {
			method.invoke(target);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
