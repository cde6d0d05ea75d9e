package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseApplication;

/**
 * Desktop subclass of DordeniaBaseApplication that adds no members.
 */
public class OBaseDesktopApplication extends DordeniaBaseApplication{
   
}
