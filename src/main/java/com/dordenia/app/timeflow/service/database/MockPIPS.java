/*
 * Generates random test schedule records of types 1 to 4 and feeds them one at a time to an
 * OriTimeflowMoniterService, two seconds apart. Through TimeFlowDBProxy, initPIPS first empties
 * the stored record table, so callers get exactly the generated set plus whatever the monitor does
 * with each message. Titles come from a shared static counter, so numbering continues across calls
 * within the same JVM.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.tools.TimeFlowRandom;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.types.ObjectId;

public class MockPIPS {

    private static OriTimeflowMoniterService moniter = new OriTimeflowMoniterService();
    /**
     * Next title number. It is post-incremented per record, so the first record is titled 100 and
     * leaves the counter at 101.
     */
    private static int title_index = 100;

    public static void clearData() {
        TimeFlowDBProxy.getInstance().removeAllTimeFlowIS();
    }

    public static void initPIPS(int count) {
        //先全都删除
        TimeFlowDBProxy.getInstance().removeAllTimeFlowIS();
        generateTimeFlowISRondom(count);
    }

    public static void generateTimeFlowISRondom(int count) {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            // Only type 3 receives an end date. Every other type is sent with a null end.
            int type = TimeFlowRandom.getRandom(1, 4);
            calendar.setTime(new Date());
            //max 15 days earlier or later
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + TimeFlowRandom.getRandom(-15, 15));
            Date start = calendar.getTime();
            //generate endtime
            calendar.setTime(start);
            // The end is the already shifted start moved forward again. It is kept only for type
            // 3, but the calendar is adjusted for every type.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + TimeFlowRandom.getRandom(10, 30));
            Date end = type == 3?calendar.getTime():null;
            String isid = new ObjectId().toStringMongod();
            TimeFlowIS is = new TimeFlowIS("tpid", isid, type, start, end);
            is.setTITLE(String.valueOf(title_index++)+"("+getTimeFlowISTypeName(type)+")");
            // Checked after the increment. Record "100(...)" leaves the counter at 101, which is
            // odd, so it is a past anchor; "101(...)" leaves 102 and is not. Even-numbered titles
            // are anchors.
            if (title_index % 2 != 0) {
                is.setPastAnchor(true);
            }
            moniter.onRecvPIPSMessage(is);
            try {
                // An interrupt only logs and skips this pause; the loop goes on with the next
                // record.
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                Logger.getLogger(MockPIPS.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    private static String getTimeFlowISTypeName(int type){
        // Starts from the _0 label so any type outside 1 to 4 falls through the default branch
        // with that text.
        String strType = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lable_ISTypeName_0");
        switch(type){
            case 1:
                strType = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lable_ISTypeName_1");
                break;
            case 2:
                strType = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lable_ISTypeName_2");
                break;
            case 3:
                strType = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lable_ISTypeName_3");
                break;
            case 4:
                strType = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Lable_ISTypeName_4");
                break;
            default:
                break;
        }
        return strType;
    }
    

}
