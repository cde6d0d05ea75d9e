/*
 * Builds the annotation pane for one info snippet and ties it to its controller and the last
 * auto-scan result. The constructor fills the pane's categories from the names of the snippet
 * template's annotation templates. It then registers the controller on the pane's auto-scan
 * button. showHandleAutoScanTags takes scanned tags and keeps a copy in the AutoScanner. It adds
 * them to the pane only after the user confirms.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.controller.AnnoViewController;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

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
		// With no snippet or no template, the category list stays empty instead of failing.
		List<String> categories = new ArrayList<String>();
		if (info != null && info.getIstemplate() != null) {
			for (Annotationtpl tpl : info.getIstemplate().getAnnotationtples()) {
				categories.add(tpl.getName());
			}
		}
		annoPane.setCategories(categories);
		annoPane.setEditableAll(editable);
		// The controller is created only after annoPane is set, and it is then registered on the
		// pane's auto-scan button.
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
	public void showHandleAutoScanTags(final List<AnnoTag> tags) {
		// The copy is stored before the dialog opens, so it holds the tags even if the user later
		// cancels.
		autoScanner.setTags(tags);
		StringBuilder text = new StringBuilder();
		for (AnnoTag tag : tags) {
			// Each tag becomes one line of the form category：value. An empty list gives an empty
			// message.
			text.append(tag.getCategory()).append("：").append(tag.getVal()).append('\n');
		}
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(parentPanel);
		OConfirmFrame confirm = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_AutoScan"),
				parentFrame.getFrameClass(), text.toString()) {
			@Override
			public void btnOkClick() {
				// Tags reach the pane only on OK, after the superclass handling. Cancelling leaves
				// the pane unchanged.
				super.btnOkClick();
				annoPane.addTags(tags);
			}
		};
		confirm.setFrameIcon(parentFrame.getFrameIcon());
		confirm.open();
		confirm.lockFrame(parentFrame);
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
			// Stores a copy, so later changes to the caller's list do not change the stored tags.
			// Package-private, so only code in this package can replace them.
			this.tags = new ArrayList<AnnoTag>(tags);
		}

		public void clearTags() {
			tags.clear();
		}
	}
}
