/*
 * Fired by BaseGuidePage on each button press. It carries the type constant and the button's
 * action command, "next" or "skip", so listeners can tell skipping from finishing.
 */
package com.dordenia.framework.desktop.guide.event;

import java.util.EventObject;

/**
 * 指引页翻页事件。type为"guide.next"（翻到下一页）或"guide.completed"（看完或跳过）
 */
public class GuidePageChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_NEXT = "guide.next";

	public static final String TYPE_COMPLETED = "guide.completed";

	private String type;

	private String actionCommand;

	public GuidePageChangeEvent(Object source, String type, String actionCommand) {
		super(source);
		this.type = type;
		this.actionCommand = actionCommand;
	}

	public String getType() {
		return type;
	}

	public String getActionCommand() {
		return actionCommand;
	}
}
