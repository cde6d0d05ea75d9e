/*
 * Manages user records through DbAccess and tracks a single logged-in user in the shared
 * instance's dordeniaUser field. userLogin validates the name, checks status and password, saves
 * the login time and only then stores the user; userLogout clears the field, and userRegister
 * inserts a new user and logs it in. Replies use the same JSONObject form as SysParamManager:
 * returncode 1 on success, -3 with returnmsg on failure, data under result. updatePipsUserInfo
 * encrypts the new password with the data key held by the current UserWorkArea before saving.
 */
package com.dordenia.framework.service.manage.business;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.db.DbAccess;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;

public class UserManager {
	// 单值模式模式
	private static UserManager inst = null;

	public static UserManager getInstance() {
		if (null == inst)
			inst = new UserManager();
		return inst;
	}

	private DbAccess db = new DbAccess();

	// 用登录用户信息
	private DordeniaUser dordeniaUser;

	// 用户登录(登录唯一标识用户名)
	public JSONObject userLogin(String lname, String pwd) throws Exception {
		OriLog.getLogger(getClass()).debug("userLogin==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		if(lname==null){
			result.put("returncode", -3);
			result.put("returnmsg", "用户登录名不能为空！");
			return result;
		}		
		if(pwd==null){
			result.put("returncode", -3);
			result.put("returnmsg", "用户登录密码不能为空！");
			return result;
		}				
		// Any current user is logged out first, so a failed login that follows leaves no one
		// logged in.
		if (dordeniaUser != null) {
			String currentLname=dordeniaUser.getLname();
			userLogout(currentLname);
		}
		String condition = "lname='" + lname.replace("'", "''") + "'";
		List<DordeniaUser> list = db.queryUsers(condition);
		if (list == null || list.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", lname + "用户不存在！");
			return result;
		}
		// Only the first matching row is used.
		DordeniaUser user = list.get(0);
		String status = user.getStatus();
		// Status must be non-null here; the invalid and locked states are refused before the
		// password is checked.
		if (status.equals("无效")) {
			result.put("returncode", -3);
			result.put("returnmsg", lname + "用户状态为无效！");
			return result;
		}
		if (status.equals("锁定")) {
			result.put("returncode", -3);
			result.put("returnmsg", lname + "用户状态为锁定！");
			return result;
		}
		boolean pwdMatches = db.checkPwd(user.getId(), user.getUname(), pwd);
		if(!pwdMatches) {
			result.put("returncode", -3);
			result.put("returnmsg", "用户密码错误！");
			return result;
		}
		// 更新上次登录时间（保存时密码重新加密，查询出的用户不带密码）
		user.setPwd(pwd);
		// dordeniaUser is assigned only after the save returns an id, so a failed save also ends
		// with no one logged in.
		user.setLocaltime(new Date());
		String uid = db.addOrUpdateUser(user);
		if (uid != null && !uid.isEmpty()) {
			result.put("result", uid);
			dordeniaUser = user;
		} else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新用户登录时间失败！");
			return result;
		}
		return result;
	}

	// 用户退出
	public JSONObject userLogout(String lname) throws Exception {
		OriLog.getLogger(getClass()).debug("userLogout==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		if(lname==null){
			result.put("returncode", -3);
			result.put("returnmsg", "用户登录名不能为空！");
			return result;
		}		
		// The name is only null-checked; whoever is logged in is cleared, whether or not their
		// name matches lname.
		if (dordeniaUser==null) {
			result.put("returncode", -3);
			result.put("returnmsg", "用户尚未登录！");
		} else {
			result.put("result", dordeniaUser.getId());
			dordeniaUser = null;
		}
		return result;
	}

	public DordeniaUser getDordeniaUser() {
		return dordeniaUser;
	}

	public void setDordeniaUser(DordeniaUser dordeniaUser) {
		this.dordeniaUser = dordeniaUser;
	}

	// 更新用户信息
	public JSONObject updateUserInfo(DordeniaUser user) throws Exception {
		OriLog.getLogger(getClass()).debug("userRegister==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String uid=user.getId();
		if(uid==null || uid.isEmpty()){
			result.put("returncode", -3);
			result.put("returnmsg", "用户标识不能为空！");
			return result;
		}		
		String lname=user.getLname();
		if(lname==null || lname.isEmpty()){
			result.put("returncode", -3);
			result.put("returnmsg", "用户登录名不能为空！");
			return result;
		}
		String uname=user.getUname();
		// uname and pwd are only checked for emptiness, so both must be non-null.
		if(uname.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户名不能为空！");
			return result;
		}
		String pwd=user.getPwd();
		if(pwd.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户密码不能为空！");
			return result;
		}
		// The user must already exist by id, so an unknown id is refused before addOrUpdateUser is
		// called.
		String condition = "id='" + uid.replace("'", "''") + "'";
		List<DordeniaUser> list = db.queryUsers(condition);
		if (list==null || list.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", lname + " 用户不存在！");
			return result;
		}
		uid = db.addOrUpdateUser(user);
		if (uid != null && !uid.isEmpty()) {
			result.put("result", uid);
		} else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新用户信息失败！");
		}
		return result;
	}
	
	// 用户注册
	public JSONObject userRegister(DordeniaUser user) throws Exception {
		OriLog.getLogger(getClass()).debug("userRegister==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String lname=user.getLname();
		if(lname.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户登录名不能为空！");
			return result;
		}
		String pwd=user.getPwd();
		if(pwd.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户密码不能为空！");
			return result;
		}
		
		String condition = "lname='" + lname.replace("'", "''") + "'";
		List<DordeniaUser> list = db.queryUsers(condition);
		if (list.size() > 0) {
			result.put("returncode", -3);
			result.put("returnmsg", lname + " 用户已存在！");
			return result;
		}
		// A new user gets the normal status, the registration time and a fixed role id before
		// being saved.
		user.setStatus("正常");
		user.setRegtime(new Date());
		user.setRoleid("001");
		String uid = db.addOrUpdateUser(user);
		if (uid != null && !uid.isEmpty()) {
			user.setId(uid);
			result.put("result", uid);
			// Logs the new user in with the same plain credentials; the login reply is ignored, so
			// registration still reports success if that login fails.
			userLogin(user.getLname(), user.getPwd());
		} else {
			result.put("returncode", -3);
			result.put("returnmsg", "注册用户失败！");
			return result;
		}
		return result;
	}
	
	// 查询用户信息
	public JSONObject lookUserInfos(String condition) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		List<DordeniaUser> list = db.queryUsers(condition);
		// An empty result is a failure here, unlike lookSysParams, which returns an empty list
		// with code 1.
		if (list.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", "查询用户不存在！");
			return result;
		}
		result.put("result", list);
		return result;
	}

	//用户是否加入用户体验计划
	public JSONObject isJoinUserExpeProgram() throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		// An empty condition is passed and only the first returned user's flag is read.
		List<DordeniaUser> list = db.queryUsers("");
		if (list.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", "查询用户不存在！");
			return result;
		}
		result.put("result", list.get(0).getJoinUserExpeProgram());
		return result;
	}
	
	//获取用户真实密码
	public JSONObject getRealPwd(String uid) throws Exception {
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String pwd=db.getRealPwd(uid);
		// The returned password must be non-null; an empty one is reported as a failure.
		if (pwd.isEmpty()) {
			result.put("returncode", -3);
			result.put("returnmsg", "查询密码为空！");
		} else {
			result.put("result", pwd);
		}
		return result;
	}
	
	//更新用户信息
	public JSONObject updatePipsUserInfo(PipsUser user) throws Exception {
		OriLog.getLogger(getClass()).debug("updatePipsUserInfo==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		String uid=user.getUid();
		if(uid==null || uid.isEmpty()){
			result.put("returncode", -3);
			result.put("returnmsg", "用户标识不能为空！");
			return result;
		}		
		String uname=user.getUsername();
		if(uname.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户名不能为空！");
			return result;
		}
		String pwd=user.getPassword();
		if(pwd.length()==0){
			result.put("returncode", -3);
			result.put("returnmsg", "用户密码不能为空！");
			return result;
		}
		// 用当前登录用户的数据密钥加密密码，登录时用密码解出同一个数据密钥
		String datakey=UserWorkArea.getUserWorkArea().getDataKey();
		if(datakey==null){
			result.put("returncode", -3);
			result.put("returnmsg", "用户未登录，无法修改密码！");
			return result;
		}
		// The encrypted text replaces the password on the caller's PipsUser object before it is
		// saved.
		String newpwd=SecurityUtils.encryptBase64(datakey, pwd);
		user.setPassword(newpwd);
		uid = db.addOrUpdatePipsUser(user);
		if (uid != null && !uid.isEmpty()) {
			result.put("result", uid);
		} else {
			result.put("returncode", -3);
			result.put("returnmsg", "更新用户信息失败！");
			return result;
		}
		return result;
	}
}
