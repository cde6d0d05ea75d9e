/*
 * Account record with a status, a default flag, a policy map and extensions. It derives the
 * channel type, vendor, display name and lookup token from its channel definition, or failing that
 * from its names. A new account starts active and not default, with a policy of POP3 receiving and
 * one month of history; recoverPolicy restores that policy.
 */
package com.dordenia.app.channel.data.entity;

import java.util.Date;
import java.util.HashMap;

import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

/**
 * 通道账号（如一个邮箱账号），存于dordenia_sys.ChannelAccount。
 */
public class ChannelAccount {

	/** 收取历史邮件的月数（0为全部）在策略中的键 */
	public static final String POLICY_POLL_HIS_MONTH = "Mail_Poll_His_Month";
	/** 收信协议（POP3或IMAP）在策略中的键 */
	public static final String POLICY_RECEIVED_TYPE = "Mail_Received_Type";

	/**
	 * Each constant carries a lower-case name, separate from the enum constant name.
	 */
	public enum ChnlAccountStatus {
		ACTIVE("active"), INACTIVE("inactive");

		private String name;

		ChnlAccountStatus(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** 按名称取状态，没有对应的值时返回null */
		public static ChnlAccountStatus getStatusByName(String name) {
			// Matches either form ignoring case, so "active", "ACTIVE" and "Active" all give
			// ACTIVE. A null or unknown name gives null.
			for (ChnlAccountStatus s : values()) {
				if (s.name.equalsIgnoreCase(name) || s.name().equalsIgnoreCase(name)) {
					return s;
				}
			}
			return null;
		}
	}

	private String id;
	private String username;
	private String accountname;
	private String password;
	private String chnldefref;
	private ChannelDef chnldef;
	/**
	 * Every account gets its own map from defaultPolicy, so changing one account's policy does not
	 * affect another.
	 */
	private HashMap<String, String> policy = defaultPolicy();
	private ChnlAccountStatus status = ChnlAccountStatus.ACTIVE;
	private String cid;
	private Boolean isdefault = Boolean.FALSE;
	private Date lastReceivedDate;
	private boolean delete;
	private HashMap<String, String> extensions;

	/**
	 * Builds a new map on each call; recoverPolicy depends on this to avoid sharing a map between
	 * accounts.
	 */
	private static HashMap<String, String> defaultPolicy() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(POLICY_RECEIVED_TYPE, "POP3");
		p.put(POLICY_POLL_HIS_MONTH, "1");
		return p;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 显示的用户名 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** 账号（如邮件地址） */
	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 所属通道定义的名称 */
	public String getChnldefref() {
		return chnldefref;
	}

	public void setChnldefref(String chnldefref) {
		this.chnldefref = chnldefref;
	}

	public ChannelDef getChnldef() {
		return chnldef;
	}

	public void setChnldef(ChannelDef chnldef) {
		this.chnldef = chnldef;
	}

	public HashMap<String, String> getPolicy() {
		return policy;
	}

	public void setPolicy(HashMap<String, String> policy) {
		this.policy = policy;
	}

	/**
	 * Still works after setPolicy(null): reads return null, and setPolicyByKey creates a new map.
	 */
	public String getPolicyByKey(String key) {
		return policy == null ? null : policy.get(key);
	}

	public void setPolicyByKey(String key, String value) {
		if (policy == null) {
			policy = new HashMap<String, String>();
		}
		policy.put(key, value);
	}

	/** 恢复默认策略 */
	public void recoverPolicy() {
		policy = defaultPolicy();
	}

	public ChnlAccountStatus getStatus() {
		return status;
	}

	public void setStatus(ChnlAccountStatus status) {
		this.status = status;
	}

	/** 对应的PIPS信息片段id */
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public Boolean getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Boolean isdefault) {
		this.isdefault = isdefault;
	}

	public Date getLastReceivedDate() {
		return lastReceivedDate;
	}

	public void setLastReceivedDate(Date lastReceivedDate) {
		this.lastReceivedDate = lastReceivedDate;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public HashMap<String, String> getExtensions() {
		return extensions;
	}

	public void setExtensions(HashMap<String, String> extensions) {
		this.extensions = extensions;
	}

	/**
	 * 通道类型：取自通道定义，没有定义时取自定义名称的前缀（如email_qq.com），都没有时含@的账号为邮件。
	 */
	public ChannelType getChannelType() {
		// Checked in order: the definition's type, then the definition name before its first
		// underscore, then the '@' rule. Example: "email_qq.com" looks up "email". A name with no
		// underscore, or one starting with an underscore, is looked up whole.
		if (chnldef != null && chnldef.getType() != null) {
			return chnldef.getType();
		}
		if (chnldefref != null) {
			int idx = chnldefref.indexOf('_');
			return ChannelType.getEnumByValue(idx > 0 ? chnldefref.substring(0, idx) : chnldefref);
		}
		if (accountname != null && accountname.indexOf('@') > 0) {
			return ChannelType.EMAIL;
		}
		return null;
	}

	/** 服务商 */
	public String getVendor() {
		// Without a vendor in the definition, the mail domain from genQueryToken is used, or null
		// for non-mail accounts.
		if (chnldef != null && chnldef.getVendor() != null) {
			return chnldef.getVendor();
		}
		return genQueryToken();
	}

	public String getDisplyname() {
		// A null or blank username falls back to the account name.
		if (username != null && !username.trim().isEmpty()) {
			return username;
		}
		return accountname;
	}

	/**
	 * 查找通道定义用的标记：邮件账号为地址@后的域名（小写），其他账号为null。
	 */
	public String genQueryToken() {
		if (accountname == null) {
			return null;
		}
		int idx = accountname.lastIndexOf('@');
		if (idx < 0 || idx == accountname.length() - 1) {
			return null;
		}
		return accountname.substring(idx + 1).trim().toLowerCase();
	}

	public String getAccPollHisMonth() {
		return getPolicyByKey(POLICY_POLL_HIS_MONTH);
	}

	public void setAccPollHisMonth(String month) {
		setPolicyByKey(POLICY_POLL_HIS_MONTH, month);
	}
}
