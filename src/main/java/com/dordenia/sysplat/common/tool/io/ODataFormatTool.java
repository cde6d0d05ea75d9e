package com.dordenia.sysplat.common.tool.io;

/**
 * 判断文字能否转为某种数值类型。
 */
public class ODataFormatTool {

	/** 十进制小数，可带正负号和指数，如“-1.5”“3”“2e3” */
	private static final String FLOAT_PATTERN = "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?";

	/** 文字是否为long范围内的整数 */
	public static boolean isLong(String text) {
		if (text == null) {
			return false;
		}
		try {
			Long.parseLong(text.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** 文字是否为int范围内的整数 */
	public static boolean isInteger(String text) {
		if (text == null) {
			return false;
		}
		try {
			Integer.parseInt(text.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** 文字是否为float范围内的十进制数 */
	public static boolean isFloat(String text) {
		if (text == null || !text.trim().matches(FLOAT_PATTERN)) {
			return false;
		}
		return !Float.isInfinite(Float.parseFloat(text.trim()));
	}
}
