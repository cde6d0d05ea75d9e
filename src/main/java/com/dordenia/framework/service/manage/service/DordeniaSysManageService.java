/*
 * Exposes user-account and system-parameter operations as service handlers that each take a reply
 * package and a request envelope. Every handler reads its arguments from the "request" object
 * inside Info. It forwards them to the UserManager or SysParamManager singleton and passes the
 * manager's JSON response to RetPackage.append. No handler throws to its caller: any exception
 * becomes returncode -3 with the logStack text of the exception in returnmsg, so callers must
 * check returncode rather than catch. The handlers keep no state between calls; all state sits
 * behind the two managers.
 */
package com.dordenia.framework.service.manage.service;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.service.manage.business.SysParamManager;
import com.dordenia.framework.service.manage.business.UserManager;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.data.SystemParam;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * Every handler has the same (RetPackage, Info) signature and writes its outcome into RetPackage
 * instead of returning it. SysParamServiceProcessor relies on this by reading RetPackage after
 * each call returns.
 */
public class DordeniaSysManageService extends ServiceListenerBase{
    
    /**
     * Passes the service name, kept equal to the simple class name, and a display label to
     * ServiceListenerBase.
     */
    public DordeniaSysManageService(){
        super("DordeniaSysManageService", "Cydow系统管理服务");
    }
    
    /**
     * Logs a user in from the lname and pwd request fields. Both are read with optString, while
     * the lookup handlers below use getString, so the manager decides what an absent or empty name
     * or password means.
     */
    public void userLogin(JSONObject RetPackage, JSONObject Info){
        try {
            // If "request" is absent or not a JSONObject, this line or the next throws, and the
            // catch reports returncode -3; every handler below that reads the request behaves the
            // same way.
            JSONObject requestdata = (JSONObject)Info.get("request");
            String lname = requestdata.optString("lname");
            String pwd = requestdata.optString("pwd");
            
            JSONObject responsedata = UserManager.getInstance().userLogin(lname, pwd);
            
            // Reached only when the manager call has returned normally; if anything earlier threw,
            // RetPackage receives only the error fields set in the catch.
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                // -3 is the one code every handler uses for any caught exception, so the code
                // alone does not tell a malformed request from a manager failure; only returnmsg
                // carries the detail.
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                // If writing the error fields itself fails, the failure is only logged, and
                // RetPackage may be left with no returncode at all.
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * Only the login name is read from the request, so the manager alone decides which session
     * lname ends.
     */
    public void userLogout(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            String lname = requestdata.optString("lname");
            
            JSONObject responsedata = UserManager.getInstance().userLogout(lname);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void userRegister(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            // The "user" entry must already be a DordeniaUser object, not nested JSON, or this
            // cast throws and the handler reports -3. SysParamServiceProcessor puts objects
            // straight into the request in the same way.
            DordeniaUser user = (DordeniaUser)requestdata.get("user");
            
            JSONObject responsedata = UserManager.getInstance().userRegister(user);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * Same request contract as userRegister: the DordeniaUser object from the request goes
     * unchanged to the manager, which decides which fields are updated.
     */
    public void updateUserInfo(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            DordeniaUser user = (DordeniaUser)requestdata.get("user");
            
            JSONObject responsedata = UserManager.getInstance().updateUserInfo(user);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void lookUserInfos(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            // The condition string is passed through unchanged; its format is defined by
            // UserManager.lookUserInfos, not here.
            String condition = requestdata.getString("condition");
            
            JSONObject responsedata = UserManager.getInstance().lookUserInfos(condition);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * The manager call takes no request fields, so the answer depends only on UserManager state.
     */
    public void isJoinUserExpeProgram(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            
            JSONObject responsedata = UserManager.getInstance().isJoinUserExpeProgram();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * Forwards the uid from the request to UserManager.getRealPwd and appends its response as
     * given.
     */
    public void getRealPwd(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            String uid = requestdata.getString("uid");
            
            JSONObject responsedata = UserManager.getInstance().getRealPwd(uid);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void addSysParam(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            // The "sysParam" entry must be a SystemParam instance.
            // SysParamServiceProcessor.addSysParam builds exactly such a request and then returns
            // the result field of RetPackage as a string.
            SystemParam param = (SystemParam)requestdata.get("sysParam");
            
            JSONObject responsedata = SysParamManager.getInstance().addSysParam(param);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void delSysParam(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            // Deletion takes a condition string rather than a SystemParam object; which entries
            // match is decided by SysParamManager.delSysParam.
            String condition = requestdata.getString("condition");
            
            JSONObject responsedata = SysParamManager.getInstance().delSysParam(condition);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void updateSysParam(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            SystemParam param = (SystemParam)requestdata.get("sysParam");
            
            JSONObject responsedata = SysParamManager.getInstance().updateSysParam(param);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * SysParamServiceProcessor.lookSysParams treats returncode 1 as success and casts each element
     * of the result array to SystemParam. The manager's response appended here must keep that
     * shape.
     */
    public void lookSysParams(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            String condition = requestdata.getString("condition");
            
            JSONObject responsedata = SysParamManager.getInstance().lookSysParams(condition);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * Info is not read at all; the call goes straight to SysParamManager, and the outcome depends
     * only on its state.
     */
    public void updateChannelOldData(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject responsedata = SysParamManager.getInstance().updateChannelOldData();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * This getter and the three below take no input, and each answer comes only from
     * SysParamManager.
     */
    public void getSupportEmail(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject responsedata = SysParamManager.getInstance().getSupportEmail();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void getDownLoadUrl(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject responsedata = SysParamManager.getInstance().getDownLoadUrl();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void getFileDownLoadUrl(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject responsedata = SysParamManager.getInstance().getFileDownLoadUrl();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void getProductName(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject responsedata = SysParamManager.getInstance().getProductName();
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
    
    public void updatePipsUserInfo(JSONObject RetPackage, JSONObject Info){
        try {
            JSONObject requestdata = (JSONObject)Info.get("request");
            // Like updateUserInfo, but the "user" entry must be a PipsUser. The same request
            // therefore cannot serve both handlers, since updateUserInfo casts to DordeniaUser.
            PipsUser user = (PipsUser)requestdata.get("user");
            
            JSONObject responsedata = UserManager.getInstance().updatePipsUserInfo(user);
            
            RetPackage.append(responsedata);
        }catch(Exception e){
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
}
