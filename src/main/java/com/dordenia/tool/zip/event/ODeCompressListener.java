package com.dordenia.tool.zip.event;

import java.util.EventListener;

/**
 * 压缩文件查看器的监听者
 */
public interface ODeCompressListener extends EventListener {

	/**
	 * 解压完成
	 */
	void decompressOver(ODecompressEvent ode);

	/**
	 * 选中项变化（可否另存）
	 */
	void updateState(ODecompressEvent ode);
}
