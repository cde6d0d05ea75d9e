/*
 * Maps Message objects to JSON records in the "dordenia_sys.message" collection through
 * SQLService, with save, delete and query operations. Queries are built by string concatenation
 * from caller-supplied fragments. A query result is converted back field by field, so toJSONObject
 * and toMessage must keep the same keys. Failures are logged and turned into null, false or an
 * empty list instead of being thrown.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class MessageDbAdapter {
    private String DBNAME = "dordenia_sys";
    private String COLLECTION = "message";
    private String DBNAME_COLLECTION = DBNAME + "." + COLLECTION;

    private SQLService sqlservice = SQLService.getDao();

    protected static Logger log = OriLog.getLogger(MessageDbAdapter.class);

    public String addOrUpdateMessage(Message msg) {
        String msgid = null;
        try {
            JSONObject obj = this.toJSONObject(msg);
            // Success is returncode 1; the saved record's id is read from the first element of the
            // result array, otherwise null is returned.
            JSONObject ret = this.sqlservice.save(DBNAME_COLLECTION, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                msgid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return msgid;
    }

    /**
     * The content field is stored as its toString form, and both policies become nested objects.
     * The notify area's x, y, width and height come from Rectangle's double getters.
     */
    private JSONObject toJSONObject(Message message) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", message.getId());
        obj.put("source", message.getSource());
        obj.put("type", message.getType());
        obj.put("title", message.getTitle());
        obj.put("command", message.getCommand());
        obj.put("content", message.getContent().toString());
        obj.put("destination", message.getDestination());
        obj.put("createtime", message.getCreatetime());
        obj.put("notifytime", message.getNotifytime());
        obj.put("notified", message.isNotified());
        obj.put("checked", message.isChecked());
        JSONObject broadPolicy = new JSONObject();
        broadPolicy.put("type", message.getBroadcastPolicy().getType());
        broadPolicy.put("delay", message.getBroadcastPolicy().getDelay());
        broadPolicy.put("cycle", message.getBroadcastPolicy().getCycle());
        obj.put("broadcastpolicy", broadPolicy);
        JSONObject notifyPolicy = new JSONObject();
        notifyPolicy.put("type", message.getNotifyUserPolicy().getType());
        notifyPolicy.put("x", message.getNotifyUserPolicy().getArea().getX());
        notifyPolicy.put("y", message.getNotifyUserPolicy().getArea().getY());
        notifyPolicy.put("width", message.getNotifyUserPolicy().getArea().getWidth());
        notifyPolicy.put("height", message.getNotifyUserPolicy().getArea().getHeight());
        obj.put("notifyuserpolicy", notifyPolicy);
        return obj;
    }

    /**
     * Missing fields fall back to the opt defaults: "" for strings, 0 for ints, false for
     * booleans. Times are cast straight to Date, so the store must hand back Date objects.
     */
    private Message toMessage(JSONObject obj) {
        Message message = new Message();
        message.setId(obj.optString("id"));
        message.setSource(obj.optString("source"));
        message.setType(obj.optInt("type"));
        message.setTitle(obj.optString("title"));
        message.setCommand(obj.optString("command"));
        message.setContent(obj.optString("content"));
        message.setDestination(obj.optString("destination"));
        message.setCreatetime((Date) obj.opt("createtime"));
        message.setNotifytime((Date) obj.opt("notifytime"));
        message.setNotified(obj.optBoolean("notified"));
        message.setChecked(obj.optBoolean("checked"));
        JSONObject broadPolicy = obj.optJSONObject("broadcastpolicy");
        message.getBroadcastPolicy().setType(broadPolicy.optInt("type"));
        message.getBroadcastPolicy().setDelay(broadPolicy.optInt("delay"));
        message.getBroadcastPolicy().setCycle(broadPolicy.optString("cycle"));
        JSONObject notifyPolicy = obj.optJSONObject("notifyuserpolicy");
        message.getNotifyUserPolicy().setType(notifyPolicy.optInt("type"));
        // Area values written as doubles such as 10.0 are read back with optInt as 10.
        message.getNotifyUserPolicy().setArea(new Rectangle(notifyPolicy.optInt("x"),
                notifyPolicy.optInt("y"), notifyPolicy.optInt("width"), notifyPolicy.optInt("height")));
        return message;
    }

    public boolean deleteMessage(String msgId) {
        try {
            if (msgId == null || msgId.isEmpty()) {
                this.log.error("message id is null");
                return false;
            }
            // msgId is placed inside the IN list verbatim, so a comma-separated string deletes
            // several rows: "1,2" runs "delete from dordenia_sys.message where id in (1,2)".
            JSONObject ret = this.sqlservice.execute("delete from " + DBNAME_COLLECTION + " where id in (" + msgId
                    + ")");
            if (ret.getInt("returncode") != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    public List<Message> queryMessage(String condition) {
        List<Message> list = new ArrayList<Message>();
        try {
            // The condition is a raw SQL fragment: "notified=false" gives "select * from
            // dordenia_sys.message where notified=false", and null or "" selects every row.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = this.sqlservice.execute("select * from " + DBNAME_COLLECTION + condition);
            if (ret.getInt("returncode") == 1) {
                // Rows sit one level down, in the "result" array of the first element of the outer
                // "result" array.
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i ++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        Message message = this.toMessage(data);
                        list.add(message);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return list;
    }
}
