/*
 * Turns a channel request into one record in tempdb.testdata and reports the outcome in
 * RetPackage. sendISMessage reads the "request" object from Info, copies its ids and the fields of
 * its nested "data" object into a new message, and saves it through SQLService. On success
 * RetPackage gets the record id and returncode 1; on an exception it gets returncode -3 and the
 * logged stack text. A file named by "filename", if given, is deleted once the call ends, whatever
 * the outcome.
 */
package com.dordenia.pips.client.service;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

public class TestChannelService extends ServiceListenerBase {

    public TestChannelService() {
        super("ChannelService", "沟通服务");
    }


    public void sendISMessage(JSONObject RetPackage, JSONObject Info) {
        // Starts as an empty string, not null, so the finally block can test its length even when
        // an exception is thrown before the data field is read.
        String filename="";
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");

            JSONObject message = new JSONObject();
            String appid = requestdata.optString("appid");
            String tpid = requestdata.optString("tpid");
            String isid = requestdata.optString("isid");
            String uid = requestdata.optString("uid");
            String otype = requestdata.optString("otype");

            // If the request has no "data" object this is null, and the next line throws; the
            // catch then reports returncode -3.
            JSONObject data= requestdata.optJSONObject("data");
            String destpersonname = data.optString("destpersonname");
            String dcontent = data.optString("dcontent");
            filename = data.optString("filename");
            String localtitle = data.optString("localtitle");
            String version = data.optString("version");
            String serialno = data.optString("serialno");
            // The serial number is added before the version, so "Report", serial "7" and version
            // "2" give "Report(7)_2".
            if (serialno.length() > 0) {
                localtitle = localtitle + "(" + serialno + ")";
            }
            if (version.length() > 0) {
                localtitle = localtitle + "_" + version;
            }
            // With no appid a new ObjectId string becomes the key, and that generated value is
            // what gets returned as the result.
            if (appid.length() == 0) {
                appid = (new ObjectId()).toStringMongod();

            }
            message.put("id", appid);
            // A delete request saves a record holding only the id.
            if (!otype.equalsIgnoreCase("delete")) {
                message.put("tpid", tpid);
                message.put("isid", isid);
                message.put("destpersonname", destpersonname);
                message.put("localtitle", localtitle);
                message.put("uid", uid);
                if (dcontent.length() > 0) {
                    message.put("dcontent", dcontent);
                }
                if (filename.length() > 0) {
                    message.put("filename", filename);
                }
            }


            SQLService sqlservice = SQLService.getDao();
            JSONObject ret = sqlservice.save("tempdb.testdata", message);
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
            try {
                RetPackage.put("returncode", -3);

                RetPackage.put("returnmsg", OriLog.logStack(e));
                return;
            } catch (JSONException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        } finally {
            // Runs on success too, so the file is removed after only its name has been saved.
            if (filename.length() > 0) {
                //删除临时文件
                File f = new File(filename);
                f.delete();
            }
        }
    }


}
