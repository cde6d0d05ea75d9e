/*
 * Holds one node's data: scalar attributes and flags, plus lists of node configs, IsView items,
 * concepts and labels, and a string-keyed map of IsView lists. Getters hand out the live
 * collections, so callers change the node by mutating them directly. Setters replace the
 * references.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.istpl.Istemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Percnode{
	
	private String id;
	private String name;
	private int height;
	/**
	 * childcount and iscount are stored on their own; nothing here derives them from islist or any
	 * other collection, so they can drift from actual sizes.
	 */
	private int childcount;
	private int iscount;
	private String property;
	private String covertype;
	private String selftpid;
	private String lasttpid;
	private String lastpnid;
	private String percclazz;
	private boolean access;
	private boolean connect;
	private boolean notnull;
	
	/**
	 * Every collection starts empty and non-null; only istemplate and the String fields start
	 * null.
	 */
	private List<Nodeconfig> configs = new ArrayList<Nodeconfig>();
	private List<IsView> islist = new ArrayList<IsView>();
	private Istemplate istemplate;
	private List<Concept> concepts = new ArrayList<Concept>();

	/**
	 * Maps a string key to a list of IsView, separate from islist; nothing here syncs the two.
	 */
	private HashMap<String,List<IsView>> preIsList = new HashMap<String,List<IsView>>();
	private List<Label> labelList = new ArrayList<Label>();
	
	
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
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getChildcount() {
		return childcount;
	}
	public void setChildcount(int childcount) {
		this.childcount = childcount;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getCovertype() {
		return covertype;
	}
	public void setCovertype(String covertype) {
		this.covertype = covertype;
	}
	public String getSelftpid() {
		return selftpid;
	}
	public void setSelftpid(String selftpid) {
		this.selftpid = selftpid;
	}
	public String getLasttpid() {
		return lasttpid;
	}
	public void setLasttpid(String lasttpid) {
		this.lasttpid = lasttpid;
	}
	public String getLastpnid() {
		return lastpnid;
	}
	public void setLastpnid(String lastpnid) {
		this.lastpnid = lastpnid;
	}
	public String getPercclazz() {
		return percclazz;
	}
	public void setPercclazz(String percclazz) {
		this.percclazz = percclazz;
	}
	public boolean isAccess() {
		return access;
	}
	public void setAccess(boolean access) {
		this.access = access;
	}
	public List<Nodeconfig> getConfigs() {
		return configs;
	}
	public void setConfigs(List<Nodeconfig> configs) {
		this.configs = configs;
	}
	/**
	 * Accessors are named getIsList and setIsList, so bean-style tools see a property named isList
	 * rather than islist.
	 */
	public List<IsView> getIsList() {
		return islist;
	}
	public void setIsList(List<IsView> islist) {
		this.islist = islist;
	}
	public Istemplate getIstemplate() {
		return istemplate;
	}
	public void setIstemplate(Istemplate istemplate) {
		this.istemplate = istemplate;
	}
	public List<Concept> getConcepts() {
		return concepts;
	}
	public void setConcepts(List<Concept> concepts) {
		this.concepts = concepts;
	}
	public boolean isConnect() {
		return connect;
	}
	public void setConnect(boolean connect) {
		this.connect = connect;
	}
	public HashMap<String, List<IsView>> getPreIsList() {
		return preIsList;
	}
	public void setPreIsList(HashMap<String, List<IsView>> preIsList) {
		this.preIsList = preIsList;
	}
	public boolean isNotnull() {
		return notnull;
	}
	public void setNotnull(boolean notnull) {
		this.notnull = notnull;
	}
	public int getIscount() {
		return iscount;
	}
	public void setIscount(int iscount) {
		this.iscount = iscount;
	}
	public List<Label> getLabelList() {
		return labelList;
	}
	public void setLabelList(List<Label> labelList) {
		this.labelList = labelList;
	}
	
}
