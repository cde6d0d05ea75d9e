/*
 * Starts the desktop client: main applies rendering and look-and-feel settings, then the
 * constructor loads the service bus and two test services and enters an endless login loop. Each
 * pass shows a login frame, blocks until that frame is notified, opens the main frame for the
 * returned user, and blocks again until the main frame is notified, then starts over.
 */
package com.dordenia.pips.client;

import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.pips.client.service.TestChannelService;
import com.dordenia.pips.client.service.TestTimeflowService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * @description: 调用入口
 */
public class OriPIPSClient {
    private Logger log = OriLog.getLogger(this.getClass());
    
    /**
     * 基本功能模块载入处理
     */
    public OriPIPSClient(){
        try{
            log.debug("Pips  Client Starting...");
            
            // Login never returns normally, so the constructor ends only if this block throws; the
            // exception is logged and main then returns.
            ServiceBus.loadAllService();
            new TestTimeflowService();
            new TestChannelService();
            Login();
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }
    void Login() {
        while (true) {
            OriUserLogin loginFrame = new OriUserLogin();
            loginFrame.toFront();
            loginFrame.show();
            try {
                synchronized (loginFrame) {
                    // wait needs the frame's monitor, hence the synchronized block; it resumes
                    // only when another thread notifies this same frame object.
                    loginFrame.wait();
                }
            } catch (InterruptedException e) {
                log.debug("The synchonized loginFrame error: " + e);
            }
            // Read after waking, even if the wait was interrupted.
            JSONObject user = loginFrame.getUserInfo(); // login
            loginFrame.dispose();
            loginFrame = null;
            OriPIPSMainFrame oView = new OriPIPSMainFrame(user);
            oView.showView();
            try {
                synchronized (oView) {
                    oView.wait();
                }
            } catch (InterruptedException ex) {
            }
        }
    }

     
    public static void main(String[] args) throws Exception{
        System.setProperty("sun.java2d.ddscale","true");
        // Set before any window is created so that the frames built in Login use it; if the class
        // is missing, main throws.
        UIManager.setLookAndFeel("com.dordenia.pips.tool.gui.xplookandfeel.XPLookAndFeel");
        new OriPIPSClient();
    }
}
