package com.dordenia.sysplat.common.data;

import java.util.HashMap;
import java.util.List;

/**
 * 渠道定义（如某个邮箱服务商），存于dordenia_sys.channel。
 */
public class ChannelDef {

	private String id;
	private String name;
	private String vendor;
	private ChannelType type;
	private String status;
	private String domain;
	private String port;
	private List<ChannelProtocol> protocols;
	private List<ChannelContentType> contentType;
	private List<ChannelAction> actions;
	private String policy;
	private HashMap<Object, Object> extension;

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

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public ChannelType getType() {
		return type;
	}

	public void setType(ChannelType type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public List<ChannelProtocol> getProtocols() {
		return protocols;
	}

	public void setProtocols(List<ChannelProtocol> protocols) {
		this.protocols = protocols;
	}

	public List<ChannelContentType> getContentType() {
		return contentType;
	}

	public void setContentType(List<ChannelContentType> contentType) {
		this.contentType = contentType;
	}

	public List<ChannelAction> getActions() {
		return actions;
	}

	public void setActions(List<ChannelAction> actions) {
		this.actions = actions;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public HashMap<Object, Object> getExtension() {
		return extension;
	}

	public void setExtension(HashMap<Object, Object> extension) {
		this.extension = extension;
	}
}
