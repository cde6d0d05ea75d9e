/*
 * Runs one background thread that re-derives semantic concept paths for info snippets flagged
 * issemantic=true, but only while the PIPS status is 2. run waits for that status, registers the
 * thread by name, calls process, unregisters it and then waits on the "semantic" queue. process
 * works in batches of flagged ids. For each snippet, processSingleInfoSnippet maps rule property
 * values to paths and queues structure parameters to create or reactivate. Each snippet is written
 * back with the flag cleared, and queued parameters are saved through updatePIPSStructureParam.
 */
package com.dordenia.pips.business.compile;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PIPSSemanticEngine implements Runnable {

	/**
	 * Both statics are set once, together, by the first getInstance call.
	 */
	private static PIPSSemanticEngine process = null;
	private static Thread thread = null;

	/**
	 * The first call creates and starts a minimum-priority named thread; later calls return the
	 * same instance without starting another.
	 */
	public static synchronized PIPSSemanticEngine getInstance() {
		if (process == null) {
			process = new PIPSSemanticEngine();
			thread = new Thread(process);
			thread.setName("SemanticProcessThread");
			thread.setPriority(Thread.MIN_PRIORITY);

			thread.start();
		}

		return process;
	}

	@Override
	public void run() {
		// Fetched once; the thread uses this queue object as its wait monitor between runs.
		Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue(
				"semantic");

		while (true) {
			try {
				// A timed wait rechecks the status every second, so the thread resumes even if
				// nobody notifies the lock.
				while (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
					synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock) {
						UserWorkArea.getUserWorkArea().pipsstatuslock
								.wait(1000L);
					}
				}

				JSONObject userinfo = UserWorkArea.getUserWorkArea()
						.getLoginUserInfo();
				String username = userinfo.optString("uname");

				long btime = System.currentTimeMillis();

				// When the thread name cannot be registered, it waits up to a second on the queue
				// and retries the whole loop.
				if (UserWorkArea.getUserWorkArea().insertThread(
						thread.getName())) {

					process(username);

					// 移除线程
					UserWorkArea.getUserWorkArea().removeThread(thread.getName());

					long ptime = System.currentTimeMillis() - btime;
					OriLog.getLogger(getClass()).error(
							"==========>process time = " + ptime + " ms!");

					UserWorkArea.getUserWorkArea().waitEngineProcess(queue);
				} else {
					synchronized (queue) {
						queue.wait(1000L);
					}
				}

			} catch (Exception ex) {
				OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			}
		}

	}

	private void process(String username) {
		try {
			JSONObject selecttp = UserWorkArea.getUserWorkArea()
					.getSelectTimeperiod();
			// Only a time period marked current is processed.
			if (selecttp == null || !selecttp.optBoolean("current"))
				return;

			String tpid = selecttp.optString("tpid");

			JSONObject cond = new JSONObject();

			JSONObject ret = PIPSStructManager.getInstance()
					.lookSemanticRules(cond);

			JSONArray rules = ret.optJSONArray("result");
			if (rules == null || rules.length() == 0) {
				OriLog.getLogger(getClass()).error(ret);
				return;
			}

			ret = PIPSStructManager.getInstance().lookPIPSStructureParams(cond);
			if (ret.optInt("returncode") != 1) {
				OriLog.getLogger(getClass()).error(ret);
				return;
			}

			JSONArray params = ret.optJSONArray("result");

			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(
					tpid);
			if (dbname == null)
				return;

			// Batches repeat while the status stays 2. The loop ends when the database returns no
			// more flagged ids, a parameter save fails, or an exception occurs.
			while (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
				// 从内存获取
				UserWorkArea.getUserWorkArea().getDatasFromQueue(
						"semantic");
				// 从数据库获取
				ArrayList isids = getDatasFromDB();
				if (isids.isEmpty())
					return;

				// 获取需要语义编译的信息
				cond = new JSONObject();
				cond.put("condition",
						"id" + " in ("
								+ Utils.changeListToString(isids) + ") and "
								+ "status" + "='"
								+ "normal" + "'");
				ret = InfosnippetAccessor.getInstance().lookISLists(cond);
				JSONArray gislists = ret.optJSONArray("result");
				if (gislists == null || gislists.length() == 0)
					continue;

				JSONArray percparams = new JSONArray();

				boolean isupd = false;
				// The status is checked before every snippet, so a status change stops the batch
				// partway through.
				for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2
						&& i < gislists.length(); i++) {
					JSONObject is = gislists.getJSONObject(i);

					String id = is.getString("id");

					JSONArray semantic = is
							.optJSONArray("semantic");
					if (semantic == null)
						semantic = new JSONArray();

					JSONArray newsemantic = processSingleInfoSnippet(
							percparams, rules, params, is, tpid, username);
					// 修改信息片段列表
					if (!newsemantic.getList().toString()
							.equals(semantic.getList().toString())) {
						JSONObject islistnew = new JSONObject();
						islistnew.put("id", id);
						islistnew.put(
								"issemantic",
								false);
						islistnew
								.put("semantic",
										newsemantic);

						sqlservice
								.save(dbname
										+ "."
										+ "islist",
										islistnew);

						// 修改信息片段
						JSONObject isnew = new JSONObject();
						isnew.put("id", id);

						JSONObject property = new JSONObject();
						property.put("semantic",
								newsemantic);
						isnew.put("property",
								property);

						sqlservice.save(dbname + "."
								+ "infosnippet", isnew);
					} else {
						// When nothing changed, only the flag is cleared so the snippet is not
						// picked up again.
						JSONObject islistnew = new JSONObject();
						islistnew.put("id", id);
						islistnew.put(
								"issemantic",
								false);

						sqlservice.save(dbname + "."
								+ "islist",
								islistnew);
					}

					is.put("issemantic", false);
					is.put("semantic",
							newsemantic);
					// 更新缓存信息
					boolean isupd1 = PIPSStrucAccessor.getInstance()
							.updatePercNodeISLists(tpid, is, true);
					if (isupd1)
						isupd = true;
				}

				// The node cache is rebuilt here only when no parameters were queued. With queued
				// parameters, a failed save ends process.
				if (percparams.length() > 0) {
					ret = PIPSStructManager.getInstance()
							.updatePIPSStructureParam(percparams);
					if (ret.optInt("returncode") != 1) {
						OriLog.getLogger(getClass()).error(ret.toString(4));
						return;
					}
				} else if (isupd)
					PIPSStrucAccessor.getInstance().cachePercNodes(tpid);
			}

		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}

	}

	/**
	 * 从数据库获取
	 * 
	 * @return
	 */
	private ArrayList getDatasFromDB() {

		// Any exception is swallowed and yields an empty list, which makes process return.
		ArrayList ids = new ArrayList();
		try {
			JSONObject cond = new JSONObject();
			cond.put("nPerPage", 100);
			cond.put("fieldlists", "id");
			cond.put(
					"condition",
					"issemantic" + "=true and "
							+ "status" + "='"
							+ "normal" + "'");

			JSONObject info = InfosnippetAccessor.getInstance().lookISLists(
					cond);
			JSONArray infos = info.optJSONArray("result");
			if (infos != null) {
				for (int i = 0; i < infos.length(); i++) {
					ids.add(infos.getJSONObject(i).optString("id"));
				}
			}
		} catch (Exception ex) {

		}
		return ids;
	}

	/**
	 * 单个信息片段语意分析
	 * 
	 * @param percparams
	 * @param rules
	 * @param params
	 * @param is
	 * @param tpid
	 * @param username
	 * @throws Exception
	 */
	private JSONArray processSingleInfoSnippet(JSONArray percparams,
			JSONArray rules, JSONArray params, JSONObject is, String tpid,
			String username) throws Exception {
		// Returns the new list of semantic paths. Whenever a precondition fails it returns the
		// snippet's existing semantic unchanged, so the caller sees no change and only clears the
		// flag.
		String id = is.getString("id");
		JSONArray semantic = is
				.optJSONArray("semantic");
		if (semantic == null)
			semantic = new JSONArray();
		String inhertitle = is
				.optString("inhertitle");
		List<String> paths = Utils.splitPath(inhertitle,
				PipsConstants.PERCSEP);
		// inhertitle must split into exactly three parts. Its first two parts, joined by PERCSEP,
		// become the class path used in generated commands; for example A, B, C gives A+PERCSEP+B.
		if (paths.size() != 3) {
			OriLog.getLogger(getClass()).error(
					"=============>error inhertitle(" + inhertitle + ")");
			return semantic;
		}
		inhertitle = paths.get(0) + PipsConstants.PERCSEP + paths.get(1);
		String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(
				tpid);
		if (dbname == null)
			return semantic;

		// 获取信息片段数据
		JSONObject cond = new JSONObject();
		cond.put("fieldlists",
				"property");
		cond.put("condition", "id"
				+ " ='" + id + "'");
		JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(
				cond);
		JSONArray isdata = ret.optJSONArray("result");
		if (isdata == null || isdata.length() == 0) {
			OriLog.getLogger(getClass()).error(
					"==============>cannot find infosnippet information.\n");
			return semantic;
		}
		JSONObject values = isdata.getJSONObject(0).optJSONObject(
				"property");
		if (values == null) {
			OriLog.getLogger(getClass()).error(
					"==============>cannot find infosnippet property information.\n");
			return semantic;
		}

		JSONArray newpaths = new JSONArray();

		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			String rname = rule.getString("name");
			String rval = rule.optString("val");
			// Rules with an empty val are ignored.
			if (rval.length() != 0) {
				// For the person rule, a snippet is skipped when the middle part of its three-part
				// infocat is a substring of the fixed category text.
				if (rname
						.equals("语义概念-人物")) {
					String infoCat = is
							.optString("infocat");
					List<String> infoPaths = Utils.splitPath(infoCat,
							PipsConstants.PERCSEP);
					if (infoPaths.size() == 3
							&& "日记日志,通讯录,待办事宜,账户资料,物品资料,配方资料,人物档案资料"
									.contains(infoPaths.get(1))) {
						continue;
					}
				}

				ArrayList<String> vallist = getValues(values, rval.trim());
				if (!vallist.isEmpty()) {
					ArrayList<String> newparams = new ArrayList<String>();
					for (int j = 0; j < vallist.size(); j++) {
						// The user's own name is skipped case-insensitively. Each path is
						// rname+PERCSEP+val, and duplicates within this snippet are dropped. Paths
						// already in the old semantic need no parameter work. An existing
						// parameter is reset to status 0 and queued; otherwise the value is
						// collected for a new parameter.
						String val = vallist.get(j);
						// 跳过当前用户名
						if (username.equalsIgnoreCase(val))
							continue;

						String pname = (rname + PipsConstants.PERCSEP + val);
						if (newpaths.getList().contains(pname))
							continue;

						newpaths.put(pname);
						if (semantic.getList().contains(pname))
							continue;

						JSONObject oldparam = params.getJSONObjectByKey("name",
								pname);
						if (oldparam == null) {
							newparams.add(val);
						} else {
							oldparam.put(
									"status",
									0);

							percparams.put(oldparam);
						}
					}

					// 生成二级语意概念参数
					if (!newparams.isEmpty()) {
						for (int j = 0; j < newparams.size(); j++) {
							String val = newparams.get(j);
							StringBuilder newval = new StringBuilder();
							newval.append("create percnode ")
									.append(rname)
									.append(" nodeconfig")
									.append("(");

							newval.append(val)
									.append("(")
									.append("percclazz")
									.append(":")
									.append(inhertitle)
									.append("))");

							JSONObject param = new JSONObject();
							param.put("name", rname
									+ PipsConstants.PERCSEP + val);
							param.put("val",
									newval.toString());
							param.put("priority",
									5);
							param.put(
									"status",
									0);

							percparams.put(param);
						}
					}

					vallist.clear();
					newparams.clear();
				}
			}
		}

		// 剔除信息片段中不存在的语意概念
		List<String> semantics = semantic.getList();
		// Old string paths missing from the new list also get a parameter created or reset to
		// status 0. Such a path must split into at least three parts, whose first two form the
		// node name and whose third is the value.
		for (int i = 0; semantics != null && i < semantics.size(); i++) {
			Object objv = semantics.get(i);
			if (objv instanceof String) {
				String pname = objv.toString();
				if (pname.length() == 0 || newpaths.getList().contains(pname))
					continue;

				JSONObject oldparam = params
						.getJSONObjectByKey("name", pname);
				if (oldparam == null) {
					StringBuilder newval = new StringBuilder();
					List<String> pnames = Utils.splitPath(pname,
							PipsConstants.PERCSEP);
					newval.append("create percnode ")
							.append(pnames.get(0))
							.append(PipsConstants.PERCSEP)
							.append(pnames.get(1))
							.append(" nodeconfig").append("(");
					newval.append(pnames.get(2))
							.append("(")
							.append("percclazz")
							.append(":")
							.append(inhertitle)
							.append("))");

					JSONObject param = new JSONObject();
					param.put("name", pname);
					param.put("val",
							newval.toString());
					param.put("priority",
							5);
					param.put("status",
							0);

					percparams.put(param);
				} else {
					oldparam.put("status",
							0);

					percparams.put(oldparam);
				}
			}
		}

		return newpaths;
	}

	/**
	 * 获取属性值
	 * 
	 * @param obj
	 * @param name
	 * @return
	 */
	private String getProperty(JSONObject obj, String name) {

		// Dotted names recurse one level per segment; for example "a.b" reads b from the object
		// under a. A missing intermediate object gives "". A name starting with a dot (idx 0) is
		// read as a plain key.
		int idx = name.indexOf(".");
		if (idx > 0) {
			String name1 = name.substring(0, idx);
			name = name.substring(idx + 1);
			JSONObject obj1 = obj.optJSONObject(name1);
			if (obj1 == null)
				return "";

			return getProperty(obj1, name);
		} else {
			return obj.optString(name);
		}
	}

	/**
	 * 获取属性值
	 * 
	 * @param property
	 * @param ruleval
	 * @return
	 */
	private ArrayList<String> getValues(JSONObject property, String ruleval) {
		ArrayList<String> vallist = new ArrayList<String>();

		// Each entry of ruleval is a property path. Each found value is split again into a list,
		// and values are kept in first-seen order without repeats; for example [A] and then [A, B]
		// give [A, B].
		List<String> rulevals = Utils.changeStringToList(ruleval);
		for (int i = 0; i < rulevals.size(); i++) {
			String val = getProperty(property, rulevals.get(i));
			if (val == null || val.length() <= 0)
				continue;

			List<String> vals = Utils.changeStringToList(val);
			for (String val1 : vals) {
				if (!vallist.contains(val1))
					vallist.add(val1);
			}
		}
		return vallist;
	}
}
