package com.dordenia.app.timeflow.service.module;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.framework.datasync.service.DataSyncService;

import java.util.Date;
import java.util.List;

/**
 * This class handles time card queries and forwards data change events.
 */
public class TimeFlowISManager extends DataChangedSource implements DataChangedListener {

    TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();

    private static DataSyncService syncService;

    // Service Component ID
    private static String moduleId = "a3447940-3682-1350-c354-47e751052";

    /**
     * Registers this manager with the shared DB proxy so its change events are relayed, and sets
     * the static sync service that updateMarkedState uses.
     */
    public TimeFlowISManager() {
        mTimeFlowDB.addDataChangedListener(this);
        syncService = DataSyncService.getInstance();
    }

    @SuppressWarnings("deprecation")
    public List<TimeFlowIS> getAllTimeFlowIS() {

        return mTimeFlowDB.getAllTimeFlowIS();
    }

    /**
     *
     * @param start start of the date range
     * @param end end of the date range
     * @param label category label to filter by
     * @return list of TimeCard
     */
    public List<TimeFlowIS> getTimeFlowISByDate(Date start, Date end, String label) {
        return mTimeFlowDB.getTimeFlowISByDate(start, end, label);
    }

    /**
     *
     * @return first TimeCard with the given isid, or null
     */
    public TimeFlowIS getTimeFlowByISID(String isid) {
        // Several cards can share an ISID; only the first returned is used, and null comes back
        // when nothing matches.
        List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByISID(isid);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        else
            return null;
    }

    /**
     *
     * @return first TimeCard with the given id, or null
     */
    public TimeFlowIS getTimeFlowByID(String id) {
        // Only the first matching card is returned; null when the query gives null or an empty
        // list.
        List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByID(id);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        else
            return null;
    }

    public List<TimeFlowIS> getVisibleTimeFlowIS(Date start, Date end) {
        return mTimeFlowDB.getVisibleTimeFlowIS(start, end);
    }

    /**
     * get visiable TFIS by different conditions.
     * @param cond condition individually represents different query criteria, eg. category ="tcatid", time="2014-1-17"
     * @return list of visible TimeCard
     */
    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond) {
        return mTimeFlowDB.getVisibleTimeFlowISByCond(cond);
    }

    public boolean updateMarkedState(TimeFlowIS tfis) {
        boolean flag = mTimeFlowDB.updateMarkedState(tfis);
        // isTodo needs an infocat with at least three "-"-separated parts, or this throws after
        // the DB update has already run.
        boolean istodo = TimeFlowBusUtil.isTodo(tfis.getInfocat());
        // A sync record is written only when the update succeeded and isTodo accepts the card's
        // category.
        if(istodo && flag ){
            syncService.recordUpdate(moduleId, 2, tfis.getID(), "timecard");
        }
        return flag;
    }

    /**
     * Relays DB proxy events unchanged to this manager's own listeners.
     */
    public void dataChanged(DataChangedEvent dce) {
        notifyListeners(dce);
    }

}
