/*
 * Checks joining a list into text: by default each item gets single quotes and a comma between,
 * and a join with no quote undoes splitPath.
 */
package com.dordenia.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UtilsTest {

	/** 用在SQL的 id in (…) 中：各项加单引号，项内单引号写成两个 */
	@Test
	void changeListToStringQuotesForSqlIn() {
		assertEquals("'a','b''c'", Utils.changeListToString(Arrays.asList("a", "b'c")));
		assertEquals("'x','o''k'", Utils.changeListToString(Arrays.asList("x", "o'k"), "'", ","));
		assertEquals("a-b", Utils.changeListToString(Utils.splitPath("a-b", "-"), "", "-"));
	}
}
