/*
 * Routes events from the personal-info pane back into that pane. Clearing an input resets its
 * email tip. An action with command PROVIENCE passes the text of the combo box's selected item to
 * the view's updateCity.
 */
package com.dordenia.framework.init.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.init.widget.view.OInitPerInfoPane;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.event.ActionEvent;

public class OInitPerInfoPaneController extends DordeniaBasePanelController {

    private OInitPerInfoPane view;

    public OInitPerInfoPaneController(OInitPerInfoPane view) {
        this.view = view;
    }

    public void inputCleared(DordeniaBaseObjectEvent event) {
        view.resetEmailTip();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("PROVIENCE")) {
            // The event source must be an OComboBox or the cast throws, and a null selection would
            // throw on toString.
            OComboBox cb = (OComboBox) e.getSource();
            view.updateCity(cb.getSelectedItem().toString());
        }
    }

}
