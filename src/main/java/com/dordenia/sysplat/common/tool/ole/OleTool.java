/*
 * Asks the native library for documents open in running Office instances, turning a null answer
 * into an empty string.
 */
package com.dordenia.sysplat.common.tool.ole;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * Office文档的COM相关查询。
 */
public class OleTool {

	/**
	 * 正在运行的Office实例中打开的文档路径，以“,”分隔；本地库没有返回时为空串
	 */
	public static String GetRunningDocs() {
		String docs = new ONativeFunctions().GetRunningDocs();
		return docs == null ? "" : docs;
	}
}
