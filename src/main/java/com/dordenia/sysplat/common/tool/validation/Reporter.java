package com.dordenia.sysplat.common.tool.validation;

/**
 * 接收校验结果。
 */
public interface Reporter {

	/**
	 * @param cardinality
	 *            被校验的值
	 * @param errMsg
	 *            错误提示，校验通过时为空串
	 */
	void invalidate(Cardinality cardinality, String errMsg);
}
