/*
 * Registers rules against values keyed by object identity and getter name, runs them one key at a
 * time or for every key, and counts the keys whose last run failed. Calls to that() fill a rule
 * list per key in registration order. validate(key) runs every rule in that list, hands each
 * message to its reporter and stores one failed flag per key in invalids. getInvlidateNum() counts
 * the true flags.
 */
package com.dordenia.sysplat.common.tool.validation;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 登记“某个值用某条规则校验，结果交给谁”，再按值或全部校验。
 */
public class DefaultValidationBuilder {

	private static Logger log = OriLog.getLogger(DefaultValidationBuilder.class);

	/** 一条登记：值、规则、接收者 */
	private static class Entry {
		Cardinality cardinality;
		Validator validator;
		Reporter reporter;
	}

	/** 键 → 该值的各条登记 */
	private Map<String, List<Entry>> entries = new LinkedHashMap<String, List<Entry>>();

	/** 键 → 最近一次校验是否未通过 */
	private Map<String, Boolean> invalids = new LinkedHashMap<String, Boolean>();

	public DefaultValidationBuilder that(Cardinality cardinality, Validator validator, Reporter reporter) {
		Entry entry = new Entry();
		entry.cardinality = cardinality;
		entry.validator = validator;
		entry.reporter = reporter;
		String key = getKey(cardinality.getInstance(), cardinality.getGetter());
		List<Entry> list = entries.get(key);
		if (list == null) {
			list = new ArrayList<Entry>();
			entries.put(key, list);
		}
		list.add(entry);
		return this;
	}

	/**
	 * 对象和取值方法对应的键；同一对象同一方法总得同一个键
	 */
	public String getKey(Object instance, String getter) {
		// The identity hash ignores any equals or hashCode override, so the same object and getter
		// give the same key on every call.
		return instance.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(instance)) + "."
				+ getter;
	}

	/**
	 * 校验一个键登记的全部规则，每条的结果交给它的接收者（通过时为空串）
	 */
	public void validate(String key) {
		List<Entry> list = entries.get(key);
		if (list == null) {
			return;
		}
		boolean invalid = false;
		for (Entry entry : list) {
			String msg;
			try {
				msg = entry.validator.validate(entry.cardinality.getValue());
			} catch (ReflectiveOperationException ex) {
				// A failing getter counts as a failed rule with a fixed message, and the remaining
				// rules of the key still run.
				log.error(OriLog.logStack(ex));
				msg = "无法取得要校验的值";
			}
			// A rule that returns null passes, and its reporter receives an empty string.
			if (msg == null) {
				msg = "";
			}
			if (!msg.isEmpty()) {
				invalid = true;
			}
			if (entry.reporter != null) {
				entry.reporter.invalidate(entry.cardinality, msg);
			}
		}
		// Each run replaces the key's flag, so the count reflects only the latest validation of
		// each key.
		invalids.put(key, invalid);
	}

	/**
	 * 校验全部登记的值
	 */
	public void validate() {
		for (String key : new ArrayList<String>(entries.keySet())) {
			validate(key);
		}
	}

	/**
	 * 最近一次校验未通过的值的个数
	 */
	public int getInvlidateNum() {
		int num = 0;
		for (Boolean invalid : invalids.values()) {
			if (invalid) {
				num++;
			}
		}
		return num;
	}
}
