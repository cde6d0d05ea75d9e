/*
 * Keeps channel definitions in memory, keyed by name, and keeps them in step with the database.
 * Construction runs init, which loads the stored rows. If there are none, it first seeds the table
 * from the entries in channel.json. setChannelDefine writes a definition to the database and to
 * the map. deleteChannelDefine deletes rows and then rebuilds the map with reloadFromDB. All map
 * reads and writes run under the instance lock.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.storage.DatastoreUtil;
import com.dordenia.app.channel.data.util.JDataConverter;
import com.dordenia.app.channel.data.util.LDataConverter;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public class ChannelManager {

	private static ChannelManager channel = null;
	private Logger log = OriLog.getLogger(ChannelManager.class);
	private HashMap<String, ChannelDef> defines = new HashMap<String, ChannelDef>();

	/**
	 * Creates the manager on the first call, and that construction reads the database through
	 * init.
	 */
	public static ChannelManager getInstance() {
		if (channel != null)
			return channel;
		channel = new ChannelManager();
		return channel;
	}

	public ChannelManager() {
		init();
	}
	/**
	   *  init channel info with channel.json and sync with channel table in db
	 */
	@SuppressWarnings("unchecked")
	private synchronized void init() {
		try {
			List<ChannelDef> dbchannels = (List<ChannelDef>) DataAccessor.getInstance().queryEntitys(ChannelDef.class, "");
			// Seeding happens only when the table is empty; if the config file yields no text, an
			// error is logged and the map stays empty.
			if (dbchannels.isEmpty()) {
				String initdata = FileUtils.getConfigData("channel.json");
				if (initdata == null || initdata.length() == 0) {
					log.error("cannot fetch channel data from config file!");
					return;
				}
				List<String> initdatas = ObjectUtils.parseJsonItemsFile(initdata);
				for (String txt : initdatas) {
					// Each item text from the file is parsed as one JSON object whose name field
					// identifies the channel.
					JSONObject txtObject = new JSONObject(txt);
					log.debug("ChannelManager init item:" + txtObject);
					ChannelDef dbDef = checkChannelExist(txtObject.getString("name"), dbchannels);
					// When a stored definition has the same name, the file's non-null values are
					// merged into it, and the merged entity is turned back into JSON so the save
					// writes the combined state.
					if (dbDef != null) {// if exists channel we update this channel
										// channel define
						// with data defined in .json file
						ChannelDef txtDef = (ChannelDef) JDataConverter.getInstance().jsonToEntity(txtObject, ChannelDef.class);
						syncChnlDef(dbDef, txtDef);// sync
						txtObject = LDataConverter.getInstance().entityToJson(dbDef);// refresh
																				// object
					}
					// db save or amend
					DatastoreUtil.getDatastore().getDao().save(DataAccessor.getInstance().getTableName(ChannelDef.class), txtObject);
				}
				// reinit
				dbchannels = (List<ChannelDef>) DataAccessor.getInstance().queryEntitys(ChannelDef.class, "");
			}
			// Keyed by name, so a later row with the same name replaces an earlier one.
			for (ChannelDef def : dbchannels) {
				defines.put(def.getName(), def);
			}
		} catch (Exception ex) {
			// Errors are logged and swallowed, so construction still returns a manager holding
			// whatever entries were put before the failure.
			log.error(OriLog.logStack(ex));
		}
	}
	
	//merge des with ori those  not null 
	private void syncChnlDef(ChannelDef des, ChannelDef ori) {
		if (des == null || ori == null)
			return;
		// Copies each non-null field of ori onto des; a null field in ori leaves the des value
		// unchanged.
		if (ori.getId() != null)
			des.setId(ori.getId());// important!
		if (ori.getName() != null)
			des.setName(ori.getName());// important!
		if (ori.getVendor() != null)
			des.setVendor(ori.getVendor());
		if (ori.getType() != null)
			des.setType(ori.getType());// important!
		if (ori.getStatus() != null)
			des.setStatus(ori.getStatus());
		if (ori.getDomain() != null)
			des.setDomain(ori.getDomain());// important!
		if (ori.getPort() != null)
			des.setPort(ori.getPort());
		// Protocols are merged by name: if des has [smtp] and ori has [smtp, pop3], the fields of
		// smtp are overwritten from ori and pop3 is appended.
		if (ori.getProtocols() != null && !ori.getProtocols().isEmpty()) {
			if (des.getProtocols() == null || des.getProtocols().isEmpty()) {
				des.setProtocols(ori.getProtocols());
			}
			for (ChannelProtocol oriP : ori.getProtocols()) {
				ChannelProtocol desP = matchProtocol(oriP.getName(), des.getProtocols());
				if (desP == null) {
					des.getProtocols().add(oriP);
					continue;
				}
				if (oriP.getId() != null)
					desP.setId(oriP.getId());// important!
				if (oriP.getName() != null)
					desP.setName(oriP.getName());// important!
				if (oriP.getType() != null)
					desP.setType(oriP.getType());
				if (oriP.getServer() != null)
					desP.setServer(oriP.getServer());
				if (oriP.getPort() != null)
					desP.setPort(oriP.getPort());
				if (oriP.getSmtpauth() != null)
					desP.setSmtpauth(oriP.getSmtpauth());
				if (oriP.getAuth() != null)
					desP.setAuth(oriP.getAuth());// important!
			}
		}
		if (ori.getContentType() != null)
			des.setContentType(ori.getContentType());
		if (ori.getActions() != null)
			des.setActions(ori.getActions());// important!
		if (ori.getPolicy() != null)
			des.setPolicy(ori.getPolicy());
		if (ori.getExtension() != null)
			des.setExtension(ori.getExtension());// important!
	}
	// check protocol is in protocol list ,if exists target then return  
	private ChannelProtocol matchProtocol(String proName, List<ChannelProtocol> list) {
		ChannelProtocol ret = null;
		// A blank name or an empty list gives null without scanning.
		if (proName == null || proName.trim().isEmpty() || list == null || list.isEmpty())
			return ret;
		for (ChannelProtocol p : list) {
			if (p.getName().equals(proName)) {
				ret = p;
				break;
			}
		}
		return ret;
	}
	// check channel is or not exists 
	private ChannelDef checkChannelExist(String name, List<ChannelDef> channels) {
		ChannelDef ret = null;
		// Returns the first definition whose name equals the given one exactly, or null.
		if (name == null || channels == null || channels.isEmpty())
			return ret;
		for (ChannelDef def : channels) {
			if (def.getName().equals(name)) {
				ret = def;
				break;
			}
		}
		return ret;
	}

	/**
	 * Carries over the stored id of a same-named definition, so the save refers to the existing
	 * record; the id that comes back is then set on the entity, and the entity replaces the map
	 * entry.
	 */
	public synchronized String setChannelDefine(ChannelDef newdef) throws Exception {
		ChannelDef old = defines.get(newdef.getName());
		String id = "";
		if (old != null) {
			newdef.setId(old.getId());
		}
		id = (String) DataAccessor.getInstance().saveUpdateEntity(newdef);
		newdef.setId(id);
		defines.put(newdef.getName(), newdef);
		return id;
	}

	public synchronized ChannelDef getChannelDefineByName(String name) {
		return defines.get(name);
	}
	//get channel by domain and type 
	public synchronized ChannelDef getChannelDefineByDomain(String domain, String type) {
		// Scans every entry and matches domain and type without regard to case; if several match,
		// which one is returned depends on HashMap iteration order.
		Iterator<Entry<String, ChannelDef>> itors = defines.entrySet().iterator();
		while (itors.hasNext()) {
			Entry<String, ChannelDef> def = itors.next();
			ChannelDef obj = def.getValue();
			if (obj.getDomain().equalsIgnoreCase(domain) && obj.getType().getType().equalsIgnoreCase(type)) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Builds a new list, so callers may change it without touching the map, though the entities in
	 * it are shared.
	 */
	public synchronized List getAllChannelDefine() {
		List ret = new ArrayList();
		Iterator<Entry<String, ChannelDef>> itors = defines.entrySet().iterator();
		while (itors.hasNext()) {
			Entry<String, ChannelDef> en = itors.next();
			ret.add(en.getValue());
		}
		return ret;
	}
	/**
	 * delete channel define 
	 * @param ids : id in (ids)
	 * @throws Exception
	 */
	public void deleteChannelDefine(String ids) throws Exception {
		// For input "'a1', 'b2'", each item is trimmed and its surrounding single quotes are
		// stripped, giving a1 and b2; empty items are skipped. Input without a comma is passed
		// through unchanged.
		if (ids.contains(",")) {//if more than 1 ,delete each id in the list 
			for (String item : ids.split(",")) {
				String id = item.trim();
				if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
					id = id.substring(1, id.length() - 1);
				if (!id.isEmpty())
					DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, id);
			}
		} else {
			DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, ids);
		}
		// Rebuilds the map so the deleted definitions no longer appear in lookups.
		reloadFromDB();
	}
	/**
	 * reload channel from db
	 */
	@SuppressWarnings("unchecked")
	public synchronized void reloadFromDB() {
		try {
			// The map is cleared before the query, so if the query fails it stays empty until the
			// next reload.
			defines.clear();
			List<ChannelDef> channels = (List<ChannelDef>) DataAccessor.getInstance().queryEntitys(ChannelDef.class, "");
			for (ChannelDef def : channels) {
				defines.put(def.getName(), def);
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
