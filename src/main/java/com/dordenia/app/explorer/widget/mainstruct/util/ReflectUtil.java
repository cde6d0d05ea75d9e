package com.dordenia.app.explorer.widget.mainstruct.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * 类（含其父类、接口）是否声明了给定名称的公共方法
	 */
	public static boolean containsMethod(Class<?> clazz, String methodName) {
		if (clazz == null || methodName == null) {
			return false;
		}
		// getMethods also returns inherited public methods. Parameters are not compared, so any
		// overload with the name counts.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName)) {
				return true;
			}
		}
		return false;
	}
}
