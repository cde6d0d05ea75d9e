package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseLayeredPane;

/**
 * Desktop subclass of DordeniaBaseLayeredPane that adds no members.
 */
public class OBaseDesktopLayeredPane extends DordeniaBaseLayeredPane{

}
