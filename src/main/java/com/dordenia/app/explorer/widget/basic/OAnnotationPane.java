/*
 * Builds an annotation editor. A category box, word field and add button feed tags into a list,
 * the Delete key removes selected tags, and an auto-scan button is exposed through TagPane.
 * Changes made through the pane set a dirty flag that callers read with isDirty and reset with
 * clearDirty. The editable flag gates adding and deleting, while auto-scan is enabled separately;
 * TagPaneModel reads the same list model, so it always reflects what is shown.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 标注面板：按类别添加标注词，列出已有标注（Delete键删除所选），并可自动识别正文中的关键词
 */
public class OAnnotationPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private TagPane tagpane = new TagPane();
	private DefaultListModel<AnnoTag> listModel = new DefaultListModel<AnnoTag>();
	private JList<AnnoTag> list = new JList<AnnoTag>(listModel);
	private JComboBox<String> cbCategory = new JComboBox<String>();
	private JTextField tfWord = new JTextField(10);
	private JButton btnAdd;
	/**
	 * Set by adding, removing, clearing a non-empty list or updating a category; only clearDirty
	 * resets it.
	 */
	private boolean dirty = false;
	private boolean editable = true;

	public OAnnotationPane() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setLayout(new BorderLayout());
		setOpaque(false);
		btnAdd = new JButton(adapter.getLocalString("ISEditor_Button_Add"));
		JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		input.setOpaque(false);
		input.add(cbCategory);
		input.add(tfWord);
		input.add(btnAdd);
		input.add(tagpane.getBtnAutoScan());
		add(input, BorderLayout.NORTH);
		list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
				AnnoTag tag = (AnnoTag) value;
				// Shows category, a full-width colon, then value, instead of the tag's own string.
				return super.getListCellRendererComponent(l, tag.getCategory() + "：" + tag.getVal(), index, sel, focus);
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		// The button and Enter in the word field share one handler.
		ActionListener addAction = e -> addInput();
		btnAdd.addActionListener(addAction);
		tfWord.addActionListener(addAction);
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete does nothing on a read-only pane; dirty is set only if at least one tag
				// was selected.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && editable) {
					for (AnnoTag tag : list.getSelectedValuesList()) {
						listModel.removeElement(tag);
						dirty = true;
					}
				}
			}
		});
	}

	/**
	 * 可选的标注类别（中文名）
	 */
	public void setCategories(List<String> categories) {
		// Old items are removed first, so a second call replaces the categories rather than
		// appending.
		cbCategory.removeAllItems();
		for (String c : categories) {
			cbCategory.addItem(c);
		}
	}

	private void addInput() {
		String word = tfWord.getText().trim();
		Object cat = cbCategory.getSelectedItem();
		// A blank word, no chosen category or a read-only pane adds nothing and leaves the field
		// text in place.
		if (word.isEmpty() || cat == null || !editable) {
			return;
		}
		List<AnnoTag> tags = new ArrayList<AnnoTag>();
		// Tags from the field are marked "user", which getUserTags filters on.
		tags.add(new AnnoTag(cat.toString(), word, "user"));
		addTags(tags);
		tfWord.setText("");
	}

	/**
	 * 加入标签（同类别同值的不重复加入）
	 */
	public void addTags(List<AnnoTag> tags) {
		if (tags == null) {
			return;
		}
		for (AnnoTag tag : tags) {
			// Duplicates are found with AnnoTag's equals through the list model; a tag already
			// present is skipped without setting dirty.
			if (!listModel.contains(tag)) {
				listModel.addElement(tag);
				dirty = true;
			}
		}
	}

	public List<AnnoTag> getTags() {
		// Returns a new list; changing it leaves the pane unchanged, though the tags inside are
		// the listed objects.
		List<AnnoTag> ret = new ArrayList<AnnoTag>();
		for (int i = 0; i < listModel.size(); i++) {
			ret.add(listModel.get(i));
		}
		return ret;
	}

	public void removeAllTag() {
		// Clearing an empty list leaves dirty as it was.
		if (!listModel.isEmpty()) {
			dirty = true;
		}
		listModel.clear();
	}

	public AnnoTag getAnnoTag(String cnType, String word) {
		for (AnnoTag tag : getTags()) {
			// Linear search that returns the first tag matching both category and value, or null.
			if (tag.getCategory().equals(cnType) && tag.getVal().equals(word)) {
				return tag;
			}
		}
		return null;
	}

	public void updateTagCat(AnnoTag tag, String cnType) {
		if (tag == null) {
			return;
		}
		// The listed tag is changed in place, so a repaint is enough; the editable flag is not
		// checked here.
		tag.setCategory(cnType);
		dirty = true;
		list.repaint();
	}

	public void setEditableAll(boolean editable) {
		// The auto-scan button keeps its state; setEnableAutoScan controls it.
		this.editable = editable;
		btnAdd.setEnabled(editable);
		tfWord.setEnabled(editable);
		cbCategory.setEnabled(editable);
	}

	public void setEnableAutoScan(boolean enable) {
		tagpane.getBtnAutoScan().setEnabled(enable);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
	}

	public TagPane getTagpane() {
		return tagpane;
	}

	/**
	 * 标签区：自动识别按钮与标签数据
	 */
	public class TagPane {

		private JButton btnAutoScan;
		private TagPaneModel model = new TagPaneModel();

		TagPane() {
			btnAutoScan = new JButton(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_AutoScan"));
			// The button carries this action command for whichever listener handles the scan.
			btnAutoScan.setActionCommand("AUTO_FULL_CONTEXT_SCAN");
		}

		public JButton getBtnAutoScan() {
			return btnAutoScan;
		}

		public TagPaneModel getModel() {
			return model;
		}
	}

	public class TagPaneModel {

		/**
		 * 去掉已存在的标签
		 */
		public List<AnnoTag> filterAutoScanTags(List<AnnoTag> tags) {
			List<AnnoTag> ret = new ArrayList<AnnoTag>();
			for (AnnoTag tag : tags) {
				// Keeps input order and drops tags already listed and later repeats within the
				// input; nothing is added to the list here.
				if (!listModel.contains(tag) && !ret.contains(tag)) {
					ret.add(tag);
				}
			}
			return ret;
		}

		public List<AnnoTag> getUserTags() {
			List<AnnoTag> ret = new ArrayList<AnnoTag>();
			for (AnnoTag tag : getTags()) {
				// The constant comes first, so a null createtype just fails the test.
				if ("user".equals(tag.getCreatetype())) {
					ret.add(tag);
				}
			}
			return ret;
		}
	}
}
