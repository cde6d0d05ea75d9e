/*
 * Container panel that shows one centered child at a time: a waiting label, an error label or the
 * real editor. showWaitingPane sets loading to true, while showErrorMsgPane and addUnstrcEditor
 * clear it. Subclasses such as HtmlEditor and ImageEditor read loading in completeLoad to tell
 * whether the waiting label is still up. Each swap calls removeAll first, so only the latest child
 * remains. The nested CustomChangeSupport keeps a plain listener list for custom change events.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 非结构化数据编辑器的容器：加载中显示等待提示，出错显示错误信息，加载完毕显示编辑器本身
 */
public abstract class EditorPane extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * 编辑器的显示状态：初始（新建）、加载中、加载完毕
	 */
	public enum EditorState {
		INIT, LOADING, END
	}

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * True only while the waiting label is displayed; subclasses read it in completeLoad.
	 */
	protected boolean loading = false;

	protected CustomChangeSupport customSupport = new CustomChangeSupport();

	public EditorPane() {
		setLayout(new BorderLayout());
		setOpaque(false);
	}

	/**
	 * 用编辑器替换当前显示的内容
	 */
	public void addUnstrcEditor(JComponent editor) {
		loading = false;
		removeAll();
		add(editor, BorderLayout.CENTER);
		// revalidate and repaint are needed because the panel may already be visible when its
		// child is replaced.
		revalidate();
		repaint();
	}

	public void showWaitingPane() {
		loading = true;
		showText(adapter.getLocalString("ISEditor_Tip_Loading"), Color.DARK_GRAY);
	}

	public void showErrorMsgPane(String msg) {
		loading = false;
		showText(msg, Color.RED.darker());
	}

	private void showText(String text, Color color) {
		removeAll();
		// A null message shows an empty label instead of failing.
		JLabel label = new JLabel(text == null ? "" : text, SwingConstants.CENTER);
		label.setForeground(color);
		add(label, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * 从本地文件载入（由支持的编辑器重写）
	 */
	public void LoadFile(String path) {
	}

	/**
	 * Returns null here; editors that accept local files override it with their own extensions.
	 */
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return null;
	}

	/**
	 * 重新显示Office文档（由Office编辑器重写）
	 */
	public void refreshOffice() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * 自定义变化事件的监听者列表
	 */
	public static class CustomChangeSupport {

		private List<CustomChangeListener> listeners = new ArrayList<CustomChangeListener>();

		public boolean hasCustomChangeListener(CustomChangeListener listener) {
			return listeners.contains(listener);
		}

		public void addCustomChangeListener(CustomChangeListener listener) {
			listeners.add(listener);
		}

		public void removeCustomChangeListener(CustomChangeListener listener) {
			listeners.remove(listener);
		}

		public void fireCustomStateChanged(CustomChangeEvent event) {
			// Iterates over a copy, so a listener may add or remove listeners while being
			// notified; a listener added twice is called twice.
			for (CustomChangeListener listener : new ArrayList<CustomChangeListener>(listeners)) {
				listener.customStateChanged(event);
			}
		}
	}
}
