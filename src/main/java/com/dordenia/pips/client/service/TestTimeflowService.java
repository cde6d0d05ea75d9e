/*
 * Turns a time-flow request into one calendar record in tempdb.testdata. insertCalendar reads the
 * "request" object from Info, copies its ids, type, start and end times and nested data into a new
 * object, and saves it through SQLService. RetPackage then receives the record id with returncode
 * 1, the save result when the save fails, or returncode -3 with the stack text when an exception
 * is thrown.
 */
package com.dordenia.pips.client.service;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

public class TestTimeflowService extends ServiceListenerBase {

    public TestTimeflowService() {
        super("TimeflowService", "时间流服务");
    }

    public void insertCalendar(JSONObject RetPackage, JSONObject Info) {

        try {
            JSONObject requestdata = (JSONObject) Info.get("request");

            JSONObject calendar = new JSONObject();
            String appid = requestdata.optString("appid");
            String tpid = requestdata.optString("tpid");
            String isid = requestdata.optString("isid");
            String uid = requestdata.optString("uid");
            String otype = requestdata.optString("otype");
            String type = requestdata.optString("type");

            // opt keeps the times in whatever JSON type the request used, number or string, and
            // gives null when the key is absent.
            Object stime = requestdata.opt("stime");
            Object etime = requestdata.opt("etime");
            JSONObject data = requestdata.optJSONObject("data");
            // With no appid a new ObjectId string becomes the key and is returned as the result.
            if (appid.length() == 0) {
                appid = (new ObjectId()).toStringMongod();

            }
            calendar.put("id", appid);
            // A delete request saves a record holding only the id.
            if (!otype.equalsIgnoreCase("delete")) {
                calendar.put("tpid", tpid);
                calendar.put("uid", uid);
                calendar.put("isid", isid);
                calendar.put("type", type);
                // Only times that were actually sent are stored, so an absent time produces no
                // key.
                if (stime != null) {
                    calendar.put("stime", stime);
                }
                if (etime != null) {
                    calendar.put("etime", etime);
                }

                // Stored as optJSONObject returned it, which is null when the request has no
                // "data" object.
                calendar.put("data", data);
            }


            SQLService sqlservice = SQLService.getDao();
            JSONObject ret = sqlservice.save("tempdb.testdata", calendar);
            // On a failed save, the save result is added to RetPackage with append and no result
            // field is set.
            if (ret.optInt("returncode") != 1) {
                RetPackage.append(ret);
                return;
            }
            RetPackage.put("result", appid);
            RetPackage.put("returncode", 1);
            return;
        } catch (Exception e) {
            // If writing the error into RetPackage throws, the error is only logged and RetPackage
            // may hold just some of the fields.
            try {
                RetPackage.put("returncode", -3);

                RetPackage.put("returnmsg", OriLog.logStack(e));
                return;
            } catch (JSONException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }


}
