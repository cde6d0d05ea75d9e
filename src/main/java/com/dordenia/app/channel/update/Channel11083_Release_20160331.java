/*
 * Migrates stored email channel definitions and accounts to new channel names, doing all of its
 * work from the constructor. init loads the current definitions and accounts from the database and
 * the new definitions from channel.json. executeUpdate then deletes the email_dordenia definition
 * and replaces each renamed definition with its config counterpart. It then reloads the channel
 * manager and rewrites every account's channel reference and receive policy. Both steps share one
 * rename map, while the account step uses a copy adjusted for the deleted definition.
 */
package com.dordenia.app.channel.update;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.core.ChannelManager;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.util.JDataConverter;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 邮箱通道调整，更新数据
 */
public class Channel11083_Release_20160331 {

	private Logger log = OriLog.getLogger(Channel11083_Release_20160331.class);

	// 旧通道名（db） -> 新通道名（配置）
	private Map<String, String> channelNameChangeList = new HashMap<String, String>();

	// list映射（根据name比对）
	private List<ChannelDef> dbChannels;
	/**
	 * Definitions parsed from channel.json, matched by exact name when replacing database
	 * definitions.
	 */
	private List<ChannelDef> textChannels;
	private List<ChannelAccount> dbAccounts;

	public Channel11083_Release_20160331() {
		// Maps old names to new ones. Entries that map a name to itself still make syncChannelData
		// delete that definition and save the config version.
		channelNameChangeList.put("email_gmail", "email_gmail.com");
		channelNameChangeList.put("email_hotmail", "email_hotmail.com");
		channelNameChangeList.put("email_livecn", "email_live.cn");
		channelNameChangeList.put("email_126", "email_126.com");
		channelNameChangeList.put("email_163", "email_163.com");
		channelNameChangeList.put("email_189", "email_189.cn");
		channelNameChangeList.put("email_dordenia.com", "email_dordenia.com");
		channelNameChangeList.put("email_tsinghua.org.cn", "email_tsinghua.org.cn");
		channelNameChangeList.put("email_yeah", "email_yeah.net");
		channelNameChangeList.put("email_sina", "email_sina.com");
		channelNameChangeList.put("email_sohu", "email_sohu.com");
		channelNameChangeList.put("email_qq", "email_qq.com");
		channelNameChangeList.put("email_yahoo", "email_yahoo.com");
		channelNameChangeList.put("email_21cn", "email_21cn.com");
		channelNameChangeList.put("email_tom", "email_tom.com");
		channelNameChangeList.put("email_sogou", "email_sogou.com");
		channelNameChangeList.put("email_139", "email_139.com");

		// If channel.json is empty or init fails, dbAccounts stays null and executeUpdate
		// skips the whole update.
		init();

		executeUpdate();
	}

	/**
	 * dbAccounts is queried last, so it is non-null only when every earlier step has completed.
	 */
	private synchronized void init() {
		try {
			// old DB values
			dbChannels = DataAccessor.getInstance().queryEntitys(ChannelDef.class, "");
			// new values
			textChannels = new ArrayList<ChannelDef>();
			String initdata = FileUtils.getConfigData("channel.json");

			if (initdata == null || initdata.length() == 0) {
				log.error("cannot fetch channel data from config file!");
				return;
			}
			// Each item is parsed into a JSONObject and then converted to a ChannelDef.
			List<String> initdatas = ObjectUtils.parseJsonItemsFile(initdata);

			for (String txt : initdatas) {
				JSONObject txtObject = new JSONObject(txt);
				ChannelDef txtDef = (ChannelDef) JDataConverter.getInstance().jsonToEntity(txtObject, ChannelDef.class);

				textChannels.add(txtDef);
			}

			dbAccounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, "");
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	private synchronized void executeUpdate() {
		if (dbAccounts == null) {
			log.error("channel init incomplete, update skipped!");
			return;
		}

		syncChannelData();

		syncChannelAccData();

		syncChannelTableData();
	}

	private void syncChannelData() {
		try {
			// dordenia
			ChannelDef def_dordenia = getChnlDefByName(dbChannels, "email_dordenia");
			// email_dordenia is deleted with no replacement here; its accounts are repointed to
			// email_dordenia.com in syncChannelAccData.
			if (def_dordenia != null) {
				// DELETE
				DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, def_dordenia.getId());
				// Removing it keeps the in-memory list in step with the database before the loop
				// below.
				dbChannels.remove(def_dordenia);
			}

			// Definitions whose new name has no entry in the config are left untouched.
			for (ChannelDef db_def : dbChannels) {
				String temp_txt_name = channelNameChangeList.get(db_def.getName());

				if (temp_txt_name != null) {
					ChannelDef txt_def = getChnlDefByName(textChannels, temp_txt_name);
					if (txt_def != null) {
						// DELETE
						DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, db_def.getId());

						// INSERT
						DataAccessor.getInstance().saveUpdateEntity(txt_def);
					}
				}
			}

			// Reloads so that ChannelManager sees the replaced definitions.
			ChannelManager.getInstance().reloadFromDB();
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns the first exact, case-sensitive name match, or null for a null or empty list or a
	 * blank name.
	 */
	private ChannelDef getChnlDefByName(List<ChannelDef> cdList, String name) {
		if (cdList == null || cdList.isEmpty()) {
			return null;
		}

		if (name == null || name.trim().isEmpty()) {
			return null;
		}

		for (ChannelDef def : cdList) {
			if (def.getName().equals(name)) {
				return def;
			}
		}

		return null;
	}

	private void syncChannelAccData() {
		try {
			// 将email_cydow账号change为email_dordenia.com
			Map<String, String> channelNameChangeList_Acc = new HashMap<String, String>();
			// This copy leaves the channel map unchanged. email_dordenia is added because its
			// definition was deleted above, and the two identity names are dropped.
			channelNameChangeList_Acc.putAll(channelNameChangeList);
			channelNameChangeList_Acc.put("email_dordenia", "email_dordenia.com");
			channelNameChangeList_Acc.remove("email_dordenia.com");
			channelNameChangeList_Acc.remove("email_tsinghua.org.cn");

			// Every account is saved, renamed or not, because each one gets the POP3 policy;
			// "email_qq" becomes "email_qq.com", while "email_dordenia.com" keeps its name.
			for (ChannelAccount dbAcc : dbAccounts) {
				String temp_txt_name = channelNameChangeList_Acc.get(dbAcc.getChnldefref());

				if (temp_txt_name != null) {
					dbAcc.setChnldefref(temp_txt_name);
				}

				// 邮件接收方式统一设为POP3
				dbAcc.setPolicyByKey("Mail_Received_Type", "POP3");

				DataAccessor.getInstance().saveUpdateEntity(dbAcc);
			}
		} catch (Exception ex) {
			// An exception ends the loop, and accounts saved before it keep their changes.
			log.error(OriLog.logStack(ex));
		}
	}

	private void syncChannelTableData() {
	}
}
