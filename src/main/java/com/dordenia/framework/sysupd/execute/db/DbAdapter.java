/*
 * Reads and writes the update history kept in the dordenia_sys.updexecute collection through the
 * shared static SQLService. Each call sends SQL text or a save request and treats returncode 1 as
 * success, with rows found under result[0].result. queryLocalEntities loads rows,
 * getNewLocalEntity picks the row with the greatest datestr, and addLocalEntity appends one row.
 * UpdExecute calls them in that order.
 */
package com.dordenia.framework.sysupd.execute.db;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.sysupd.execute.data.LocalEntity;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAdapter {
  protected static Logger log = OriLog.getLogger(DbAdapter.class);
  protected static SQLService sqlservice = SQLService.getDao(); 
  
  /**
   * An empty or null condition reads the whole collection. Otherwise it is appended as raw SQL
   * after "where". A failed query is logged and yields null, so it is not taken for an empty
   * history.
   */
  public List<LocalEntity> queryLocalEntities(String condition){
    List<LocalEntity> list = new ArrayList<LocalEntity>();
    try {
      String db = UpdExecuteConstants.DATABASE;
      String col = UpdExecuteConstants.DB_COLLECTION;
      if(condition == null || condition.length() <= 0) {
        condition = "";
      } else {
        // For example, "code='x'" becomes " where code='x'" and is joined to the SQL text as
        // given.
        condition = " where " + condition;
      }
      JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
      if (ret.getInt("returncode") == 1) {
        JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
        if (dataArray!=null && dataArray.length() >0){
          for (int i = 0; i <dataArray.length() ; i++) {
            JSONObject data=dataArray.getJSONObject(i);
            LocalEntity entity = new LocalEntity();
            entity.setId(data.optString("id"));
            entity.setCode(data.optString("code"));
            entity.setDateStr(data.optString("datestr"));
            // An exetime that is not a Date makes this cast throw, and the whole query then
            // returns null.
            entity.setExetime((Date) data.opt("exetime"));
            entity.setType(data.optString("type"));
            list.add(entity);
          }
        }
      } else {
        return null;
      }
    } catch(Exception ex) {
      log.error(ex);
      return null;
    }
    return list;
  }
  
  /**
   * Returns the history row with the greatest datestr, found by sorting descending and taking the
   * first row. With no rows, a non-1 returncode or any error, it returns a blank entity with unset
   * fields rather than null.
   */
  public LocalEntity getNewLocalEntity() {
    LocalEntity entity = new LocalEntity();
    try {
      String db = UpdExecuteConstants.DATABASE;
      String col = UpdExecuteConstants.DB_COLLECTION;
      JSONObject ret = sqlservice.execute("select * from " + db + "." + col + " order by datestr desc");
      if (ret.getInt("returncode") == 1) {
        JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
        if (dataArray!=null && dataArray.length() >0){
          JSONObject data=dataArray.getJSONObject(0);
          entity.setId(data.optString("id"));
          entity.setCode(data.optString("code"));
          entity.setDateStr(data.optString("datestr"));
          entity.setExetime((Date) data.opt("exetime"));
          entity.setType(data.optString("type"));
        }
      }
    } catch(Exception ex) {
      log.error(ex);
    }
    return entity;
  }
  
  /**
   * Saves code, datestr, type and exetime as one new row and returns the id reported in result[0].
   * On a non-1 returncode or an exception it logs and returns null.
   */
  public String addLocalEntity(LocalEntity localEntity) {
    String id = null;
    try {
      JSONObject obj = new JSONObject();
      obj.put("code", localEntity.getCode());
      obj.put("datestr", localEntity.getDateStr());
      obj.put("type", localEntity.getType());
      obj.put("exetime", localEntity.getExetime());

      String db = UpdExecuteConstants.DATABASE;
      String col = UpdExecuteConstants.DB_COLLECTION;
      JSONObject ret = sqlservice.save(db+"."+col, obj);
      if (ret.getInt("returncode") == 1) {
        JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
        id = ret1.getString("id");
      }
    } catch(Exception ex) {
      log.error(ex);
    }
    return id;
  }
}
