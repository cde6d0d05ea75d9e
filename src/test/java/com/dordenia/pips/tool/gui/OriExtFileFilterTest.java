package com.dordenia.pips.tool.gui.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The choosers offer folders and the files with the given endings, written ".xls" or "*.xlsx". */
class OriExtFileFilterTest {

	@TempDir
	File tmp;

	@Test
	void acceptsFoldersAndTheGivenEndings() {
		OriExtFileFilter f = new OriExtFileFilter("Excel files", new String[] {".xls", "*.xlsx"});
		assertTrue(f.accept(tmp));
		assertTrue(f.accept(new File(tmp, "a.xls")));
		assertTrue(f.accept(new File(tmp, "B.XLSX")));
		assertFalse(f.accept(new File(tmp, "a.xml")));
		assertFalse(f.accept(new File(tmp, "xls")));
	}
}
