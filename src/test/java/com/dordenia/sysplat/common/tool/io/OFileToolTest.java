/*
 * Checks the file-size text and file-name helpers of OFileTool.
 */
package com.dordenia.sysplat.common.tool.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OFileToolTest {

	/** 属性面板显示的文件大小：1024进位，最多两位小数 */
	@Test
	void longToFileSizeText() {
		// 1536 / 1024 = 1.5 gives 1.5KB and 2359296 / 1048576 = 2.25 gives 2.25MB; whole values
		// print with no decimal point.
		assertEquals("0B", OFileTool.longToFileSize(0));
		assertEquals("1023B", OFileTool.longToFileSize(1023));
		assertEquals("1KB", OFileTool.longToFileSize(1024));
		assertEquals("1.5KB", OFileTool.longToFileSize(1536));
		assertEquals("2.25MB", OFileTool.longToFileSize(2359296));
		assertEquals("3GB", OFileTool.longToFileSize(3L * 1024 * 1024 * 1024));
	}

	/** 扩展名取最后一个“.”之后、且在最后一个路径分隔符之后的部分，大小写不变 */
	@Test
	void extensionHandling() {
		assertEquals("DOCX", OFileTool.getExtensionName("C:\\文档\\周报.v2.DOCX"));
		assertEquals("is", OFileTool.getExtensionName("/tmp/包/a.is"));
		// The dot in the folder name does not count, and a name ending in a dot has an empty
		// extension.
		assertEquals("", OFileTool.getExtensionName("/tmp/dir.d/README"));
		assertEquals("", OFileTool.getExtensionName("name."));
		assertEquals("周报.v2", OFileTool.getFileNameNoEx("周报.v2.DOCX"));
		assertEquals("README", OFileTool.getFileNameNoEx("README"));
		// Slashes become dashes before the call; the colon and question mark are removed.
		assertEquals("会议纪要2020-01-01 1000.docx",
				OFileTool.filterIllegalCharForWindows("会议纪要2020/01/01 10:00?.docx".replace("/", "-")));
	}
}
