/*
 * Receives BaseGuidePage's next and completed events.
 */
package com.dordenia.framework.desktop.guide.event;

import java.util.EventListener;

/**
 * 指引页翻页的监听者
 */
public interface GuidePageChangeListener extends EventListener {

	public void guidePageChanged(GuidePageChangeEvent e);
}
