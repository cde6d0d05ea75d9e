/*
 * A single daemon thread, created and started lazily by getInstance, drains a queue of
 * "db.collection" names and asks the SQLService DAO to fill in full-text data for each. On start
 * it first scans every database's status for collections with full-text fields and queues them.
 * The pending set removes duplicates: a name already waiting is not queued again.
 */
package com.dordenia.data.fulltext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 数据层的全文索引线程（后台，随进程结束）：为建有全文索引（create index … (字段:fulltext)）的表补上
 * 记录的全文文本，查询时该字段的 = 条件也匹配文本中含有的词。
 * 启动时检查所有库中的全文索引表，之后处理数据服务在保存、修改、建索引时交来的表。
 */
public class FullTextThread extends Thread {

	private static Logger log = OriLog.getLogger(FullTextThread.class);

	private static FullTextThread instance = null;

	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized FullTextThread getInstance() {
		if (instance == null) {
			instance = new FullTextThread();
			instance.start();
		}
		return instance;
	}

	private FullTextThread() {
		super("FullTextThread");
		setDaemon(true);
	}

	/** 交来一个表（库.表），稍后为它补上全文文本 */
	public void index(String ns) {
		// add returns false when the name is already waiting, so repeated calls queue it once.
		if (pending.add(ns)) {
			queue.add(ns);
		}
	}

	@Override
	public void run() {
		scanAll();
		while (true) {
			String ns;
			try {
				ns = queue.take();
			} catch (InterruptedException ex) {
				// An interrupt ends the thread.
				return;
			}
			// Removed before indexing, so a name handed in during the run is queued again and
			// picks up later changes.
			pending.remove(ns);
			try {
				int n = SQLService.getDao().indexFullText(ns);
				// n is the number of records updated; zero is not logged.
				if (n > 0) {
					log.debug("全文索引 " + ns + "：" + n + "条记录");
				}
			} catch (Exception ex) {
				log.error("全文索引 " + ns + " 失败：" + OriLog.logStack(ex));
			}
		}
	}

	/** 所有库中建有全文索引的表 */
	private void scanAll() {
		try {
			SQLService dao = SQLService.getDao();
			// The first result object maps each database name to its status, which may hold a
			// "collection" map keyed by collection name.
			JSONObject dbs = dao.execute("get dbstatus").getJSONArray("result").getJSONObject(0);
			for (Map.Entry<String, Object> db : dbs.getMap().entrySet()) {
				JSONObject colls = ((JSONObject) db.getValue()).optJSONObject("collection");
				if (colls == null) {
					continue;
				}
				for (String coll : colls.getMap().keySet()) {
					String ns = db.getKey() + "." + coll;
					if (!dao.getFullTextFields(ns).isEmpty()) {
						index(ns);
					}
				}
			}
		} catch (Exception ex) {
			// A failed scan is logged at debug level only; the thread then goes on to the queue.
			log.debug("检查全文索引失败：" + ex.getMessage());
		}
	}
}
