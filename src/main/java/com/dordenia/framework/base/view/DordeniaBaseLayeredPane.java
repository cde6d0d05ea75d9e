/*
 * Base class for layered panes that adds nothing to JLayeredPane.
 */
package com.dordenia.framework.base.view;

import javax.swing.JLayeredPane;

/**
 * 分层面板基类
 */
public class DordeniaBaseLayeredPane extends JLayeredPane {

	private static final long serialVersionUID = 1L;
}
