/*
 * Compiles the structure parameters of the selected time period into perception-tree nodes and
 * writes every result to the given database. The whole run holds the shared percnodelock. Every
 * type 1 parameter goes first, then each parameter of another type whose status is 0, while a type
 * 3 entry only supplies the prior node data. Each val is fed in order to one PIPSCompile, and its
 * outputs are applied one write at a time. The first failed write returns false and skips the
 * rest, including the final step that marks parameters compiled (status 1).
 */
package com.dordenia.pips.business.compile;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

public class PIPSCompileEngine {

	/**
	 * Lazily created singleton, built once under the class lock in getInstance.
	 */
	private static PIPSCompileEngine inst = null;

	public static synchronized PIPSCompileEngine getInstance() {
		if (inst == null)
			inst = new PIPSCompileEngine();
		return inst;
	}

	/**
	 * 编译信息库结构参数并保存结果
	 * 
	 * @param dbname
	 * @return
	 * @throws Exception
	 */
	public boolean compile(String dbname) throws Exception {

		// Other code that locks the same object cannot interleave with this read, compile and
		// write sequence.
		synchronized (UserWorkArea.getUserWorkArea().percnodelock) {

			String selftpid = UserWorkArea.getUserWorkArea()
					.getSelectTimeperiodTPId();

			long btime = System.currentTimeMillis();

			OriLog.getLogger(getClass()).error(
					"compile==========>tpid=" + selftpid+",db="+dbname);

			// 获取感知结构数据
			JSONObject conds = new JSONObject();
			conds.put("tpid", selftpid);
			JSONObject ret = PIPSStrucAccessor.getInstance().lookPercnodes(
					conds);
			// May be null when the lookup has no result array; it is passed to PIPSCompile as it
			// is.
			JSONArray oldPercNodes = ret.optJSONArray("result");

			// 获取所有信息库结构参数数据
			JSONObject newPercParam = PIPSStructManager.getInstance()
					.lookPIPSStructureParams(new JSONObject());

			JSONArray newPercParams = newPercParam.optJSONArray("result");
			if (newPercParams == null || newPercParams.length() == 0) {
				OriLog.getLogger(getClass()).error(
						"获取信息库结构参数数据失败");
				return false;
			}

			// 获取类型为1的参数数据
			JSONObject pretp = null;
			JSONArray percparams = new JSONArray();
			// Type 1 parameters are taken whatever their status, and first, so they always come
			// before the others in compile order.
			for (int i = 0; i < newPercParams.length(); i++) {
				JSONObject obj = newPercParams.getJSONObject(i);
				int type = obj.optInt("type");
				if (type == 1)
					percparams.put(obj);
			}

			// 获取未编译的感知结构参数数据
			for (int i = 0; i < newPercParams.length(); i++) {
				JSONObject obj = newPercParams.getJSONObject(i);
				int type = obj.optInt("type");
				if(type==1)
					continue;
				int status = obj.optInt("status");
				if (type == 3)
					pretp = obj.getJSONObject("val");
				else if (status == 0)
					percparams.put(obj);
			}

			// This is empty only when there is no type 1 entry and no other status 0 entry; having
			// nothing to compile counts as success.
			if (percparams.length() == 0) {
				OriLog.getLogger(getClass()).error(
						"没有需要编译的信息库结构参数信息！");
				return true;
			}

			// 获取编译数据
			PIPSCompile compile = new PIPSCompile(selftpid, oldPercNodes,
					pretp);

			// All vals go into the same PIPSCompile instance, which builds up the nodes, deletions
			// and access changes read below.
			for (int i = 0; i < percparams.length(); i++) {
				String val = percparams.getJSONObject(i).getString("val");

				compile.compile(val);
			}

			JSONArray newnodes = compile.getTreeNodes();

			// 获取需要删除的感知结构顶点数据
			ArrayList delnodes = compile.getDeletedNodeList();
			// 获取需要修改为删除状态的信息片段
			ArrayList delisnodes = compile.getDeletedISNodeList();
			// 获取信息片段有效点
			ArrayList accesstrue = compile.getAccessTrueISInfos();
			// 获取信息片段无效点
			ArrayList accessfalse = compile.getAccessFalseISInfos();
			// 获取生成的二级语义概念
			ArrayList semcnodes = compile.getSemanticNodesInfos();

			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

			// 保存感知结构顶点列表数据
			if (newnodes.length() > 0) {
				// 移除islist字段
				for (int i = 0; i < newnodes.length(); i++)
					newnodes.getJSONObject(i).remove("islist");

				ret = sqlservice.save(
						dbname + "." + "percnode",
						newnodes);
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"保存感知结构树顶点失败：" + ret.toString(4));
					return false;
				}
			}
			// 删除感知树顶点
			if (!delnodes.isEmpty()) {
				String cond = Utils.changeListToString(delnodes);
				String sql = "delete from " + dbname + "."
						+ "percnode" + " where id in ( "
						+ cond + " )";

				ret = sqlservice.execute(sql);
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"删除感知结构树顶点失败：" + ret.toString(4));
					return false;
				}
			}
			// 修改信息片段顶点状态为删除
			if (!delisnodes.isEmpty()) {
				// The empty issetinfo makes updateISInfos touch only the islist table, not
				// infosnippet.
				ret = updateISInfos(dbname, sqlservice, delisnodes,
						" status = 'deleted' ", "");
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"修改信息片段顶点状态为的“已删除”失败："
									+ ret.toString(4));
					return false;
				}
			}
			// 修改信息片段顶点访问权限
			if (!accesstrue.isEmpty()) {
				// 访问有效点
				ret = updateISInfos(dbname, sqlservice, accesstrue,
						" access = true ", " property.access = true");
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"修改信息片段顶点访问权限为的“有效”失败："
									+ ret.toString(4));
					return false;
				}
			}
			if (!accessfalse.isEmpty()) {
				// 访问无效点
				ret = updateISInfos(dbname, sqlservice, accessfalse,
						" access = false ", " property.access = false");
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"修改信息片段顶点访问权限为的“无效”失败"
									+ ret.toString(4));
					return false;
				}
			}

			// 保存语义概念二级顶点下的信息片段列表信息
			if (!semcnodes.isEmpty()) {
				// 获取二级语义概念下的信息片段列表信息
				for (int i = 0; i < semcnodes.size(); i++) {
					JSONObject node = (JSONObject) semcnodes.get(i);
					String name = node.getString("name");
					JSONArray globalislist = getISListBySemantic(sqlservice,dbname, name);
					int childcount = 0;
					if (globalislist == null)
						globalislist = new JSONArray();
					childcount = globalislist.length();
					node.put("childcount", childcount);
					node.put("islist", globalislist);
				}
				// Only id, childcount and islist are sent, so this save carries just those fields
				// for each semantic node.
				JSONArray semArray = new JSONArray();
				for (int i = 0; i < semcnodes.size(); i++) {
					JSONObject obj = (JSONObject) semcnodes.get(i);
					JSONObject node = new JSONObject();
					node.put("id", obj.optString("id"));
					node.put("childcount", obj.opt("childcount"));
					node.put("islist", obj.opt("islist"));
					semArray.put(node);
				}
				ret = sqlservice.save(
						dbname + "." + "percnode",
						semArray);
				int retcode = ret.optInt("returncode");
				if (retcode != 1) {
					OriLog.getLogger(getClass()).error(
							"保存语义概念二级顶点下的信息片段列表信息失败："
									+ ret.toString(4));
					return false;
				}
			}

			// 修改信息库参数状态
			for (int i = 0; i < percparams.length(); i++) {
				JSONObject obj = percparams.getJSONObject(i);
				String id = obj.getString("id");
				obj.getMap().clear();
				obj.put("id", id);
				obj.put("status", 1);
			}
			ret = sqlservice.save(dbname + "."
					+ "percstrucparam", percparams);
			int retcode = ret.optInt("returncode");
			if (retcode != 1) {
				OriLog.getLogger(getClass()).error(
						"保存信息库结构参数信息失败："
								+ ret.toString(4));
				return false;
			}

			compile.clear();
			compile = null;
			long ptime = System.currentTimeMillis() - btime;
			OriLog.getLogger(getClass()).error(
					"compile==========>process time = " + ptime + " ms!");
		}

		return true;
	}

	/**
	 * 修改信息片段顶点信息
	 * 
	 * @param dbname
	 * @param sqlservice
	 * @param lists
	 * @param setinfo
	 * @param issetinfo
	 * @return
	 * @throws Exception
	 */
	private JSONObject updateISInfos(String dbname, SQLService sqlservice,
			ArrayList lists, String setinfo, String issetinfo) throws Exception {
		OriLog.getLogger(getClass()).debug(
				"compile==========>updateISInfos>");
		// cond is the id list shared by both statements. When issetinfo is non-empty the SQL holds
		// two semicolon-separated statements in one execute call, and the caller checks only that
		// call's returncode.
		String cond = Utils.changeListToString(lists);
		String sql = "update " + dbname + "."
				+ "islist" + " set " + setinfo
				+ " where " + "id" + " in ( " + cond.toString()
				+ " );\n";

		// The second statement mirrors the change into the infosnippet property field only for the
		// access updates.
		if (issetinfo.length() > 0) {
			sql = sql + "update " + dbname + "."
					+ "infosnippet" + " set " + issetinfo
					+ " where " + "id" + " in ( "
					+ cond.toString() + " );";
		}

		return sqlservice.execute(sql.toString());
	}

	/**
	 * 获取信息片段列表
	 * 
	 * @param sqlservice
	 * @param dbname
	 * @param semcpath
	 * @return
	 * @throws Exception
	 */
	private JSONArray getISListBySemantic(SQLService sqlservice, String dbname,
			String semcpath) throws Exception {
		OriLog.getLogger(getClass()).debug(
				"compile==========>getISListBySemantic>");
		// Selects non-deleted islist rows whose semantic equals semcpath, which is bound through
		// SQLService.bind rather than concatenated.
		String sql = "select * from "
				+ dbname
				+ "."
				+ "islist"
				+ " where "
				+ "status"
				+ " !='"
				+ "deleted"
				+ "' and "
				+ SQLService.bind("semantic = ?", semcpath);

		JSONObject ret = sqlservice.execute(sql);
		if (ret.optInt("returncode") == 1) {
			// The execute result nests its rows: "result" holds an object whose own "result" array
			// is returned. Null is returned when either level is missing or the returncode is not
			// 1.
			ret = ret.getJSONArray("result").optJSONObject(0);
			if (ret == null)
				return null;

			return ret.optJSONArray("result");
		}

		return null;
	}
}
