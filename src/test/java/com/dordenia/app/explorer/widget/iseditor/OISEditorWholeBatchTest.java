package com.dordenia.app.explorer.widget.iseditor;

import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.ACCOUNT;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.button;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.find;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.newSnippet;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.onEdt;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.open;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.period;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 工作1、2：新建信息填字段保存；打开信息修改保存。经 OISEditorFactory，在内存数据库上
 */
class OISEditorWholeBatchTest {

	@BeforeAll
	static void start() throws Exception {
		ISEditorTestBase.start();
	}

	private static CommonEditor titleEditor(MainContentPanel content) {
		String key = InfoSnippetHelper.getLocalTitleKey(OISEditorProcessor.getInfoSnippetFormat("", ACCOUNT));
		return OISEditorTool.getCompByFieldname(content, key);
	}

	// 工作1：新建信息，填标题后保存，信息在库中；保存后以打开方式重开
	@Test
	void createSnippetInWholeEditor() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000), "新建视图已建好");
		onEdt(() -> {
			titleEditor(view.getCompositeEditor()).setValue("新建的账户");
			button(view, "NEW_SAVE").doClick();
		});
		assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorBatchPanel, 20000), "保存后以打开方式重开");
		assertEquals(1, find(ACCOUNT, "新建的账户").size());
		onEdt(() -> f.getOISEditor().doDefaultCloseAction());
	}

	// 工作1的规则：标题为空不保存
	@Test
	void emptyTitleRefused() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000));
		onEdt(() -> {
			titleEditor(view.getCompositeEditor()).setValue("");
			button(view, "NEW_SAVE").doClick();
		});
		Thread.sleep(1500);
		assertTrue(f.getOISEditorView() instanceof OISEditorWholePanel, "未保存，仍在新建视图");
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 工作2：打开信息，改标题后保存
	@Test
	void openEditAndSave() throws Exception {
		String isid = newSnippet(ACCOUNT, "要修改的账户");
		Map<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(isid);
		data.put("isid", ids);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		OISEditorFactory f = open(OISEditorType.OPEN, data);
		OISEditorBatchPanel view = (OISEditorBatchPanel) f.getOISEditorView();
		assertTrue(waitFor(() -> button(view, "NEW_SAVE") != null && button(view, "NEW_SAVE").isEnabled(), 20000), "打开视图已建好");
		onEdt(() -> {
			MainContentPanel content = content(view);
			titleEditor(content).setValue("改过的账户");
			button(view, "NEW_SAVE").doClick();
		});
		assertTrue(waitFor(() -> find(ACCOUNT, "改过的账户").size() == 1, 20000), "修改已保存");
		assertTrue(find(ACCOUNT, "要修改的账户").isEmpty());
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 工作2的规则：打开信息不作修改，关闭时不问是否保存
	@Test
	void openUnchangedNotDirty() throws Exception {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(ACCOUNT);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "未修改的账户");
		Annotation anno = new Annotation();
		anno.setName(AnnotationType.PERSON);
		anno.setType(AssignType.USER);
		anno.getValues().add("张三");
		is.getAnnotations().add(anno);
		String isid = OISEditorProcessor.createInfoSnippet(is);
		Map<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(isid);
		data.put("isid", ids);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		OISEditorFactory f = open(OISEditorType.OPEN, data);
		OISEditorBatchPanel view = (OISEditorBatchPanel) f.getOISEditorView();
		assertTrue(waitFor(() -> button(view, "NEW_SAVE") != null && button(view, "NEW_SAVE").isEnabled(), 20000), "打开视图已建好");
		onEdt(() -> assertFalse(view.isDirty(), "未修改不应问是否保存"));
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	private static MainContentPanel content(java.awt.Component c) {
		if (c instanceof MainContentPanel && c.isShowing()) {
			return (MainContentPanel) c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				MainContentPanel found = content(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
