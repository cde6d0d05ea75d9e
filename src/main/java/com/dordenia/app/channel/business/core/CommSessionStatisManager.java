/*
 * Keeps per-contact communication statistics in CommSessionStatis records, keyed by contact,
 * channel account and message class, stored through the DataAccessor singleton. syncContactCache
 * is the entry point for message events and picks an oper* handler by operation type. Each handler
 * finds the matching record with queryCommSession, or builds one for receive, send and draft, then
 * adjusts counters and last-message IDs and saves through insertOrUpdateCommSession. Draft
 * transitions recompute the latest draft ID with getLastMsgID, which queries stored messages
 * directly. The plain CRUD methods let any exception from DataAccessor propagate to the caller.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelConstants;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.entity.CttSttOperType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Communication session statistics manager
 * 
 */
public class CommSessionStatisManager implements ChannelConstants {
    
	/**
	 * Lazily created single instance; within this class only getInstance assigns it.
	 */
	private static CommSessionStatisManager inst = null;
	
	/**
	 * Singleton get function
	 * @return
	 */
	public static synchronized CommSessionStatisManager getInstance() {
		
		// getInstance is synchronized, so concurrent first calls still create just one instance.
		if (inst == null) {
			inst = new CommSessionStatisManager();
		}
		
		return inst;
	}
	
	/**
	 * Query communication session
	 * @param query
	 * @return
	 * @throws Exception 
	 */
	public List<CommSessionStatis> queryCommSession(
			HashMap<String, Object> query) throws Exception {
		// The query map holds field-name/value pairs such as contactId, statisChnlAccID and
		// statisType, as the handlers below build it.
		return DataAccessor.getInstance()
				.queryEntitys(CommSessionStatis.class, query);
	}
	
	/**
	 * Query communication session with extra query info
	 * @param query
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public List<CommSessionStatis> queryCommSession(
			HashMap<String, Object> query, HashMap<String, Object> info) 
					throws Exception {
		// Same lookup, with an extra info map handed unchanged to DataAccessor.
		return DataAccessor.getInstance()
				.queryEntitys(CommSessionStatis.class, query, info);
	}
	
	/**
	 * Insert or Update communication session
	 * @param css
	 * @throws Exception 
	 */
	public void insertOrUpdateCommSession(CommSessionStatis css) 
			throws Exception 
	{
		if (css == null) {
			return;
		}
		// A record without an ID is treated as new and goes through addCommSession, which skips it
		// when a record with the same contact, account and type already exists; any other record
		// is saved with saveUpdateEntity.
		if (css.getId() == null) {
			addCommSession(css);
		} else {
			amendCommSession(css);
		}
	}
	
	/**
	 * Amend communication session
	 * @param css
	 * @return
	 * @throws Exception 
	 */
	public Boolean amendCommSession(CommSessionStatis css) throws Exception {
		// Returns false only for a null record; a failed save throws rather than returning false.
		Boolean ret = false;
		if (css == null) {
			return ret;
		}
		DataAccessor.getInstance().saveUpdateEntity(css);
		ret = true;
		return ret;
	}
	
	/**
	 * Amend fields of the communication session with ID
	 * @param cssid
	 * @param kvs
	 * @return
	 * @throws Exception
	 */
	public Boolean amendCommSession(String cssid, 
			HashMap<String, Object> kvs) throws Exception 
	{
		Boolean ret = false; 
		// A null or empty field map returns false without touching storage; otherwise the result
		// is whatever updateEntity reports for that ID.
		if (kvs == null || kvs.isEmpty()) {
			return ret;
		}
		ret = DataAccessor.getInstance().updateEntity(
				CommSessionStatis.class, cssid, kvs);
		return ret;
	}
	
	/**
	 * Get communication session with ID
	 * @param cssid
	 * @return
	 * @throws Exception 
	 */
	public CommSessionStatis getCommSessionStatisByID(String cssid) 
			throws Exception 
	{
		return DataAccessor.getInstance()
				.getEntityByID(CommSessionStatis.class, cssid);
	}
	
	/**
	 * Delete communication session wit ID
	 * @param cssid
	 * @throws Exception 
	 */
	public void delCommSession(String cssid) throws Exception {
		DataAccessor.getInstance()
				.deleteEntityByID(CommSessionStatis.class, cssid);
	}
	
	/**
	 * Delete communication session
	 * @param css
	 * @throws Exception 
	 */
	public void delCommSession(CommSessionStatis css) throws Exception {
		// css must be non-null; only its ID is used.
		delCommSession(css.getId());
	}
	
	/**
	 * Add communication session
	 * @param css
	 * @return
	 * @throws Exception 
	 */
	public String addCommSession(CommSessionStatis css) throws Exception {
		// Returns null for a null record or a duplicate, otherwise the value saveUpdateEntity
		// returns.
		String ret = null;
		if (css == null) {
			return ret;
		}
		if (cssExisting(css)) {
			return ret;
		}
		ret = DataAccessor.getInstance().saveUpdateEntity(css);
		return ret;
	}
	
	/**
	 * Judge if the communication session exists
	 * @param css
	 * @return
	 * @throws Exception 
	 */
	private Boolean cssExisting(CommSessionStatis css) throws Exception {
		Boolean ret = false;
		// Duplicates are judged by contactId, statisChnlAccID and statisType only; every other
		// field is ignored.
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("contactId", css.getContactId());
		filters.put("statisChnlAccID", css.getStatisChnlAccID());
		filters.put("statisType", css.getStatisType());
		List<CommSessionStatis> list = DataAccessor.getInstance()
				.queryEntitys(CommSessionStatis.class, filters);
		if (list != null && list.size() > 0) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Merge statistics data
	 * @param mapdb
	 * @param map
	 * @return
	 */
	public HashMap<String, Integer> mergeStatisNum(
			HashMap<String, Integer> mapdb, HashMap<String, Integer> map) 
	{
		// Returns a new map with the per-key sum of both maps, a key missing on one side counting
		// as 0, and changes neither input; for example mapdb {a=2, b=3} and map {b=4, c=1} give
		// {a=2, b=7, c=1}. Both maps must be non-null.
		HashMap<String, Integer> mergemap = new HashMap<String, Integer>();
		
		Iterator<String> keysdb = mapdb.keySet().iterator();
		while (keysdb.hasNext()) {
			String keydb = keysdb.next();
			Integer numdb = mapdb.get(keydb);
			Integer num = map.get(keydb);
			if (num == null) {
				num = 0;
			}
			mergemap.put(keydb, numdb + num);
		}
		
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys already summed in the first loop are skipped, so shared keys are added once;
			// for the remaining keys mapdb has no entry, so numdb becomes 0.
			if (!mergemap.containsKey(key)) {
				Integer num = map.get(key);
				Integer numdb = mapdb.get(key);
				if (numdb == null) {
					numdb = 0;
				}
				mergemap.put(key, numdb + num);
			}
		}
		
		return mergemap;
	}
	
	/**
	 * Synchronize contact cache
	 * @param operType
	 * @param chnlMsg
	 * @throws Exception 
	 */
	public synchronized void syncContactCache(
			CttSttOperType operType, ChannelMessage chnlMsg) throws Exception 
	{
		// Synchronized on the singleton, so two events cannot interleave their read-modify-write
		// of a record through this instance; a null argument or an operation type not listed below
		// does nothing.
		if (operType == null || chnlMsg == null) {
			return;
		}
		if (operType.equals(CttSttOperType.TO_RECEIVE)) {
			operToReceive(chnlMsg);
		} else if (operType.equals(CttSttOperType.TO_SEND)) {
			operToSend(chnlMsg);
		} else if (operType.equals(CttSttOperType.TO_DRAFT)) {
			operToDraft(chnlMsg);
		} else if (operType.equals(CttSttOperType.DRAFT_TO_NORMAL)) {
			operDraftToNormal(chnlMsg);
		} else if (operType.equals(CttSttOperType.DRAFT_TO_TRASHED)) {
			operDraftToTrashed(chnlMsg);
		} else if (operType.equals(CttSttOperType.NORMAL_TO_TRASHED)) {
			operNormalToTrashed(chnlMsg);
		}
		return;
	}
	
	/**
	 * Operate message to receive
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operToReceive(ChannelMessage chMsg) throws Exception {
		HashMap<String, Object> query = new HashMap<String, Object>();
		// A received message is counted against its sender only.
		query.put("contactId", chMsg.getFromAddr());
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		List<CommSessionStatis> csss = queryCommSession(query);
		CommSessionStatis css = null;
		// When several records match, the first one returned is updated.
		if (!csss.isEmpty()) {
			css = csss.get(0);
		} else {
			css = new CommSessionStatis();
			css.setContactId(chMsg.getFromAddr());
			css.setStatisChnlAccID(chMsg.getAccountId());
			css.setStatisType(chMsg.getClazz());
		}
		css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
		css.plusStatis("STATIS_TYPE_RECEIVE", 1);
		if (!chMsg.hasRead()) {
			css.plusStatis("STATIS_TYPE_RUNREAD", 1);
		}
		insertOrUpdateCommSession(css);
	}
	
	/**
	 * Operate message to send
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operToSend(ChannelMessage chMsg) throws Exception {
		// Every To and CC address gets its own record update; an address listed twice is counted
		// twice.
		List<String> contacts = new ArrayList<String>();
		contacts.addAll(chMsg.getToAddr());
		contacts.addAll(chMsg.getCC());
		// The query map is reused: account and type stay fixed while contactId is overwritten on
		// each pass.
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		for (String contactID : contacts) {
			query.put("contactId", contactID);
			List<CommSessionStatis> csss = queryCommSession(query);
			CommSessionStatis css = null;
			if (!csss.isEmpty()) {
				css = csss.get(0);
			} else {
				css = new CommSessionStatis();
				css.setContactId(contactID);
				css.setStatisChnlAccID(chMsg.getAccountId());
				css.setStatisType(chMsg.getClazz());
			}
			// A sent message updates the default last-message ID and the send counter, but not the
			// unread counter.
			css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
			css.plusStatis("STATIS_TYPE_SEND", 1);
			insertOrUpdateCommSession(css);
		}
	}
	
	/**
	 * Operate message to draft
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operToDraft(ChannelMessage chMsg) throws Exception {
		List<String> contacts = new ArrayList<String>();
		contacts.addAll(chMsg.getToAddr());
		contacts.addAll(chMsg.getCC());
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		// With no recipients, nothing is stored.
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		for (String contactID : contacts) {
			query.put("contactId", contactID);
			List<CommSessionStatis> csss = queryCommSession(query);
			CommSessionStatis css = null;
			if (!csss.isEmpty()) {
				css = csss.get(0);
			} else {
				css = new CommSessionStatis();
				css.setContactId(contactID);
				css.setStatisChnlAccID(chMsg.getAccountId());
				css.setStatisType(chMsg.getClazz());
			}
			// Drafts keep their own last-message ID under the draft type, separate from the
			// default one.
			css.setLastMsgID("STATIS_TYPE_DRAFT", chMsg.getMessageID());
			css.plusStatis("STATIS_TYPE_DRAFT", 1);
			insertOrUpdateCommSession(css);
		}
	}
	
	/**
	 * Operate draft message to normal (sent)
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operDraftToNormal(ChannelMessage chMsg) throws Exception {
		List<String> contacts = new ArrayList<String>();
		contacts.addAll(chMsg.getToAddr());
		contacts.addAll(chMsg.getCC());
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		for (String contactID : contacts) {
			query.put("contactId", contactID);
			List<CommSessionStatis> csss = queryCommSession(query);
			CommSessionStatis css = null;
			// Only contacts that already have a record are updated; no record is created here.
			if (!csss.isEmpty()) {
				css = csss.get(0);
				// The draft last-message ID is recomputed from stored messages flagged DRAFT=1,
				// and becomes null when none is found.
				css.setLastMsgID("STATIS_TYPE_DRAFT", getLastMsgID(
						contactID, chMsg.getAccountId(), "DRAFT", 1));
				css.setLastMsgID("STATIS_TYPE_DEFAULT", chMsg.getMessageID());
				// One is moved from the draft counter to the send counter.
				css.minusStatis("STATIS_TYPE_DRAFT", 1);
				css.plusStatis("STATIS_TYPE_SEND", 1);
				insertOrUpdateCommSession(css);
			}
		}
	}
	
	/**
	 * Operate draft message to trashed
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operDraftToTrashed(ChannelMessage chMsg) throws Exception {
		List<String> contacts = new ArrayList<String>();
		contacts.addAll(chMsg.getToAddr());
		contacts.addAll(chMsg.getCC());
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		for (String contactID : contacts) {
			query.put("contactId", contactID);
			List<CommSessionStatis> csss = queryCommSession(query);
			CommSessionStatis css = null;
			if (!csss.isEmpty()) {
				css = csss.get(0);
				// Same steps as operDraftToNormal, except that the draft count moves to the
				// trashed counter and the trashed last-message ID is set.
				css.setLastMsgID("STATIS_TYPE_DRAFT", getLastMsgID(contactID, 
						chMsg.getAccountId(), "DRAFT", 1));
				css.setLastMsgID("STATIS_TYPE_TRASHED", chMsg.getMessageID());
				css.minusStatis("STATIS_TYPE_DRAFT", 1);
				css.plusStatis("STATIS_TYPE_TRASHED", 1);
				insertOrUpdateCommSession(css);
			}
		}
	}
	
	/**
	 * Operate normal message to trashed
	 * @param chMsg
	 * @throws Exception 
	 */
	public void operNormalToTrashed(ChannelMessage chMsg) throws Exception {
		List<String> contacts = new ArrayList<String>();
		// A received message is looked up by its sender, any other message by its To and CC
		// addresses.
		if (chMsg.isReceived()) {
			contacts.add(chMsg.getFromAddr());
		} else {
			contacts.addAll(chMsg.getToAddr());
			contacts.addAll(chMsg.getCC());
		}
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("statisChnlAccID", chMsg.getAccountId());
		query.put("statisType", chMsg.getClazz());
		for (String contactID : contacts) {
			query.put("contactId", contactID);
			List<CommSessionStatis> csss = queryCommSession(query);
			CommSessionStatis css = null;
			if (!csss.isEmpty()) {
				css = csss.get(0);
			}
		}
	}
	
	/**
	 * Get the ID of the latest message of a contact with the given flag
	 * @param contactID
	 * @param accountID
	 * @param msgFlag
	 * @param flagValue
	 * @return
	 * @throws Exception 
	 */
	private String getLastMsgID(String contactID, 
			String accountID, String msgFlag, Integer flagValue) 
					throws Exception 
	{
		String contactLiteral = quoteLiteral(contactID);
		String accountLiteral = quoteLiteral(accountID);
		// Builds a query string for selectExecute that matches the contact as sender, To or
		// extensions.CC, requires the account, and requires flags.<msgFlag> to equal flagValue,
		// newest receivedDate first. Contact and account pass through quoteLiteral inside quotes,
		// while msgFlag and flagValue are inserted as given, so callers pass a fixed flag name
		// such as DRAFT and a number.
		String sql = "select * from " 
				+ DataAccessor.getInstance().getTableName(ChannelMessage.class) 
				+ " where (fromAddr='" + contactLiteral + "' " 
				+ "or toAddr='" + contactLiteral +"' or " 
				+ "extensions." + "CC" + "='" + contactLiteral +"' ) " 
				+ "and accountId='" + accountLiteral + "' and " 
				+ "flags." + msgFlag + "=" + flagValue + " order by receivedDate desc";
		List<ChannelMessage> entitys = DataAccessor.getInstance()
				.selectExecute(ChannelMessage.class, sql);
		// Only the newest match is used; its message ID is returned, or null when nothing matches.
		if (entitys != null && !entitys.isEmpty()) {
			return entitys.get(0).getMessageID();
		}
		
		return null;
	}
	
	/**
	 * Escape a value for use inside a single-quoted string literal
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Doubles each single quote, so a'b becomes a''b inside the quoted literal; a null value
		// stays null and is then concatenated as the text null.
		return value.replace("'", "''");
	}
	
}
