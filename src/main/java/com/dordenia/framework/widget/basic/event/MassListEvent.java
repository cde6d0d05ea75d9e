/*
 * Event from a block list that pairs an event kind with the AbstractBlock concerned. Both are
 * fixed at construction, and ITEMSELECTED is the only kind the enum defines.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.element.AbstractBlock;

import java.util.EventObject;

/**
 * 块列表的事件：事件种类与所涉及的块
 */
public class MassListEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * 事件种类
	 */
	public enum EventType {
		/** 点选了一块 */
		ITEMSELECTED
	}

	private final EventType type;

	private final AbstractBlock block;

	public MassListEvent(Object source, EventType type, AbstractBlock block) {
		super(source);
		this.type = type;
		this.block = block;
	}

	public EventType getType() {
		return type;
	}

	public AbstractBlock getBlock() {
		return block;
	}
}
