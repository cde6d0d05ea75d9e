package com.dordenia.platform.util.file;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.log.OriLog;

/**
 * 进程内的二进制内容缓存（标识 → StreamData）。程序与数据服务之间经它传递文件内容：
 * BinaryObject放入待保存的内容，查询时取出的文件也放在这里。
 */
public class FileExchange {

	private static Logger logger = OriLog.getLogger(FileExchange.class);

	private static final FileExchange instance = new FileExchange();

	private final Map<String, StreamData> context = Collections.synchronizedMap(new LinkedHashMap<String, StreamData>());

	private FileExchange() {
	}

	public static FileExchange getInstance() {
		return instance;
	}

	/** 缓存本身（标识 → 内容） */
	public Map<String, StreamData> getContext() {
		return context;
	}

	/** 以标识id放入内容，替换同标识的旧内容 */
	public void setContextVariable(String id, StreamData data) {
		StreamData old = context.put(id, data);
		if (old != null && old != data) {
			old.close();
		}
	}

	/** 取出并移出标识id的内容；没有时为null */
	public StreamData getContextVariable(String id) {
		return getContextVariable(id, true);
	}

	/** 取标识id的内容；remove为true时同时移出缓存 */
	public StreamData getContextVariable(String id, boolean remove) {
		return remove ? context.remove(id) : context.get(id);
	}

	/** 清空缓存 */
	public void clearContext() {
		synchronized (context) {
			for (StreamData sd : context.values()) {
				sd.close();
			}
			context.clear();
		}
	}

	/** 把缓存中的全部内容写到目录dir，每份一个文件，文件名为标识加原文件的扩展名 */
	public void writeAllDataToFile(String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		synchronized (context) {
			for (Map.Entry<String, StreamData> e : context.entrySet()) {
				String name = e.getValue().getFileName();
				String ext = "";
				if (name != null) {
					name = new File(name).getName();
					int idx = name.lastIndexOf('.');
					if (idx >= 0) {
						ext = name.substring(idx);
					}
				}
				try {
					e.getValue().writeToFile(new File(folder, e.getKey() + ext).getPath());
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		}
	}
}
