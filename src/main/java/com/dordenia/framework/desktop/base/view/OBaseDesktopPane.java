/*
 * Transparent desktop pane that holds a DordeniaUser through a plain getter and setter; nothing
 * shown here reads the user.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.service.manage.data.DordeniaUser;

public class OBaseDesktopPane extends DordeniaBaseDesktopPane {
    private DordeniaUser user;

    public OBaseDesktopPane() {        
        this.setOpaque(false);
    }

    public DordeniaUser getUser() {
        return user;
    }

    public void setUser(DordeniaUser user) {
        this.user = user;
    }

}
