package com.dordenia.sysplat.common.tool.validation;

/**
 * 一条校验规则。
 */
public interface Validator {

	/**
	 * @return 校验通过时为空串，否则为错误提示
	 */
	String validate(Object value);
}
