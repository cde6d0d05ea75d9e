/*
 * Reads and writes three tables of the dordenia_explorer database (thumb_image, node_updatedtime
 * and node_usage) through one shared SQLService, turning entity objects into JSONObject rows and
 * back. Saves pass a JSONObject of column values to sqlservice.save. Deletes and queries build SQL
 * text, add an optional where clause and run it with sqlservice.execute. Each call treats a
 * returncode of 1 as success and reads rows from the nested result array. Exceptions are caught
 * inside each method, so callers get null, false or an empty or partly filled collection instead
 * of an exception.
 */
package com.dordenia.app.explorer.db;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * 具体的DB操作实现, 查询等基本操作
 */
public class DbAccess {

    /**
     * One logger for all instances; some catch blocks use java.util.logging at SEVERE level
     * instead.
     */
    protected static Logger log = OriLog.getLogger(DbAccess.class);

    /**
     * A single static DAO serves every DbAccess instance, so every method here goes through the
     * same service object.
     */
    protected static SQLService sqlservice = SQLService.getDao();

    /**
     * Sends id, isid and the image bytes as one row and returns the id that save reports back. On
     * a non-1 returncode or any exception it returns null, so a null result means the row may not
     * have been written.
     */
    public String addOrUpdateThumbImage(ThumbImage image) {
        String uid = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", image.getId());
            obj.put("isid", image.getIsid());
            obj.put("image", image.getThumbImage());
            log.debug("===========>\n" + obj.toString());

            String db = "dordenia_explorer";
            String col = "thumb_image";
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            // A returncode of 1 is the only value the methods in this class accept as success.
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                uid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return uid;
    }

    /**
     * The condition is raw SQL text placed after "where". For example, "isid='x'" gives "delete
     * from dordenia_explorer.thumb_image where isid='x'". A null or empty condition deletes every
     * row in the table.
     */
    public boolean deleteThumbImage(String condition) {
        try {
            String db = "dordenia_explorer";
            String col = "thumb_image";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("delete from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                return true;
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DbAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * The condition rule is the same as for deleteThumbImage, and an empty condition selects the
     * whole table. If a row fails to convert, the exception ends the loop, and the list returns
     * only the rows converted before it.
     */
    public List<ThumbImage> queryThumbImages(String condition) {
        List<ThumbImage> list = new ArrayList<>();
        try {
            String db = "dordenia_explorer";
            String col = "thumb_image";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {

                // The rows are one level down: the first element of the outer result array holds
                // its own result array of row objects.
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        ThumbImage user = new ThumbImage();
                        user.setId(data.getString("id"));
                        user.setIsid(data.getString("isid"));
                        // The image column must come back from the service as a byte[], or this
                        // cast throws.
                        user.setThumbImage((byte[]) data.get("image"));
                        list.add(user);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return list;
    }

    /**
     * Synchronized so that the delete-then-save pair below cannot interleave with another
     * node_updatedtime write on the same instance. A null, empty or "root" path returns false
     * without touching the table.
     */
    public synchronized boolean updateNodeUpdatedTime(String path, Date updatedtime) {
        try {

            if (path == null || path.isEmpty() || path.equals("root")) {
                return false;
            }

            JSONObject obj = new JSONObject();
            obj.put("path", path);
            obj.put("updatedtime", updatedtime);
            log.debug("===========>\n" + obj.toString());

            String db = "dordenia_explorer";
            String col = "node_updatedtime";

            // Removes any existing rows for this path before saving the new time. Single quotes
            // are doubled, so a path a'b becomes the literal 'a''b'. The delete's returncode is
            // not checked, so the save still runs if the delete fails.
            sqlservice.execute("delete from " + db + "." + col + " where path = '" + path.replace("'", "''") + "'");
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                return true;
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DbAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * 将已有记录的文件路径从 oldpath 改为 newpath（更新时间不变）
     */
    public synchronized boolean updateNodeUpdatedTimePath(String oldpath, String newpath) {
        try {
            // Both paths must be non-null, non-empty and not "root", or the method returns false
            // without a query.
            if (oldpath == null || oldpath.isEmpty() || oldpath.equals("root")) {
                return false;
            }
            if (newpath == null || newpath.isEmpty() || newpath.equals("root")) {
                return false;
            }

            JSONObject obj = null;
            String db = "dordenia_explorer";
            String col = "node_updatedtime";
            // The quote doubling matches updateNodeUpdatedTime, so a path stored there can be
            // found here.
            String condition = " where path='" + oldpath.replace("'", "''") + "'";
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            // If the select does not return a returncode of 1, obj stays null and the check below
            // returns false.
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    // Only the first matching row is used. Its other columns, including
                    // updatedtime, are carried into the save unchanged, and only path is replaced.
                    obj = dataArray.getJSONObject(0);
                } else {
                    return false;
                }
            }
            if (obj == null) {
                return false;
            }

            obj.put("path", newpath);
            JSONObject retSave = sqlservice.save(db + "." + col, obj);
            if (retSave.getInt("returncode") == 1) {
                return true;
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DbAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * The pathes text is inserted as it is inside "in (...)", so the caller must pass already
     * quoted, comma-separated values. For example, "'a','b'" gives "where path in ('a','b')". A
     * null or empty argument reads every row.
     */
    public HashMap<String, Date> getNodeUpdatedTime(String pathes) {
        HashMap<String, Date> map = new HashMap<>();
        try {

            String db = "dordenia_explorer";
            String col = "node_updatedtime";
            String condition = "";
            if (pathes != null && pathes.length() > 0) {
                condition = " where path in (" + pathes + ")";
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        // If two rows share a path, the later row overwrites the earlier one in
                        // the map. Both casts need the service to return a String and a Date.
                        map.put((String) obj.get("path"), (Date) obj.get("updatedtime"));
                    }
                }
            }
            return map;

        } catch (Exception ex) {
        }
        return map;
    }

    /**
     * Builds the node_usage row from all six record fields and returns the id reported by save. It
     * returns null on a non-1 returncode or an exception, in the same way as
     * addOrUpdateThumbImage.
     */
    public String addOrUpdatePathUsageRecord(PathUsageRecord record) {
        String recordId = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", record.getId());
            obj.put("path", record.getPath());

            obj.put("lastusetime", record.getLastUseTime());
            obj.put("firstusetime", record.getFirstUseTime());
            obj.put("usagecount", record.getUsageCount());
            obj.put("pathtype", record.getPathType());

            log.debug("===========>\n" + obj.toString());

            String db = "dordenia_explorer";
            String col = "node_usage";
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                recordId = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return recordId;
    }

    /**
     * A null or empty condition deletes every usage record. A non-empty one is placed after
     * "where" as raw SQL.
     */
    public boolean deletePathUsageRecord(String condition) {
        try {
            String db = "dordenia_explorer";
            String col = "node_usage";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("delete from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                return true;
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DbAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Each row becomes a PathUsageRecord, and usagecount is read as an int. As in
     * queryThumbImages, a row that fails to convert ends the loop, and the list holds only the
     * records read before it.
     */
    public List<PathUsageRecord> queryPathUsageRecord(String condition) {
        List<PathUsageRecord> list = new ArrayList<>();
        try {
            String db = "dordenia_explorer";
            String col = "node_usage";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {

                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);

                        PathUsageRecord record = new PathUsageRecord();
                        record.setId(data.getString("id"));
                        record.setPath(data.getString("path"));
                        record.setFirstUseTime((Date) data.get("firstusetime"));
                        record.setLastUseTime((Date) data.get("lastusetime"));
                        record.setUsageCount(data.getInt("usagecount"));
                        record.setPathType(data.getString("pathtype"));
                        list.add(record);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return list;
    }
}
