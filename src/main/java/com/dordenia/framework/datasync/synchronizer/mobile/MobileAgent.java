/*
 * Runs one module's side of the phone sync protocol over a MobileClient. MobileServer sets the
 * client and device, then calls startSync on the connection's thread. startSync walks the steps of
 * the class comment strictly in order, and reads each phone reply through expect, so an
 * out-of-order message aborts the run. The SyncCounter stored for this module and phone decides
 * which local changes to send. After the phone reports what it saved, the counter is moved forward
 * and a SyncRecord is written for each sent change; every outcome reaches the listener as a
 * DataSyncEvent.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.data.SyncCounter;
import com.dordenia.framework.datasync.data.SyncRecord;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 一个业务模块与手机之间的同步代理。手机连上本机同步服务后，按以下各步交换一行一条的JSON消息
 * （period 取 DataSyncConstants.PERIOD_*）：
 * <ol>
 * <li>手机：{period:1, moduleid, deviceid}；本机：{period:1, returncode:1, syncid}（模块未注册时 returncode 0 并断开）</li>
 * <li>本机：{period:3, records:[本机自上次与该手机同步后的更新记录 {dataid, datatype, recordtype, recordtime, updatecount}],
 * datas:[监听者getBusinessDatas给出的业务数据 {datatype, databody}]}</li>
 * <li>手机：{period:3, records:[手机的更新记录], datas:[手机的业务数据]}，本机交监听者handleBusinessData入库</li>
 * <li>本机：{period:4, save_results:[本机已入库的手机记录的dataid]}；手机：{period:4, save_results:[手机已入库的dataid]}</li>
 * <li>本机记下同步记录与该手机的同步计数，回{period:5}后断开</li>
 * </ol>
 */
public class MobileAgent {

	private static Logger log = OriLog.getLogger(MobileAgent.class);

	private String moduleId;
	private DataSyncListener dataSyncListener;
	/**
	 * MobileServer replaces this for each new connection; startSync and closeSync close it.
	 */
	private MobileClient client;
	private MobileServer server;
	/**
	 * Phone of the current connection; closeSync clears it.
	 */
	private EffectiveDevice device;
	private DataSyncDb syncDb = new DataSyncDb();

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setDataSyncListener(DataSyncListener dataSyncListener) {
		this.dataSyncListener = dataSyncListener;
	}

	public MobileClient getClient() {
		return client;
	}

	public void setClient(MobileClient client) {
		this.client = client;
	}

	public void setServer(MobileServer server) {
		this.server = server;
	}

	public void connectDevice(EffectiveDevice device) {
		this.device = device;
	}

	/**
	 * 与已连接的手机同步一次（在连接所在的线程中执行）。手机未连接或中途出错时，以异常事件告知监听者。
	 */
	public void startSync() {
		log.info("startSync moduleId : " + moduleId);
		// Fields are copied to locals once, so a concurrent setClient or connectDevice does not
		// swap the objects used midway through the protocol.
		DataSyncListener listener = dataSyncListener;
		MobileClient phone = client;
		EffectiveDevice dev = device;
		if (listener == null) {
			return;
		}
		// A missing device or a closed socket ends the run with an abort event before anything is
		// sent.
		if (dev == null || phone == null || !phone.isConnected()) {
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_ABORT, "手机未连接，无法同步数据！"));
			return;
		}
		try {
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_START, "已连接手机，开始同步数据……"));
			// Answers the connect message MobileServer already read, with returncode 1 and the
			// local sync id.
			JSONObject reply = new JSONObject();
			reply.put("period", DataSyncConstants.PERIOD_CONNECT);
			reply.put("returncode", 1);
			reply.put("syncid", DataSyncService.getInstance().getSyncId());
			phone.sendMessage(reply);

			// 本机待发的更新记录：计数大于该手机上次同步到的计数
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_PROCESSING, "正在检查需要同步的数据……"));
			// The counter is keyed by module and by the phone's device id used as syncId. With no
			// row yet, synced is 0 and every update record of the module is sent.
			List<SyncCounter> counters = syncDb.getSyncCount(SQLService.bind("moduleid=? and syncid=?", moduleId, dev.getDeviceId()));
			SyncCounter counter = counters.isEmpty() ? null : counters.get(0);
			int synced = counter == null ? 0 : counter.getSyncCount();
			List<UpdateRecord> outRecords = syncDb.getUpdateRecord(SQLService.bind("moduleid=? and updatecount>?", moduleId, synced));
			JSONArray outArray = new JSONArray();
			JSONArray wanted = new JSONArray();
			// maxCount starts at synced and rises to the highest updatecount sent; for example,
			// synced 5 and records 6, 7 and 9 give 9.
			int maxCount = synced;
			for (UpdateRecord r : outRecords) {
				outArray.put(toJson(r));
				maxCount = Math.max(maxCount, r.getUpdateCount());
				// Deleted items have no body to fetch, so only added or changed items are asked of
				// the listener.
				if (r.getRecordType() != DataSyncConstants.RECORD_TYPE_DEL) {
					JSONObject w = new JSONObject();
					w.put("datatype", r.getDataType());
					w.put("dataid", r.getDataId());
					wanted.put(w);
				}
			}
			JSONObject transfer = new JSONObject();
			transfer.put("period", DataSyncConstants.PERIOD_TRANSFER);
			transfer.put("records", outArray);
			// The listener is not called when nothing is wanted, and an empty datas array is sent
			// instead.
			transfer.put("datas", wanted.length() > 0 ? listener.getBusinessDatas(wanted) : new JSONArray());
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_PROCESSING, "正在传送数据……"));
			phone.sendMessage(transfer);

			// 手机的更新记录及数据交监听者入库
			JSONObject in = expect(phone, DataSyncConstants.PERIOD_TRANSFER);
			// records or datas may be missing or not arrays; toArray turns those into empty
			// arrays.
			JSONArray inArray = toArray(in.opt("records"));
			List<UpdateRecord> inRecords = new ArrayList<UpdateRecord>();
			for (int i = 0; i < inArray.length(); i++) {
				inRecords.add(toRecord(inArray.getJSONObject(i)));
			}
			int successIn = 0;
			JSONArray savedIds = new JSONArray();
			// With no phone records the listener is not called and an empty save list goes back,
			// even if datas was non-empty.
			if (!inRecords.isEmpty()) {
				listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_PROCESSING, "正在保存手机传来的数据……"));
				JSONObject result = listener.handleBusinessData(toArray(in.opt("datas")), inRecords);
				// A null result or a missing save-results key counts as nothing saved.
				Object saved = result == null ? null : result.opt(DataSyncConstants.BUSINESSDATA_SAVE_RESULTS);
				for (Object o : toList(saved)) {
					// Each saved entry may be an UpdateRecord, a JSON object with dataid, or a
					// plain value; each is reduced to a data id string.
					String id = o instanceof UpdateRecord ? ((UpdateRecord) o).getDataId() : o instanceof JSONObject ? ((JSONObject) o).optString("dataid") : String.valueOf(o);
					savedIds.put(id);
					successIn++;
				}
			}
			JSONObject save = new JSONObject();
			save.put("period", DataSyncConstants.PERIOD_SAVE);
			save.put(DataSyncConstants.BUSINESSDATA_SAVE_RESULTS, savedIds);
			phone.sendMessage(save);

			// 手机告知它已入库的本机数据；据此记下同步记录
			JSONObject phoneSave = expect(phone, DataSyncConstants.PERIOD_SAVE);
			Set<String> phoneSaved = new HashSet<String>();
			for (Object o : toList(phoneSave.opt(DataSyncConstants.BUSINESSDATA_SAVE_RESULTS))) {
				// Ids are stored as strings so they compare against the data ids of the sent
				// records.
				phoneSaved.add(String.valueOf(o));
			}
			int successOut = 0;
			Date now = new Date();
			for (UpdateRecord r : outRecords) {
				// Matching is by data id alone, so one saved id marks every sent record with that
				// id as delivered.
				boolean ok = phoneSaved.contains(r.getDataId());
				if (ok) {
					successOut++;
				} else {
					// An unsaved record pulls the counter below its own count so it is resent next
					// time. For example, with counts 6, 7 and 9 sent and 7 unsaved, maxCount
					// becomes min(9, 6) = 6, so 7 and 9 go again.
					maxCount = Math.min(maxCount, r.getUpdateCount() - 1);
				}
				// One SyncRecord per sent record, with success or fail state and the same sync
				// time for the whole run.
				SyncRecord sr = new SyncRecord();
				sr.setModuleId(moduleId);
				sr.setSyncId(dev.getDeviceId());
				sr.setDataId(r.getDataId());
				sr.setDataType(r.getDataType());
				sr.setRecordType(r.getRecordType());
				sr.setRecordTime(r.getRecordTime());
				sr.setSyncTime(now);
				sr.setSyncState(ok ? DataSyncConstants.SYNC_STATE_SUCCUSS : DataSyncConstants.SYNC_STATE_FAIL);
				syncDb.addOrModifySyncRecord(sr);
			}
			// The first sync with this phone creates the counter row; later syncs update the row
			// read at the start.
			if (counter == null) {
				counter = new SyncCounter();
				counter.setModuleId(moduleId);
				counter.setSyncId(dev.getDeviceId());
			}
			counter.setSyncCount(maxCount);
			counter.setUpdateTime(now);
			syncDb.addOrModifySyncCount(counter);

			// Sent only after the records and counter are stored, so a storage failure means the
			// phone never gets the completion message.
			JSONObject end = new JSONObject();
			end.put("period", DataSyncConstants.PERIOD_COMPLETE);
			phone.sendMessage(end);

			// Summary for the listener: saved and unsaved counts in each direction.
			HashMap<String, Integer> sums = new HashMap<String, Integer>();
			sums.put(DataSyncConstants.SAVE_SUCCESS_IN, successIn);
			sums.put(DataSyncConstants.SAVE_FAIL_IN, inRecords.size() - successIn);
			sums.put(DataSyncConstants.SAVE_SUCCESS_OUT, successOut);
			sums.put(DataSyncConstants.SAVE_FAIL_OUT, outRecords.size() - successOut);
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_COMPLETE, sums));
		} catch (Exception ex) {
			// Any failure, including a read timeout or an out-of-order message, becomes an abort
			// event carrying the exception message. Rows already stored stay in place.
			log.error(OriLog.logStack(ex));
			listener.notifyStateChanged(new DataSyncEvent(DataSyncConstants.EVENT_ABORT, "数据同步中断：" + ex.getMessage()));
		} finally {
			// The socket is closed however the exchange ends, so each connection carries exactly
			// one sync.
			phone.close();
		}
	}

	/**
	 * Closing the client makes a running startSync fail its next read or write.
	 */
	public void closeSync() {
		log.info("closeSync moduleId : " + moduleId);
		if (client != null) {
			client.close();
		}
		device = null;
	}

	/**
	 * Reads one message and rejects it unless its period equals the expected step; the exception
	 * names the period received.
	 */
	private static JSONObject expect(MobileClient phone, int period) throws Exception {
		JSONObject msg = phone.readMessage();
		if (msg.optInt("period") != period) {
			throw new Exception("手机消息顺序错误：" + msg.optInt("period"));
		}
		return msg;
	}

	/**
	 * recordtime travels as epoch milliseconds and is left out when unknown; toRecord reads it
	 * back the same way.
	 */
	private static JSONObject toJson(UpdateRecord r) throws Exception {
		JSONObject o = new JSONObject();
		o.put("dataid", r.getDataId());
		o.put("datatype", r.getDataType());
		o.put("recordtype", r.getRecordType());
		o.put("updatecount", r.getUpdateCount());
		if (r.getRecordTime() != null) {
			o.put("recordtime", r.getRecordTime().getTime());
		}
		return o;
	}

	/**
	 * Missing fields fall back to optString and optInt defaults, and the module id comes from this
	 * agent, not from the message.
	 */
	private UpdateRecord toRecord(JSONObject o) {
		UpdateRecord r = new UpdateRecord();
		r.setModuleId(moduleId);
		r.setDataId(o.optString("dataid"));
		r.setDataType(o.optString("datatype"));
		r.setRecordType(o.optInt("recordtype"));
		r.setUpdateCount(o.optInt("updatecount"));
		if (o.has("recordtime")) {
			r.setRecordTime(new Date(o.optLong("recordtime")));
		}
		return r;
	}

	/**
	 * Always yields a JSONArray: non-arrays go through toList, so null or a scalar gives an empty
	 * array.
	 */
	private static JSONArray toArray(Object o) {
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		return new JSONArray(toList(o));
	}

	/**
	 * Copies array or collection elements into a new list; anything else, null included, gives an
	 * empty list, so callers can loop without null checks.
	 */
	private static List<Object> toList(Object o) {
		List<Object> list = new ArrayList<Object>();
		if (o instanceof JSONArray) {
			list.addAll(((JSONArray) o).getList());
		} else if (o instanceof Collection) {
			list.addAll((Collection<?>) o);
		}
		return list;
	}
}
