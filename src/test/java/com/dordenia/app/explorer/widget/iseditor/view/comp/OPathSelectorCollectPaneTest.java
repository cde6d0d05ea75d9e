/*
 * Checks that OPathSelectorCollectPane loads history paths from records written with
 * OPathHistoryUtil and filters them. Each test points the static HISTORY_DIR at a fresh temporary
 * directory and restores the old value afterwards, so records written here do not mix with other
 * history.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilter;
import com.dordenia.app.explorer.widget.iseditor.util.OPathHistoryUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 路径选择器的历史面板：只列出同一维度、级数够深且通过过滤的历史路径，
 * 显示项与路径两表一一对应（历史面板管理者按序号取路径）
 */
class OPathSelectorCollectPaneTest {

	private String oldDir;

	private File dir;

	@BeforeEach
	void useTempHistory() throws Exception {
		// The old directory is kept so restore can put it back after each test.
		oldDir = OPathHistoryUtil.HISTORY_DIR;
		dir = Files.createTempDirectory("history").toFile();
		OPathHistoryUtil.HISTORY_DIR = dir.getPath();
	}

	@AfterEach
	void restore() {
		OPathHistoryUtil.HISTORY_DIR = oldDir;
		// Files are deleted first because File.delete does not remove a non-empty directory.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	@Test
	void historyKeepsSameDimensionDeepEnoughAndFiltered() {
		OPathHistoryUtil.writeRecordsToFile(Arrays.asList("生活内容-家庭-厨房-菜谱", "信息类别-文档-笔记",
				"生活内容-家庭", "生活内容-家庭-厨房-账单", "生活内容-工作-项目"), "test_pathSelector");
		List<OPathSelectorFilter> filters = new ArrayList<OPathSelectorFilter>();
		filters.add(obj -> !obj.toString().endsWith("账单"));

		OPathSelectorCollectPane pane = new OPathSelectorCollectPane();
		// Of the five records, three are dropped: the one under another top segment, the one with
		// only two levels, and the one the filter rejects. The other two stay in record order.
		pane.loadHistoryNodes("test", "生活内容-家庭-厨房", 3, filters);

		assertEquals(Arrays.asList("生活内容-家庭-厨房-菜谱", "生活内容-工作-项目"), pane.getModel().getHistoryPathes());
		// The display name joins the same levels with backslashes where the stored path uses
		// hyphens.
		assertEquals("生活内容\\工作\\项目", pane.getModel().getCollections().get(1).getName());
		// 两表按序号对应：第二项对应第二条路径
		int i = pane.getModel().getCollections().indexOf(pane.getModel().getCollections().get(1));
		assertEquals("生活内容-工作-项目", pane.getModel().getHistoryPathes().get(i));
	}
}
