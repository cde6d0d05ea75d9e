package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.controller.AnnoViewController;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * 一条信息的标注面板与其控制器
 */
public class AnnoViewProxy {

	private InfoSnippet info;
	private OISEditorPanel parentPanel;
	private OAnnotationPane annoPane;
	private AnnoViewController controller;
	private AutoScanner autoScanner = new AutoScanner();

	public AnnoViewProxy(InfoSnippet info, OISEditorPanel parentPanel, boolean editable) {
		this.info = info;
		this.parentPanel = parentPanel;
		annoPane = new OAnnotationPane();
		List<String> categories = new ArrayList<String>();
		if (info != null && info.getIstemplate() != null) {
			for (Annotationtpl tpl : info.getIstemplate().getAnnotationtples()) {
				categories.add(tpl.getName());
			}
		}
		annoPane.setCategories(categories);
		annoPane.setEditableAll(editable);
		controller = new AnnoViewController(this);
		annoPane.getTagpane().getBtnAutoScan().addActionListener(controller);
	}

	public OAnnotationPane getAnnoPane() {
		return annoPane;
	}

	public AnnoViewController getController() {
		return controller;
	}

	public AutoScanner getAutoScanner() {
		return autoScanner;
	}

	public InfoSnippet getInfo() {
		return info;
	}

	public JComponent getParentPanel() {
		return parentPanel;
	}

	/**
	 * 让用户确认自动识别出的标签，确认后加入标注面板
	 */
	public void showHandleAutoScanTags(List<AnnoTag> tags) {
		autoScanner.setTags(tags);
		StringBuilder text = new StringBuilder();
		for (AnnoTag tag : tags) {
			text.append(tag.getCategory()).append("：").append(tag.getVal()).append('\n');
		}
		int ret = JOptionPane.showConfirmDialog(parentPanel, text.toString(),
				UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_AutoScan"), JOptionPane.OK_CANCEL_OPTION);
		if (ret == JOptionPane.OK_OPTION) {
			annoPane.addTags(tags);
		}
	}

	/**
	 * 最近一次自动识别出的标签
	 */
	public static class AutoScanner {

		private List<AnnoTag> tags = new ArrayList<AnnoTag>();

		public List<AnnoTag> getTags() {
			return tags;
		}

		void setTags(List<AnnoTag> tags) {
			this.tags = new ArrayList<AnnoTag>(tags);
		}

		public void clearTags() {
			tags.clear();
		}
	}
}
