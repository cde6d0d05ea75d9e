/*
 * Runs init and release of the word splitter through the SemanticTool singleton; the order
 * matters, as the second release and the empty split both rely on the first release.
 */
package com.dordenia.sysplat.common.tool.semantic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SemanticToolTest {

	/** 桌面启动和退出时的分词库初始化与释放，经本地库完成；未初始化时再释放得-1，不调本地库 */
	@Test
	void initAndFinalizeFrisoThroughNativeLibrary() {
		SemanticTool tool = SemanticTool.getInstance();
		assertEquals(0, tool.InitFriso());
		assertEquals(0, tool.FinalizeFriso());
		assertEquals(-1, tool.FinalizeFriso());
		assertEquals("", tool.GetSplittedWords("未初始化 时"));
	}
}
