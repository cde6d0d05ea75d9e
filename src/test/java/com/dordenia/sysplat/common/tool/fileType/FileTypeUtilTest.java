/*
 * Checks the file-type table held by the FileTypeUtil singleton: tools per extension, the default
 * tool for plain text with its notepad icon, an empty list for an unknown extension, and which
 * data types cannot be created new.
 */
package com.dordenia.sysplat.common.tool.fileType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class FileTypeUtilTest {

	/** config/filetype.xml：扩展名找工具不分大小写；能新建的只有文本、网页和Office文档 */
	@Test
	void shippedTableAnswersToolsAndNewTypes() {
		FileTypeUtil types = FileTypeUtil.getInstance();
		assertEquals(Arrays.asList("word"), types.getTools("DOCX"));
		assertEquals(Arrays.asList(FileTypeUtil.DEFAULT_DFORMAT), types.getTools("txt"));
		assertEquals(Collections.emptyList(), types.getTools("is"));
		assertEquals("notepad", types.getFileIconMap().get(FileTypeUtil.DEFAULT_DFORMAT));
		assertTrue(types.getUnableNewTypes().containsAll(types.getDataTypes("pdf")));
		assertFalse(types.getUnableNewTypes().contains("docx"));
		assertFalse(types.getUnableNewTypes().contains("htmlx"));
	}
}
