package com.dordenia.sysplat.common.data;

/**
 * 渠道的一种收发协议（如smtp、pop3、imap）及其服务器设置。
 */
public class ChannelProtocol {

	private String id;
	private String name;
	private String type;
	private String server;
	private Integer port;
	private Boolean smtpauth;
	private String auth;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/** 未设置时为null */
	public Integer getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** 未设置时为null */
	public Boolean getSmtpauth() {
		return smtpauth;
	}

	public void setSmtpauth(boolean smtpauth) {
		this.smtpauth = smtpauth;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
