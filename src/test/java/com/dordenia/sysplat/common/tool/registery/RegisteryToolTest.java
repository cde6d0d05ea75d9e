/*
 * Calls each of the four Office installation checks of RegisteryTool and expects every one to
 * report false.
 */
package com.dordenia.sysplat.common.tool.registery;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class RegisteryToolTest {

	/** Office检查经本地库完成；本机没有Office */
	@Test
	void officeChecksAnswerThroughNativeLibrary() {
		assertFalse(RegisteryTool.checkMsWordInstalled());
		assertFalse(RegisteryTool.checkMsPptInstalled());
		assertFalse(RegisteryTool.checkMsExcelInstalled());
		assertFalse(RegisteryTool.checkOfficeActiveXInstalled());
	}
}
