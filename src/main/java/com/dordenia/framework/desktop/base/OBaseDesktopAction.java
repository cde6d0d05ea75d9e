/*
 * Swing ActionMap that, on construction, maps the name of each method its runtime class declares
 * to an ApplicationAction wrapping this object and that method. openAction and openApplication
 * have empty bodies here.
 */
package com.dordenia.framework.desktop.base;

import com.dordenia.framework.desktop.common.ApplicationAction;

import java.lang.reflect.Method;

import javax.swing.ActionMap;

public class OBaseDesktopAction extends ActionMap {


    public OBaseDesktopAction() {

        // getClass() returns the subclass, so only methods that class declares are registered, not
        // inherited ones. Overloads share a name, so only one of them remains mapped.
        for (Method m : getClass().getDeclaredMethods()) {

            ApplicationAction appAction = new ApplicationAction(this, m);
            put(m.getName(), appAction);
        }
        
    }
    public void openAction(String appName,String actionId,Object[] data,boolean openFlag){
        
    }

    public void openApplication(String appName,Object[] data){

    }
    
}
