/*
 * Checks taking the middle of a three-group match and splitting a list outside brackets and
 * quotes.
 */
package com.dordenia.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PatternUtilsTest {

	@Test
	void getMatchedStringReturnsSecondGroup() {
		// FROM matches the lower-case pattern, so the match ignores case; with no match the result
		// is an empty string.
		assertEquals("db.tb", PatternUtils.getMatchedString("(\\s+from\\s+)(.+)(\\s+order\\s+by)",
				"select * FROM db.tb order by a"));
		assertEquals("N(a:false, b:true)",
				PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", "select percnode N(a:false, b:true)").trim());
		assertEquals("", PatternUtils.getMatchedString("(\\s*\\[)(.*)(\\s*\\])", "no brackets"));
	}

	@Test
	void getValueListSplitsOutsideBracketsAndQuotes() {
		assertEquals(Arrays.asList("A(x:1 ,y:2)", "B"), PatternUtils.getValueList("A(x:1 ,y:2), B", ','));
		// Items come back trimmed, and the empty item between the two commas is dropped.
		assertEquals(Arrays.asList("m[a,b]", "t:'p,q'", "n"), PatternUtils.getValueList("m[a,b], t:'p,q',,n", ','));
	}
}
