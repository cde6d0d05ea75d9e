package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores, lists and deletes thumbnail images through DbAccess and reports each outcome as a
 * JSONObject with a "returncode", plus "result" on success or "returnmsg" on a rejected create.
 * Create and update share one path that checks the snippet id and image bytes before calling
 * addOrUpdateThumbImage, and it gives code -3 for a missing value or a failed save. The single
 * instance is created on the first getInstance call.
 */
public class ExplorerThumbImageManager {
    private static ExplorerThumbImageManager inst;
    /**
     * One DbAccess is created with the instance and used by every method.
     */
    private DbAccess db=new DbAccess();
    public static ExplorerThumbImageManager getInstance(){
        if(inst == null ){
            inst = new ExplorerThumbImageManager();
        }
        return inst;
    }
    private ExplorerThumbImageManager(){
    }
    public JSONObject createThumbImage(ThumbImage image){
        OriLog.getLogger(getClass()).debug("createThumbImage==========>");
        JSONObject result=new JSONObject();
        try{
            // Code 1 is written first and only overwritten on a rejection, so a JSONException
            // after this point still returns code 1.
            result.put("returncode",1);
            //check input
            if(image.getIsid()==null||image.getIsid().isEmpty()){
                result.put("returncode",-3);
                result.put("returnmsg","信息片段id不能为空！");
                return result;
            }
            if(image.getThumbImage() == null || image.getThumbImage().length <=0){
                result.put("returncode",-3);
                result.put("returnmsg","缩略图不能为空！");
                return result;
            }
            String id=db.addOrUpdateThumbImage(image);
            // A null or empty id from the save is treated as a failure with code -3.
            if(id==null||id.isEmpty()){
                result.put("returncode",-3);
                result.put("returnmsg","保存缩略图失败！");
                return result;
            }
            result.put("result", id);
        }catch(JSONException ex){
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE,null,ex);
        }
        return result;
    }
    public JSONObject updateThumbImage(ThumbImage image){
        OriLog.getLogger(getClass()).debug("updateThumbImage==========>");
        // Update runs exactly the create path, including its checks and the add-or-update call.
        return this.createThumbImage(image);
    }
    
    public JSONObject deleteThumbImage(String condition){
        JSONObject result=new JSONObject();
        try{
            
            result.put("returncode",1);
            boolean flag=db.deleteThumbImage(condition);
            // The code stays 1 even when the delete reports false, so callers must read "result".
            result.put("result", flag);
        }catch(JSONException ex){
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE,null,ex);
        }
        return result;
    }
    
    public JSONObject queryThumbImage(String condition){
        JSONObject result=new JSONObject();
        try{
            result.put("returncode",1);
            // The entity list is put into the result as it is.
            List<ThumbImage> thumbImages=db.queryThumbImages(condition);
            result.put("result", thumbImages);
        }catch(JSONException ex){
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE,null,ex);
        }
        return result;
    }
    
}
