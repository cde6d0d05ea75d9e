/*
 * Pairs an object with the name of a public no-argument method and reads the current value by
 * calling that method through reflection.
 */
package com.dordenia.sysplat.common.tool.validation;

import java.lang.reflect.Method;

/**
 * 被校验的值：某个对象（通常是输入框）和取值的无参方法名，如cardi(field, "getText")。
 */
public class Cardinality {

	private Object instance;
	private String getter;

	private Cardinality(Object instance, String getter) {
		this.instance = instance;
		this.getter = getter;
	}

	public static Cardinality cardi(Object instance, String getter) {
		return new Cardinality(instance, getter);
	}

	/** 被校验的对象 */
	public Object getInstance() {
		return instance;
	}

	/** 取值的方法名 */
	public String getGetter() {
		return getter;
	}

	/**
	 * 调用取值方法得到当前的值；char[]（如密码框）转为String
	 */
	public Object getValue() throws ReflectiveOperationException {
		// getMethod finds public methods only, inherited ones included; a wrong name throws
		// NoSuchMethodException, which callers catch as ReflectiveOperationException.
		Method method = instance.getClass().getMethod(getter);
		Object value = method.invoke(instance);
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		return value;
	}
}
