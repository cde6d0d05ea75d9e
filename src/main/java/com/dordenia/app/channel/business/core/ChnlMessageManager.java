package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.http.WeiboParser;
import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.pipe.service.ChannelTodoController;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ChnlMessageManager {
	/**
	 * Shared logger; saveMessage, msgExist and getPipsContactByISID catch their exceptions and log
	 * the stack trace here instead of rethrowing.
	 */
	private static final Logger logger = OriLog.getLogger(ChnlMessageManager.class.getName());
	
	/**
	 * Single shared instance, created on the first getInstance call; the constructor is protected,
	 * so only this class, subclasses and the package can create others.
	 */
	private static ChnlMessageManager inst = null;

	/**
	 * Synchronized so that two threads making the first call at once cannot create two instances.
	 */
	public static synchronized ChnlMessageManager getInstance(){
		if(inst==null) {
			inst = new ChnlMessageManager();
		}
		return inst;
	}
	protected ChnlMessageManager (){}
	
	/**
	 * 新增邮件
	 * 
	 * @param chMsg
	 * @param needNotifyPoll
	 * @param totalNum
	 * @param currentNum
	 * @param accountName
	 * @return
	 */
	public String saveMessage(ChannelMessage chMsg, boolean needNotifyPoll, Integer totalNum, Integer currentNum, String accountName) {
		// Stays null when the message is ignored (null message or messageID, already stored) or
		// when the save yields no id; otherwise it holds the entity id returned by
		// saveUpdateEntity.
		String ret = null;
		//ignore if arguments not usable
		if(chMsg==null || chMsg.getMessageID()==null) return ret;
		try{
			//ignore if this message already exists
			String mid = msgExist(chMsg);
			if(mid!=null) return ret;
			//update contact info
			updateChannelContact(chMsg);
			//save message
			ret = DataAccessor.getInstance().saveUpdateEntity(chMsg);
			if(ret==null || "".equals(ret)) return ret;
			//set id of this message
			chMsg.setId(ret);

			// Runs only after the id is set on the message, and only ever moves the account's date
			// forward.
			updateChnlAccLastReceDate(chMsg);

			//add this message to mail statis table
			addDataToStatis(chMsg);
			//notify todo list
			ChannelMessage notifyMsg = getMessageByID(chMsg.getMessageID());
			if(notifyMsg!=null) ChannelTodoController.getInstance().parseTodoMsg(notifyMsg);
			//notify channel engine which mail is in dropbox
			ChnlEventManager.getInstance().notifyDataChange(notifyMsg, 0);
			//notify poll receive
			if(needNotifyPoll){
				// Poll progress is reported only when the caller asks for it, passing totalNum,
				// currentNum and accountName through unchanged.
				ChnlPollRecvEventManager.getInstance().notifyChnlMsgPollRecv(totalNum, currentNum, accountName);
			}
		}catch (Exception exp) {
			logger.error(OriLog.logStack(exp));
		}
		
		return ret;
	}

	/**
	 * Runs only when the message has a sent date. The account keeps the later of its stored date
	 * and the sent date, and is saved again in either case.
	 */
	private void updateChnlAccLastReceDate(ChannelMessage chMsg) throws Exception {
		// update receive-date of the account which recently sent message
		Date sendDate = chMsg.getSentDate();
		if(sendDate == null) return ;
		ChannelAccount ca = DataAccessor.getInstance().getEntityByID(ChannelAccount.class, chMsg.getAccountId());
		if(ca != null) {
			if(ca.getLastReceivedDate() == null) {
				ca.setLastReceivedDate(sendDate);
			} else if(ca.getLastReceivedDate().before(sendDate)) {
				ca.setLastReceivedDate(sendDate);
			}
			DataAccessor.getInstance().saveUpdateEntity(ca);
		}
	}
	
	public Boolean addDataToStatis(ChannelMessage chMsg){
		Boolean ret = true;
		//TODO
		return ret;
	}

	/**
	 * 邮件备份
	 * 
	 * @param action
	 *            action CHANNEL_SEND:发送邮件;DRAFT:邮件草稿;REPLY:回复邮件;FORWARD:转发邮件
	 * @param msg
	 * @throws Exception
	 * @return id of the backuped
	 */
	public String backOutMessage(String action, ChannelMessage msg, ChannelAccount account) throws Exception{
		//modify the account ID
		msg.setType("send");
		// account must be non-null. The type and the account ID are overwritten before contacts
		// are resolved and before any branch is chosen.
		msg.setAccountId(account.getId());
		//system process
		updateChannelContact(msg);
		//update channel table if it's equal to DRAFT
		if(action.equalsIgnoreCase("Draft")){
			// For a draft, any stored row with the current messageID is removed (event code 1),
			// and the draft gets a fresh millis-plus-UUID messageID, so each draft save stores a
			// new row.
			if(msg.getMessageID()!=null) {
				//remove old one
				deleteMessageLocal(msg);
			}
			msg.setMessageID(getRandomMessageID());
			msg.setDrafted(true);
			return realBackupMessage(msg, action);
		}
		//common process
		preSendProcess(action, msg);
		//realize of the specific action
		if((action.equals("quick reply")
				|| action.equalsIgnoreCase("reply")) && msg.isWeibo()){
			//no backup for weibo replies
		}else{
			// The lookup uses the messageID as rewritten by preSendProcess, with the "$" suffix
			// appended.
			if(msg.getMessageID()!=null) {
				//remove old one
				deleteMessageLocal(msg);
			}
			// The type and processed flag are set immediately before storing the outgoing copy.
			msg.setType("send");
			msg.setProcessed(true);
			return realBackupMessage(msg, action);
		}
		// Reached only for a "quick reply" (case-sensitive) or "reply" (any case) on a Weibo
		// message; no copy is stored and null is returned.
		return null;
	}

	// render the message as HTML according to its channel
	public String parseMessage(String msgid, Boolean ignoreImg) throws Exception {
		// The renderer is chosen by channel-name prefix: "email" uses Utilies.parseMail, "im"
		// wraps the short message in a styled div, and "sns" uses WeiboParser. Any other prefix,
		// or no message for msgid, returns null.
		ChannelMessage msg = getMessageByID(msgid);
		if(msg!=null){
			String chName = msg.getChannelName();
			if(chName.startsWith("email")){
				return Utilies.parseMail(msg);
			}else if(chName.startsWith("im")){
				StringBuilder content = new StringBuilder();
				content.append("<div style=\"font-size:14px;font-family:微软雅黑;color:#000000;background:#efefef;padding:10px 10px 10px 10px;\">");
				// The short message is HTML-escaped, so its text shows as text inside the div
				// rather than as markup.
				content.append(StringEscapeUtils.escapeHtml(msg.getShortMsg()));
				content.append("</div>");
				return content.toString();
			}else if(chName.startsWith("sns")){
				return WeiboParser.parse(msg);
			}
		}
		return null;
	}
	
	/**
	 * Removes only the local row, looked up by messageID, and sends event code 1; unlike
	 * deleteMessage, it queues no ChannelMessageBarathrum entry.
	 */
	protected void deleteMessageLocal(ChannelMessage msg) throws Exception{
		//fetch old one
		ChannelMessage oldmsg = getMessageByID(msg.getMessageID());
		if(oldmsg==null) return;
		//delete old one
		DataAccessor.getInstance().deleteEntityByID(ChannelMessage.class, oldmsg.getId());
		ChnlEventManager.getInstance().notifyDataChange(oldmsg, 1);
	}

	/**
	 * 更新邮件属性
	 * 
	 * @param msgid
	 *            邮件id
	 * @param kvs
	 *            邮件属性
	 * @throws Exception
	 */
	public Boolean amendMessage(String msgid, HashMap<String, Object> kvs) throws Exception {
		// msgid is matched against the messageID field, not the entity id. The kvs keys are field
		// paths such as "flags.TRASHED", and false is returned when no message matches.
		ChannelMessage msg = getMessageByID(msgid);
		if(msg!=null){
			return DataAccessor.getInstance().updateEntity(ChannelMessage.class, msg.getId(), kvs);
		}
		return false;
	}

	/**
	 * 恢复回收站邮件
	 * 
	 * @param msgId
	 * @throws Exception
	 */
	public Boolean restoreMessage(String msgId) throws Exception {
		Boolean ret = false;
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		// Setting flags.TRASHED back to INT_FLALSE takes the message out of the trash; this path
		// goes through amendMessage and sends no change event.
		kvs.put("flags.TRASHED", ChannelMessage.INT_FLALSE);
		ret = amendMessage(msgId, kvs);
		return ret;
	}

	/**
	 * 删除邮件
	 * 
	 * @param msgId
	 * @throws Exception
	 */
	public Boolean delMessage(String msgId) throws Exception {
		Boolean ret = false;
		
		ChannelMessage msg = getMessageByID(msgId);
		if (msg == null)
			return ret;
		// Both flag reads tolerate a message whose flags map is null.
		Integer trashFlag = (msg.getFlags() != null) ? (Integer) msg
				.getFlags().get("TRASHED") : null;
		Integer draftFlag = (msg.getFlags() != null) ? (Integer) msg.getFlags()
				.get("DRAFT") : null;
		// 已经在回收站，进行彻底删除
		if (trashFlag != null && trashFlag.equals(ChannelMessage.INT_TRUE)) {
			// The message was already trashed, so this second delete removes it for good.
			deleteMessage(msg);
		}else {
			// The first delete only sets TRASHED to 1 and sends event code 2. Both branches return
			// true; false is returned only when the message is not found.
			updateMessageFlags(msg, new String[] { "TRASHED" }, new Integer[] { 1 });
		}
		ret = true;
		return ret;
	}
	
	/**
	 * Steps run in order: remove the row by entity id, queue a ChannelMessageBarathrum keyed by
	 * messageID, then send event code 1.
	 */
	protected void deleteMessage(ChannelMessage msg) throws Exception{
		//delete old one
		DataAccessor.getInstance().deleteEntityByID(ChannelMessage.class, msg.getId());
		//传到远程进行删除
		ChannelMessageBarathrumMger.getInstance().addChnlMsgBarathrum(new ChannelMessageBarathrum(msg.getMessageID()));
		ChnlEventManager.getInstance().notifyDataChange(msg, 1);
	}

	/**
	 * 批量删除
	 * 
	 * @param filters
	 */
	public Boolean delBatchMgs(HashMap<String, Object> filters) throws Exception {
		// filters must contain "flags.TRASHED", or the equals call below throws
		// NullPointerException. Integer 0 means the selection is live messages, which are moved to
		// the trash by one bulk update with no per-message events; any other value deletes each
		// match through deleteMessage.
		Boolean ret = false;

		// Integer.equals compares by value and type, so Integer 0 matches here but a Long 0 would
		// take the hard-delete branch.
		if (filters.get("flags.TRASHED").equals(new Integer(0))) {
			//批量删除 -- 只更新target的TRASHED标志
			HashMap<String, Object> kvs = new HashMap<String, Object>();
			kvs.put("flags.TRASHED", 1);

			ret = DataAccessor.getInstance().updateEntitys(
					ChannelMessage.class, kvs, filters);

		} else {

			//批量删除 -- 真删除
			List<ChannelMessage> msgs = DataAccessor.getInstance()
					.queryEntitys(ChannelMessage.class, filters);
			for (ChannelMessage msg : msgs) {
				deleteMessage(msg);
			}
			ret = true;
			
		}

		return ret;
	}
	
	/**
	 * Wraps a single key and value into one-element arrays for updateMessageFlags.
	 */
	public void updateMessageFlag(ChannelMessage msg, String key, Integer newValue) throws Exception {
		updateMessageFlags(msg, new String[] { key }, new Integer[] { newValue });
	}
	
	/**
	 * FLAGS: UIVocab.AppMgt.CHNLMSG_STATE_ANSWERED,UIVocab.AppMgt.CHNLMSG_STATE_DRAFT,UIVocab.AppMgt.CHNLMSG_STATE_FLAGGED,UIVocab.AppMgt.CHNLMSG_STATE_RECENT
	 * UIVocab.AppMgt.CHNLMSG_STATE_SEEN,UIVocab.AppMgt.CHNLMSG_STATE_TRASHED,
	 * 
	 * @param msg
	 * @param keys
	 * @param newValues
	 * @throws Exception
	 */
	protected void updateMessageFlags(ChannelMessage msg, String[]keys, Integer[]newValues) throws Exception {
		// Null arguments or a message with no messageID make this a no-op with no save and no
		// event.
		if(keys==null || newValues==null || msg==null) return;
		String msgId = msg.getMessageID();
		if(msgId==null) return;
		// Only pairs present in both arrays are applied; for example, 3 keys and 2 values apply
		// just the first 2 keys.
		int size = Math.min(keys.length, newValues.length);
		if(size<1) return;
		// The message's own flags map is changed in place when it exists. The whole entity is then
		// saved, and event code 2 is sent.
		HashMap<String, Integer> flags = (msg.getFlags() == null) ? new HashMap<String, Integer>() : msg.getFlags();
		for(int i = 0; i < size; i++){
			flags.put(keys[i], newValues[i]);
		}
		msg.setFlags(flags);
		
		DataAccessor.getInstance().saveUpdateEntity(msg);
		
		ChnlEventManager.getInstance().notifyDataChange(msg, 2);
	}
	
	/**
	 * Looks up by the messageID field (the message's own identifier), not by the entity id that
	 * saveUpdateEntity returns.
	 */
	protected ChannelMessage getMessageByID(String msgId) throws Exception {
		HashMap<String,Object> query = new HashMap<String,Object>();
		query.put("messageID", msgId);
		return DataAccessor.getInstance().get(ChannelMessage.class, query);
	}
	
	/**
	 * @param action action CHANNEL_SEND:发送邮件;DRAFT:邮件草稿;REPLY:回复邮件;FORWARD:转发邮件
	 * @param msg
	 */
	protected void preSendProcess(String action, ChannelMessage msg){
		// A non-null messageID gets "$" and a random UUID appended, for example "abc" becomes
		// "abc$<uuid>", so the sent copy differs from the source's messageID; a null messageID is
		// left unchanged.
		String msgId = msg.getMessageID();
		if(msgId!=null) {
			UUID idOne = UUID.randomUUID();
			msg.setMessageID(msgId + '$' +idOne);
		}
	}
	
	/**
	 * Saves the message, sets the returned id, re-reads it by messageID and sends event code 0;
	 * unlike saveMessage, this path does not check the returned id.
	 */
	protected String realBackupMessage(ChannelMessage chMsg, String action) throws Exception{
		String ret = DataAccessor.getInstance().saveUpdateEntity(chMsg);
		//set id of this message
		chMsg.setId(ret);
		//notify channel engine which mail is in dropbox
		ChannelMessage notifyMsg = getMessageByID(chMsg.getMessageID());
		ChnlEventManager.getInstance().notifyDataChange(notifyMsg, 0);
		
		return ret;
	}
	
	/**
	 * Builds "<currentTimeMillis>$<random UUID>", so two drafts saved in the same millisecond
	 * still get different IDs.
	 */
	private String getRandomMessageID(){
		long millis = System.currentTimeMillis(); 
		UUID idOne = UUID.randomUUID();
		return (millis + "$" + idOne);
	}
	
	/**
	 * Returns the stored messageID, or null if none is found; a lookup error is logged and treated
	 * as not found, so saveMessage goes on to store the message.
	 */
	protected String msgExist(ChannelMessage chMsg) throws Exception{
		String ret = null;
		try{
			ChannelMessage msg = getMessageByID(chMsg.getMessageID());
			if(msg!=null) ret = msg.getMessageID();
		}catch (Exception exp) {
			logger.error(OriLog.logStack(exp));
		}
		return ret;
	}
	
	protected void updateChannelContact(ChannelMessage chMsg) throws Exception{
		// For a received message only the sender is mapped to a contact; for any other message,
		// the To and CC lists are mapped instead.
		if(chMsg.isReceived()){
			String fromAddr = ChannelMessage.extractAddress(chMsg.getFromAddr());
			String fromAddrName = ChannelMessage.extractPrefix(chMsg.getFromAddr());
			String contactID = updateChannelContact(fromAddr, fromAddrName, chMsg.getClazz());
			chMsg.setFromAddr(contactID);
		}else{
			//set To fields
			if (chMsg.getToAddr() != null && !chMsg.getToAddr().isEmpty()) {
				List<String> tocontactids = new ArrayList<String>();

				for (String addr : chMsg.getToAddr()) {
					// Blank entries are dropped, so the new list can be shorter than the input;
					// the remaining entries keep their order.
					if (addr == null || addr.trim().isEmpty()) {
						continue;
					}

					String newaddr = ChannelMessage.extractAddress(addr);
					String newaddrname = ChannelMessage.extractPrefix(addr);
					tocontactids.add(updateChannelContact(newaddr, newaddrname, chMsg.getClazz()));
				}
				// The raw addresses are replaced by the contact IDs returned for them.
				chMsg.setToAddr(tocontactids);
			}
			//set CC fields
			if (chMsg.getCC() != null
					&& !chMsg.getCC().isEmpty()) {
				List<String> cccontactids = new ArrayList<String>();

				for (String addr : chMsg.getCC()) {
					if (addr == null || addr.trim().isEmpty()) {
						continue;
					}
					String newaddr = ChannelMessage.extractAddress(addr);
					String newaddrname = ChannelMessage.extractPrefix(addr);
					cccontactids.add(updateChannelContact(newaddr, newaddrname, chMsg.getClazz()));
				}
				chMsg.setCC(cccontactids);
			}
		}
	}

	/**
	 * Contacts are keyed by address plus contactType (the message clazz). An existing contact has
	 * its link and name refreshed, while a missing one is created. Either way the contact is saved
	 * and its contactId is returned.
	 */
	private String updateChannelContact(String addr, String addrname, String clazz) throws Exception {
		String contactID = "";
		HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("contactAddr", addr);
		data.put("contactType", clazz);
		ChannelContact contact = DataAccessor.getInstance().get(ChannelContact.class, data);
		if(contact!=null){
			contactID = contact.getContactId();
			
			// refresh the linked pips contact; relink by address when the stored one no longer matches
			if(contact.getHasLinkPipsContact() && contact.getPipsContactid()!=null){
				ContactItem pipsContact = getPipsContactByISID(contact.getPipsContactid());
				if(pipsContact == null || pipsContact.getChlanchor() == null || !pipsContact.getChlanchor().contains(contact.getContactAddr())){
					pipsContact = getPipsContactByAddr(contact.getContactAddr());
					if(pipsContact == null){
						contact.setHasLinkPipsContact(false);
						contact.setPipsContactid(null);
						contact.setContactHead(null);
						if( addrname!=null && !addrname.equals(contact.getContactName())){
							contact.setContactName(addrname);
						}
					}else{
						contact.setPipsContactid(pipsContact.getId());
						contact.setContactName(pipsContact.getName());
						// The head is replaced only by a non-empty photo, so a zero-length photo
						// keeps the previous head.
						if(pipsContact.getHead()!=null && pipsContact.getHead().length>0){
							contact.setContactHead(pipsContact.getHead());
						}
					}
				}else{
					contact.setContactName(pipsContact.getName());
					if(pipsContact.getHead()!=null && pipsContact.getHead().length>0){
						contact.setContactHead(pipsContact.getHead());
					}
				}
			}else{
				// For an unlinked contact, linking by address is tried first; otherwise the name
				// from the message is adopted when it is non-null and differs from the stored one.
				ContactItem pipsContact = getPipsContactByAddr(contact.getContactAddr());
				if(pipsContact!=null){
					contact.setHasLinkPipsContact(true);
					contact.setPipsContactid(pipsContact.getId());
					contact.setContactName(pipsContact.getName());
					if(pipsContact.getHead()!=null && pipsContact.getHead().length>0){
						contact.setContactHead(pipsContact.getHead());
					}
	
				}else if( addrname!=null && !addrname.equals(contact.getContactName())){
					contact.setContactName(addrname);
				}
			}
			DataAccessor.getInstance().saveUpdateEntity(contact);
		}else{
			contact = new ChannelContact();
			contact.setContactType(clazz);
			contact.setContactName(addrname);
			contact.setContactAddr(addr);
			// The id is derived from getContactAnchor(), which is read after the type, name and
			// address have been set.
			contact.setContactId(contact.generateContactId(contact.getContactAnchor()));
			
			ContactItem pipsContact = getPipsContactByAddr(contact.getContactAddr());
			if(pipsContact!=null){
				contact.setHasLinkPipsContact(true);
				contact.setPipsContactid(pipsContact.getId());
				contact.setContactName(pipsContact.getName());
				if(pipsContact.getHead()!=null && pipsContact.getHead().length>0){
					contact.setContactHead(pipsContact.getHead());
				}
			}else{
				contact.setHasLinkPipsContact(false);
				// A new unlinked contact stores "" as its pips id, while unlinking an existing
				// contact above stores null.
				contact.setPipsContactid("");
			}
			DataAccessor.getInstance().saveUpdateEntity(contact);
			contactID = contact.getContactId();
		}
		return contactID;
	}
	
	public ContactItem getPipsContactByAddr(String contactAddr) throws Exception{
		ContactItem contact = null;
		
		if(contactAddr == null || contactAddr.isEmpty()) {
			return contact;
		}
		
		return contact;
	}
	
	/**
	 * A ContactItem is built only when the result carries ISID. NAME, EMAIL (as the anchor) and
	 * USERHEAD are copied only when present, and any exception gives null.
	 */
	public ContactItem getPipsContactByISID(String isid) {
		ContactItem contact = null;
		
		if(isid==null || isid.isEmpty()) {
			return contact;
		}
		
		try {
			JSONObject ret = queryPipsContactByISID(isid);
			if(ret==null) {
				return contact;
			}
			
			if(!ret.isNull("ISID")) {
				contact = new ContactItem();
				contact.setId(isid);
				if(!ret.isNull("NAME")) contact.setName(ret.getString("NAME"));
				if(!ret.isNull("EMAIL")) contact.setChlanchor(ret.getString("EMAIL"));
				if(!ret.isNull("USERHEAD")) contact.setHead((byte[])ret.get("USERHEAD"));
			}
		} catch (Exception exp) {
			logger.error(OriLog.logStack(exp));
		}

		return contact;
	}
	
	/**
	 * Calls the explorer service for the snippet in the current time period, without files. A
	 * non-deleted snippet maps protagonist, personphoto and emailbox.personal to NAME, USERHEAD
	 * and EMAIL; otherwise an empty object comes back, never null.
	 */
	private JSONObject queryPipsContactByISID(String isid) {

		JSONObject ret = new JSONObject();
		InfoSnippet info = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			Info.put("tpid", DordeniaSystem.getInstance().getTimePeriod().getTpid());
			Info.put("fetchfile", false);
			info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
			if (info != null && !info.getStatus().equals("deleted")) {
				ret.put("ISID", isid);
				ret.put("NAME", (Object) info.getMainstruct().get("protagonist"));
				if (info.getMainstruct().get("personphoto") != null) {
					byte[] head = (byte[]) info.getMainstruct().get("personphoto");
					ret.put("USERHEAD", head);
				}
				if (info.getMainstruct().get("emailbox") != null) {
					MainStruct subsStruct = (MainStruct) info.getMainstruct()
							.get("emailbox");
					ret.put("EMAIL", (Object) subsStruct.get("personal"));
				}
			}

		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}

		return ret;
	}
	
	/**
	 * query ChannelMessage
	 * @param query
	 * @return
	 * @throws Exception
	 */
	public List<ChannelMessage> queryMessage(HashMap<String,Object> query) throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelMessage.class, query);
	}
	/**
	 * The second map is passed to queryEntitys unchanged, next to the filter map.
	 */
	public List<ChannelMessage> queryMessage(HashMap<String,Object> query, HashMap<String,Object> info) throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelMessage.class, query, info);
	}
	
	/**
	 * 根据where语句查询ChannelMessage
	 * @param sqlcondition like 'flags.DRAFT = 0 '
	 * @return
	 * @throws Exception
	 */
	public List<ChannelMessage> queryMessage(String sqlcondition) throws Exception{
		// The where-condition text goes to DataAccessor as given, with no checks.
		return DataAccessor.getInstance().queryEntitys(ChannelMessage.class, sqlcondition);
	}

	/**
	 * Reads the keys "flags.DRAFT", "flags.TRASHED", "accountID" and "contactID", cast to Integer
	 * or String, and asks selectExecute for one row ordered by receivedDate descending. It returns
	 * null when nothing matches.
	 */
	public ChannelMessage queryNewestMessage(HashMap<String, Object> query) throws Exception {
		String flagsSql = flagsCondition((Integer) query.get("flags.DRAFT"), (Integer) query.get("flags.TRASHED"));
		
		//account and contact id
		String accountID = (String)query.get("accountID");
		String contactID = (String)query.get("contactID");
		
		StringBuilder sbu = new StringBuilder();
		
		String beginSql = "select * from " + DataAccessor.getInstance().getTableName(ChannelMessage.class)  + " where ";
		sbu.append(beginSql);
		sbu.append(flagsSql);
		
		if (accountID != null && !accountID.isEmpty()) {
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}
		if (contactID != null && !contactID.isEmpty()) {
			// toaddr含有contactid的邮件
			sbu.append(" and (fromAddr='");
			sbu.append(contactID);
			sbu.append("' or  toAddr='");
			sbu.append(contactID);
			sbu.append("' or extensions.CC='");
			sbu.append(contactID);
			sbu.append("') ");
		} else {
			// Without a contactID, only messages whose To and CC are both null can match.
			sbu.append(" and  toAddr=null and extensions.CC=null ");
		}

		sbu.append("order by receivedDate desc");

		List<ChannelMessage> entitys = DataAccessor.getInstance().selectExecute(ChannelMessage.class, sbu.toString(), 1, 1);

		if (entitys != null && !entitys.isEmpty()) {
			return entitys.get(0);
		}
		return null;
	}

	/** 文件夹（草稿、垃圾箱标记）的条件：两者都给出时按两者，只给出trashed时只按它，否则为未删除的非草稿 */
	public static String flagsCondition(Integer draft, Integer trashed) {
		String flagsSql = "";
		if(draft != null && trashed != null) {
			flagsSql = " flags.DRAFT=" + draft + " and flags.TRASHED=" + trashed + " ";
		} else if(draft == null && trashed != null) {
			flagsSql = " flags.TRASHED=" + trashed + " ";
		} else {
			// Also reached when only draft is given: flagsCondition(1, null) returns "
			// flags.DRAFT=0 and flags.TRASHED=0 ", ignoring the draft value.
			flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
		}
		return flagsSql;
	}

	/**
	 * Counts received, unseen messages that match the flag condition, the optional account and a
	 * sender equal to contactID; the contactID clause is always appended.
	 */
	public Integer queryMessageUnreadNum(HashMap<String, Object> query) throws Exception {
		String flagsSql = flagsCondition((Integer) query.get("flags.DRAFT"), (Integer) query.get("flags.TRASHED"));
		
		//account and contact id
		String accountID = (String)query.get("accountID");
		String contactID = (String)query.get("contactID");
		
		StringBuilder sbu = new StringBuilder();
		
		String beginSql = "select count(*) from " + DataAccessor.getInstance().getTableName(ChannelMessage.class) + " where type='received' and ";
		sbu.append(beginSql);
		sbu.append(flagsSql);
		sbu.append(" and flags.SEEN=");
		sbu.append(0);
		
		if (accountID != null && !accountID.isEmpty()) {
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}
		// fromaddr
		sbu.append(" and fromAddr='");
		sbu.append(contactID);
		sbu.append("' ");

		// The count object is cast to Integer, and a null result is reported as 0.
		Object retObj = DataAccessor.getInstance().selectCountExecute(ChannelMessage.class, sbu.toString());
		
		if (retObj != null) {
			return (Integer) retObj;
		}
		
		return 0;
	}
	
	/**
	 * Any flag keys in query are ignored; the count always covers non-draft, non-trashed messages,
	 * optionally for one account.
	 */
	public Integer queryMessageNum(HashMap<String, Object> query)
			throws Exception {
		
		String accountID = (String) query.get("accountID");

		StringBuilder sbu = new StringBuilder();

		String beginSql = "select count(*) from "
				+ DataAccessor.getInstance().getTableName(ChannelMessage.class)
				+ " where ";
		sbu.append(beginSql);
		sbu.append("flags.DRAFT=0 ");
		sbu.append(" and flags.TRASHED=0");

		if (accountID != null && !accountID.isEmpty()) {
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}

		Object retObj = DataAccessor.getInstance().selectCountExecute(
				ChannelMessage.class, sbu.toString());

		if (retObj != null)
			return (Integer) retObj;
		else
			return 0;
	}
	
	/**
	 * Saves the entity without sending a change event, unlike updateMessageFlags.
	 */
	public void updateMessage(ChannelMessage msg)throws Exception{
		DataAccessor.getInstance().saveUpdateEntity(msg);
	}
	
	/**
	 * 根据账户标记更新邮件的阅读标记
	 * @param accountID
	 * @param read
	 * @return
	 */
	public Boolean updateMessageReadFlags(String accountID, String read)
			throws Exception {
		// Empty accountID or read returns false. For example, read "1" turns SEEN from 0 to 1 on
		// received messages of the account, and any other value turns SEEN from 1 to 0; the filter
		// selects only rows whose value actually changes.
		Boolean ret = false;
		if ( StringUtils.isEmpty(accountID) ||  StringUtils.isEmpty(read) )  return ret;
		
		HashMap<String, Object> kvs = new HashMap<String, Object>();
		kvs.put("flags.SEEN", read.equals("1") ? 1 : 0);

		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("accountId", accountID);
		filters.put("flags.SEEN", read.equals("1") ? 0 : 1);
		filters.put("type", "received");

		ret = DataAccessor.getInstance().updateEntitys(ChannelMessage.class,
				kvs, filters);
		
		return ret;
	}

}
