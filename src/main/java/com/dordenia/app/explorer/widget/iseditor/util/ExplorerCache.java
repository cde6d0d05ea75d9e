/*
 * Keeps three in-memory caches for the IS editor: up to LastNewIsNum groups of recently edited
 * ISs, and the most recently used paths of the two path types, each list newest first and capped
 * at PathRecordNum. All three are static fields filled from OISEditorProcessor queries when the
 * instance is built, and getInstance hands out one shared instance. The instance registers itself
 * as an ExplorerListener, so explorerStateChanged updates or fully reloads the recent-IS map as
 * ISs are created, saved or retitled. Path lists change through updateByOKclick, deletePathUsage
 * and updateByChangePath, and the static getters return the live collections, not copies.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 浏览器相关的数据缓存
 */

public class ExplorerCache implements ExplorerListener {
 
	/** 单例模式 */
	private static ExplorerCache explorerCache = null;
	
	// 最近编辑IS数量
	public static final int LastNewIsNum = 5;
	
	/**
	 * Recently edited ISs by position: key 0 is the newest, keys run from 0 to size-1 without
	 * gaps, and there are at most LastNewIsNum entries. Each value is a group of ISs sharing
	 * inhertitle, label and localtitle when its first member has a serial number or version,
	 * otherwise a single IS. The code below moves entries by re-putting keys, so it relies on the
	 * keys staying contiguous.
	 */
	private static Map<Integer,ArrayList<IsView>> lastnewis;

	// 生活内容路径使用记录
	private static ArrayList<PathUsageRecord> lifecontentRecord;
	
	// 信息类别路径使用记录
	private static ArrayList<PathUsageRecord>  infoclassRecord;
	
	// 自动获取最近路径的最大数目
	public static final int PathRecordNum = 500;
	
	/**
	 * Building the instance loads every cache at once, so the first getInstance call runs all the
	 * queries.
	 */
	public ExplorerCache() {
        loadAllCache(null);
	}
	
	/**
	 * 获取单例-浏览器相关的数据缓存
	 * 
	 * @return
	 */
	public static ExplorerCache getInstance() {
		// Created on first request; later calls return the same instance.
		if (explorerCache == null) {
			explorerCache = new ExplorerCache();
		}
		return explorerCache;
	}
	
	/**
	 * 加载所有数据缓存
	 * 
	 * @param obj
	 */
	public void loadAllCache(Object[] obj) {
		// Registers this instance so that explorerStateChanged receives explorer events.
		OISEditorProcessor.addExplorerListener(this);
		loadlastnewis(LastNewIsNum);
		loadlifecontentRecord(PathRecordNum);
		loadinfoclassRecord(PathRecordNum);
	}
	
	// 自动获取生活内容路径数据
	  private void loadlifecontentRecord(int num) {
		  // Starts from an empty list, so a null or empty query result leaves an empty cache
		  // instead of the previous one.
		  lifecontentRecord = new ArrayList<PathUsageRecord>();
		  String sql = " pathtype='生活内容' order by lastusetime desc";
		  // Rows are ordered by lastusetime descending, so the most recently used come first.
		  List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(sql);
		  if(records == null || records.isEmpty()) return;
		  if(records.size() <= num){
			  // When the result fits, the returned list itself is kept, which requires it to be an
			  // ArrayList.
			  lifecontentRecord = (ArrayList<PathUsageRecord>) records;
		  }else{
			  // Otherwise copies only the newest num rows; with 620 rows and num 500, rows 0 to
			  // 499 are kept.
			  lifecontentRecord = new ArrayList<PathUsageRecord>(records.subList(0, num)); 
		  }
	  }
	  
	  
	// 自动获取信息类别路径数据
	  private void loadinfoclassRecord(int num) {
		  // Same steps as loadlifecontentRecord, for the other path type.
		  infoclassRecord = new ArrayList<PathUsageRecord>();
		  String sql = " pathtype='信息类别' order by lastusetime desc";
		  List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(sql);
		  if(records == null || records.isEmpty()) return;
		  if(records.size() <= num){
			  infoclassRecord = (ArrayList<PathUsageRecord>) records;
		  }else{
			  infoclassRecord = new ArrayList<PathUsageRecord>(records.subList(0, num)); 
		  }
	  }
	
	/** 事件触发器 */
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		// A missing isid or tpid stays null; values that are present must be Strings or the casts
		// throw.
		HashMap<String, Object> map = ee.getParams();
		String isid = null;
		if (map.get("isid") != null){
			isid = (String)map.get("isid");
		}
		String tpid = null;
		if (map.get("tpid") != null) {
			tpid = (String)map.get("tpid");
		}
		
		// Type 0 puts the new IS at the front of the recent map, as its whole group when it
		// belongs to one.
		if (ee.getEventType() == 0) {// 新建某个Is		
			IsView isvnew = searchIsView(isid, tpid);
			// 当前缓存里没有最新编辑的数据
			if (lastnewis.isEmpty()) {
				ArrayList<IsView> value = new ArrayList<IsView>();
				value.add(isvnew);
				getLastnewis().put(0, value);
			} else {
				// 当前缓存里有最新编辑的数据
				// 将最新编辑的数据存储在集合最前
				if (isvnew.getViewfields().get("serialno")!=null && !isvnew.getViewfields().get("serialno").equals("") && !isvnew.getViewfields().get("serialno").toString().equals("0")) {
					// 如果已经存在集合中，则更新它的所有该组id；如果没有，则新增一组。不能仅仅更新最新的那一个，不然会出现错乱
					boolean isSame = false;
					int insertkey = 0;
					// Groups are matched by joining inhertitle, label and localtitle and comparing
					// the result with the first member of each group.
					String isViewPath = (String)isvnew.get("inhertitle") + (String)isvnew.get("label") + isvnew.get("localtitle");
					for (int i=0;i<lastnewis.size();i++) {
						ArrayList<IsView> value = lastnewis.get(i);
						IsView isView = (IsView)value.get(0);
						String isViewPathMap = (String)isView.get("inhertitle") + (String)isView.get("label") + isView.get("localtitle");
						if (isViewPath.equals(isViewPathMap)) {
							isSame = true;
							insertkey = i;
							break;
						}
					}
					if (!isSame) {
						// 新增一组数据
						String selectsql = " inhertitle = '" + sqlText(isvnew.get("inhertitle")) + "' and label = '" + sqlText(isvnew.get("label")) + "' and localtitle = '" + sqlText(isvnew.get("localtitle")) + "' and status!='deleted' order by serialno asc";
						// Loads the whole group of non-deleted ISs sharing the three fields,
						// ordered by serialno; sqlText doubles quotes so the values cannot end the
						// literals.
						List<IsView> serialnois = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
				
						// Moves every entry back one key, starting from the end so nothing is
						// overwritten before it is copied. Key LastNewIsNum-1 is never copied:
						// with 5 entries, key 4 takes key 3's group and the oldest group is
						// dropped, while with 3 entries the map grows to 4. Key 0 is then
						// replaced.
						for (int i=this.getLastnewis().size()-1;i>=0;i--) {
							if (i!=LastNewIsNum-1) {
								this.getLastnewis().put(i+1, this.getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = (ArrayList<IsView>)serialnois;
						lastnewis.put(0, value);
					} else {
						// 更新最新的那一组数据,并排到最前面
						String selectsql = " inhertitle = '" + sqlText(isvnew.get("inhertitle")) + "' and label = '" + sqlText(isvnew.get("label")) + "' and localtitle = '" + sqlText(isvnew.get("localtitle")) + "' and status!='deleted' order by serialno asc";
						List<IsView> serialnois = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
						// The matched group is refreshed from the query, so its members include
						// the new IS.
						lastnewis.put(insertkey, (ArrayList<IsView>)serialnois);
						if (insertkey != 0) {
							ArrayList<IsView> value = lastnewis.get(insertkey);
							// Moves keys 1 to insertkey back by one, then puts the refreshed group
							// at 0. For insertkey 2, key 2 takes key 1 and key 1 takes key 0,
							// while later keys stay where they are.
							for (int i=lastnewis.size()-1;i>0; i--) {
								if (i<=insertkey) {
									lastnewis.put(i, lastnewis.get(i-1));
								}
							}
							lastnewis.put(0, value);
						}
					}
				} else if (isvnew.getViewfields().get("version")!=null && !isvnew.getViewfields().get("version").toString().equals("")) { 
					// 如果已经存在集合中，则更新它的所有该组id；如果没有，则新增一组（放在最前面，且条数还是5组，就是删掉最后面的）。不能仅仅更新最新的那一个，不然会出现错乱
					boolean isSame = false;
					int insertkey = 0;
					String isViewPath = (String)isvnew.get("inhertitle") + (String)isvnew.get("label") + isvnew.get("localtitle");
					for (int i=0;i<lastnewis.size();i++) {
						ArrayList<IsView> value = lastnewis.get(i);
						IsView isView = (IsView)value.get(0);
						String isViewPathMap = (String)isView.get("inhertitle") + (String)isView.get("label") + isView.get("localtitle");
						if (isViewPath.equals(isViewPathMap)) {
							isSame = true;
							insertkey = i;
							break;
						}
					}
					if (!isSame) {
						// 新增一组数据
						String selectsql = " inhertitle = '" + sqlText(isvnew.get("inhertitle")) + "' and label = '" + sqlText(isvnew.get("label")) + "' and localtitle = '" + sqlText(isvnew.get("localtitle")) + "' and status!='deleted' order by archivedtime asc";
						// Same as the serial-number branch, except the group is ordered by
						// archivedtime.
						List<IsView> versionis = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
				
						for (int i=this.getLastnewis().size()-1;i>=0;i--) {
							if (i!=LastNewIsNum-1) {
								this.getLastnewis().put(i+1, this.getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = (ArrayList<IsView>)versionis;
						lastnewis.put(0, value);
					} else {
						// 更新最新的那一组数据,并排到最前面
						String selectsql = " inhertitle = '" + sqlText(isvnew.get("inhertitle")) + "' and label = '" + sqlText(isvnew.get("label")) + "' and localtitle = '" + sqlText(isvnew.get("localtitle")) + "' and status!='deleted' order by archivedtime asc";
						List<IsView> versionis = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
						lastnewis.put(insertkey, (ArrayList<IsView>)versionis);
						if (insertkey !=0) {
							ArrayList<IsView> value = lastnewis.get(insertkey);
							for (int i=lastnewis.size()-1;i>0; i--) {
								if (i<=insertkey) {
									lastnewis.put(i, lastnewis.get(i-1));
								}
							}
							lastnewis.put(0, value);
						}
					}
				} else {
					// 非分组版本的，插入到集合最前,并移出最末一组数据
					for (int i=this.getLastnewis().size()-1;i>=0;i--) {
						if (i!=LastNewIsNum-1) {
							this.getLastnewis().put(i+1, this.getLastnewis().get(i));
						}
					}
					// Without a serial number or version, the IS forms a single-member group at
					// the front.
					ArrayList<IsView> value = new ArrayList<IsView>();
					value.add(isvnew);
					getLastnewis().put(0, value);
					
				}
			}
			
		} else if (ee.getEventType() == 1) {// 保存IS
			// Type 1: a saved IS is updated in place when it is cached, triggers a full reload
			// when its group changes, and otherwise is added as a new front entry.
			IsView isv = searchIsView(isid, tpid);
			boolean flag = false;
			boolean toGroup = false;   // 保存的版本是 "某组降版本" 时，且这一组(某版本、某历久期)在最新编辑缓存里面已经存在了
			// Labelled so the inner branches can leave both loops at once.
			exist:
				for (int i=0;i<lastnewis.size();i++) {
					ArrayList<IsView> value = lastnewis.get(i);
					for (int j=0;j<value.size();j++) {
						IsView isView = (IsView)value.get(j);
						// Found by id; an in-place update needs localtitle on both the cached and
						// the saved copy, otherwise the search goes on.
						if (isView.getId().equals(isid)) {
							flag = true;
							if (isView.get("localtitle")!=null && isv.get("localtitle")!=null) {// 有更新内容
								if (isView.get("localtitle").equals(isv.get("localtitle"))) {
									// 标题没变
									if (isView.get("serialno")!=null && !isView.get("serialno").equals(isv.get("serialno")) // 有序号，且序号变了
											|| isView.get("version")!=null && !isView.get("version").equals(isv.get("version")) ) { // 有版本，且版本变了
										// A changed serial number or version moves the IS to
										// another group, so the map is rebuilt. The new map
										// replaces the one being iterated, so the loop must end
										// right away.
										loadlastnewis(LastNewIsNum);
										break exist;
									}
									// 在现有缓存中更新数据，并排到最前面
									value.set(j, isv);
									if (i==0) { 
										break exist;
									}
									// For i equal to 3, keys 3, 2 and 1 take the groups of keys 2,
									// 1 and 0 before the saved group goes to 0.
									for(int k=i;k>0;k--){
										lastnewis.put(k, lastnewis.get(k-1));	
									}
									lastnewis.put(0, value);
									break exist;
								} else {
									// 标题变了，更新缓存
									loadlastnewis(LastNewIsNum);
									break exist;
								}
							}
						}
					}
					// Not found by id in this group: if the saved IS shares the group's three
					// fields, it belongs there, so the map is rebuilt to include it.
					if (!flag) {
						IsView isView = (IsView)value.get(0);
						String isviewString = (String)isView.get("inhertitle") + isView.get("label") + isView.get("localtitle");
						String isvString = (String)isv.get("inhertitle") + isv.get("label") + isv.get("localtitle");
						if (isviewString.equals(isvString)) {
							toGroup = true;
							// 不增加新的数组，修改当前历史记录缓存表
							loadlastnewis(LastNewIsNum);
							break;
						}
					}
				}
			
			// 集合里没有，新增一组(或多组)，如果是分组版本，重新获取那一组数据
			if (!flag && !toGroup) {
				// Not cached at all: insert at the front just as for a new IS, loading the full
				// group when it has a serial number or version.
				if (isv.getViewfields().get("serialno")!=null && !isv.getViewfields().get("serialno").equals("") && !isv.getViewfields().get("serialno").toString().equals("0")) {
					String selectsql = " inhertitle = '" + sqlText(isv.get("inhertitle")) + "' and label = '" + sqlText(isv.get("label")) + "' and localtitle = '" + sqlText(isv.get("localtitle")) + "' and status!='deleted' order by serialno asc";
					List<IsView> serialnois = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
			
					for (int i=this.getLastnewis().size()-1;i>=0;i--) {
						if (i!=LastNewIsNum-1) {
							this.getLastnewis().put(i+1, this.getLastnewis().get(i));
						}
					}
					ArrayList<IsView> value = (ArrayList<IsView>)serialnois;
					lastnewis.put(0, value);
					
				} else if (isv.get("version")!=null && !isv.get("version").equals("")) {
					String selectsql = " inhertitle = '" + sqlText(isv.get("inhertitle")) + "' and label = '" + sqlText(isv.get("label")) + "' and localtitle = '" + sqlText(isv.get("localtitle")) + "' and status!='deleted' order by archivedtime asc";
					List<IsView> versionis = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
			
					for (int i=this.getLastnewis().size()-1;i>=0;i--) {
						if (i!=LastNewIsNum-1) {
							this.getLastnewis().put(i+1, this.getLastnewis().get(i));
						}
					}
					ArrayList<IsView> value = (ArrayList<IsView>)versionis;
					lastnewis.put(0, value);
					
				} else {
					for (int i=this.getLastnewis().size()-1;i>=0;i--) {
						if (i!=LastNewIsNum-1) {
							this.getLastnewis().put(i+1, this.getLastnewis().get(i));
						}
					}
					ArrayList<IsView> value = new ArrayList<IsView>();
					value.add(isv);
					getLastnewis().put(0, value);
					
				}
			}
		} else if (ee.getEventType() == 2) {// 某个Is标题改变
			// Type 2: any cached IS with this id triggers a full reload, because localtitle is
			// part of the group key.
			for (int i=0;i<lastnewis.size();i++) {
				ArrayList<IsView> value = lastnewis.get(i);
				for (int j=0;j<value.size();j++) {
					IsView isView = (IsView)value.get(j);
					if (isView.getId().equals(isid)) {
						loadlastnewis(LastNewIsNum);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 根据标识取获取IsView视图
	 * 
	 * @param isid
	 * @param tpid
	 * @return
	 */
	private IsView searchIsView(String isid, String tpid) {
		// Returns the first view found for the ids, or null when there is none.
		List<IsView> isViews = OISEditorProcessor.getListViewsByIds(isid, tpid);
		if (isViews == null || isViews.isEmpty()) {
			return null;
		}
		return isViews.get(0);
	}
	
	/**
	 * 将文本转为SQL字符串字面量中的内容（单引号加倍）
	 * 
	 * @param value
	 * @return
	 */
	private static String sqlText(Object value) {
		// Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. A null value becomes the text "null", a Date is written as
		// OISEditorTool.format gives it, and any other non-String value throws ClassCastException.
		return String.valueOf(value instanceof Date ? OISEditorTool.format((Date) value) : (String) value).replace("'", "''");
	}
	
	/**
	 * 加载最新编辑的Is列表
	 * @param num
	 */
	private void loadlastnewis(int num) {
		// Rebuilt from scratch on each call, which replaces the map that callers got earlier from
		// getLastnewis.
		lastnewis = new HashMap<Integer,ArrayList<IsView>>();
		
		String sql = "status!='deleted' order by updatedtime desc";

		// Pages hold num*m rows, 50 for num 5, and are fetched newest updatedtime first, starting
		// at page 1.
		int m = 10;  // 每页条数为 num*m
		int n = 1;   // 页数
		int key = 0;
		boolean flag = false;
		while(flag == false) {
			List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", n, num*m);
			if(lookISLists == null || lookISLists.isEmpty()) flag = true;
			else
			{
				Iterator<IsView> iterator = lookISLists.iterator();	
				while(iterator.hasNext()) {
					IsView isView = iterator.next();
					// With one to num-1 groups, this IS is added unless its group is already
					// present; at num groups the next row ends the scan; with no groups it becomes
					// key 0.
					if(lastnewis.size()>0 && lastnewis.size() < num){
						boolean isSame = false;
						// 	最新记录还未到LastNew数量（5个），且有编号和版本
						// 先判断有没有编号
						if (isView.getViewfields().get("serialno") != null && !isView.getViewfields().get("serialno").equals("") && !isView.getViewfields().get("serialno").toString().equals("0")){
							// 如果已经存在集合中，则不再新增；如果没有，则新增一组
							String isViewPath = (String)isView.get("inhertitle") + (String)isView.get("label") + isView.get("localtitle");
							// The scan compares against each group's first member; during this
							// pass every group holds one IS.
							for (int i=0;i<lastnewis.size();i++) {
								ArrayList<IsView> value = lastnewis.get(i);
								IsView isv = (IsView)value.get(0);
								String isViewPathMap = (String)isv.get("inhertitle") + (String)isv.get("label") + isv.get("localtitle");
								if (isViewPath.equals(isViewPathMap)) {
									isSame = true;
								}
							}
							if (!isSame) {
								// key equals size-1 before the increment, so each new entry lands
								// at the next free key.
								key++;
								ArrayList<IsView> value = new ArrayList<IsView>();
								value.add(isView);
								lastnewis.put(key, value);
							} 
						} else if(isView.getViewfields().get("version")!= null && !isView.getViewfields().get("version").toString().equals("")) {
							// 再判断有没有版本
							// 如果已经存在集合中，则不再新增；如果没有，则新增一组
							String isViewPath = (String)isView.get("inhertitle") + (String)isView.get("label") + isView.get("localtitle");
							for (int i=0;i<lastnewis.size();i++) {
								ArrayList<IsView> value = lastnewis.get(i);
								IsView isv = (IsView)value.get(0);
								String isViewPathMap = (String)isv.get("inhertitle") + (String)isv.get("label") + isv.get("localtitle");
								if (isViewPath.equals(isViewPathMap)) {
									isSame = true;
								}
							}
							if (!isSame) {
								key++;
								ArrayList<IsView> value = new ArrayList<IsView>();
								value.add(isView);
								lastnewis.put(key, value);
							} 
						} else {
							// 插入单条数据
							key++;
							ArrayList<IsView> value = new ArrayList<IsView>();
							value.add(isView);
							lastnewis.put(key, value);	
						}
					} else if(!lastnewis.isEmpty()) {
						// 最新记录数量已经达到设定数，则结束
						flag = true;
						// Leaves the row loop, and flag also stops paging.
						break;
					} else{
						
						// 插入单条数据
						key = 0;
						ArrayList<IsView> value = new ArrayList<IsView>();
						value.add(isView);
						lastnewis.put(key, value);	
						
					}
				}		
			}
			
			// A short page means there are no more rows, so paging stops without another query.
			if(lookISLists != null && !lookISLists.isEmpty() && lookISLists.size() < num*m) flag = true;
			n++;
		} 
		
		// 如果是分组版本，重新获取那一组数据
		for (int i=0;i<lastnewis.size();i++) {
			// Second pass: each grouped entry is replaced by its full group from the database,
			// ordered by serialno or archivedtime. Example: recent rows A1 and A2 of group X, then
			// B, C, D, E and F, give keys X, B, C, D and E, and X is then expanded to all its
			// members.
			ArrayList<IsView> value = lastnewis.get(i);
			IsView isv = (IsView)value.get(0);
			if (isv.getViewfields().get("serialno")!=null && !isv.getViewfields().get("serialno").equals("") && !isv.getViewfields().get("serialno").toString().equals("0")) {
				String selectsql = " inhertitle = '" + sqlText(isv.get("inhertitle")) + "' and label = '" + sqlText(isv.get("label")) + "' and localtitle = '" + sqlText(isv.get("localtitle")) + "' and status!='deleted' order by serialno asc";
				List<IsView> serialnois = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
		
				value = (ArrayList<IsView>)serialnois;
				lastnewis.put(i, value);
				
			} else if (isv.getViewfields().get("version")!=null && !isv.getViewfields().get("version").toString().equals("")) {
				String selectsql = " inhertitle = '" + sqlText(isv.get("inhertitle")) + "' and label = '" + sqlText(isv.get("label")) + "' and localtitle = '" + sqlText(isv.get("localtitle")) + "' and status!='deleted' order by archivedtime asc";
				List<IsView> versionis = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
		
				value = (ArrayList<IsView>)versionis;
				lastnewis.put(i, value);
			}
		}
			
	}

	/**
	 * Returns the live map; callers see a later reload only by calling again.
	 */
	public static Map<Integer,ArrayList<IsView>> getLastnewis() {
		return lastnewis;
	}

	public static ExplorerCache getExplorerCache() {
		return explorerCache;
	}

	public static ArrayList<PathUsageRecord> getLifecontentRecord() {
		return lifecontentRecord;
	}


	public static ArrayList<PathUsageRecord> getInfoclassRecord() {
		return infoclassRecord;
	}
	
	// 点击OK按钮后执行
	public void updateByOKclick(String curPath) {
		// The path type is the text before the first dash. The path must contain a dash or
		// substring throws, and any other type is ignored.
		String pathType = curPath.substring(0,curPath.indexOf("-"));
		if(pathType.equals("生活内容")) { 
			updatePathUsage(lifecontentRecord, curPath, pathType);
		}else if(pathType.equals("信息类别")) {
			updatePathUsage(infoclassRecord, curPath, pathType);
		}
	}
	
	// 更新使用记录
	private void updatePathUsage(ArrayList<PathUsageRecord> pathUsageRecords,String curPath, String pathType) {
		Date curDate = new Date();
		PathUsageRecord record = null;
		boolean inCache = false;
		int index = 0;
		// Linear search by path; the first match is used.
		for(int i=0;i<pathUsageRecords.size();i++) {
			PathUsageRecord pathUsageRecord = pathUsageRecords.get(i);
			if(pathUsageRecord.getPath().equals(curPath)) { 
				inCache = true;
				index = i;
				record = pathUsageRecord;
				break;
			}
		}
		if(inCache == true && record != null) {  // 使用过该路径
			// A path used before gets the current time and one more use, moves to the front, and
			// is written back.
			record.setLastUseTime(curDate);
			record.setUsageCount(record.getUsageCount()+1);
			pathUsageRecords.remove(index);
			pathUsageRecords.add(0, record);
			OISEditorProcessor.updatePathUsageRecord(record);
		}else {   // 未使用该路径
			record = new PathUsageRecord();
			record.setId(null);
			record.setPath(curPath);
			record.setPathType(pathType);
			record.setUsageCount(1);
			record.setFirstUseTime(curDate);
			record.setLastUseTime(curDate);
			// The record is created through OISEditorProcessor first, so the cached copy carries
			// the id returned by that call.
			String id = OISEditorProcessor.createPathUsageRecord(record);
			record.setId(id);
			// The new record goes to the front; at the cap, the entries from index PathRecordNum-1
			// to the end are then cleared.
			if(pathUsageRecords.size()<PathRecordNum) { // 未达到上限
				pathUsageRecords.add(0, record);
			}else { // 达到上限
				pathUsageRecords.add(0, record);
				pathUsageRecords.subList(PathRecordNum-1, pathUsageRecords.size()).clear();
			}
			
		}
	}
	
	// 点击删除按钮后执行
	public static void deletePathUsage(String path) {
		// Removes the first cached record with this path; only the in-memory list changes here.
		String pathType = path.substring(0,path.indexOf("-"));
		if(pathType.equals("生活内容")) { 
			for(int i=0;i<lifecontentRecord.size();i++) {
				PathUsageRecord pathUsageRecord = lifecontentRecord.get(i);
				if(pathUsageRecord.getPath().equals(path)) {
					lifecontentRecord.remove(i);
					break;
				}
			}
		}else if(pathType.equals("信息类别")) {
			for(int i=0;i<infoclassRecord.size();i++) {
				PathUsageRecord pathUsageRecord = infoclassRecord.get(i);
				if(pathUsageRecord.getPath().equals(path)) {
					infoclassRecord.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Matches by id, so cached records need non-null ids; only the path of the first match is
	 * rewritten.
	 */
	public static void updateByChangePath(PathUsageRecord record) {
		String pathType = record.getPathType();
		if(pathType.equals("生活内容")) { 
			for(int i=0;i<lifecontentRecord.size();i++) {
				PathUsageRecord pathUsageRecord = lifecontentRecord.get(i);
				if(pathUsageRecord.getId().equals(record.getId())) {
					pathUsageRecord.setPath(record.getPath());
					break;
				}
			}
		}else if(pathType.equals("信息类别")) {
			for(int i=0;i<infoclassRecord.size();i++) {
				PathUsageRecord pathUsageRecord = infoclassRecord.get(i);
				if(pathUsageRecord.getId().equals(record.getId())) {
					pathUsageRecord.setPath(record.getPath());
					break;
				}
			}
		}
		
	}
}
