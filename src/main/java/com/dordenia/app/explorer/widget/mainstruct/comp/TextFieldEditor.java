/*
 * Single-line text field that implements CommonEditor. setValue loads text without marking the
 * field dirty, getValue returns the current text, and any later change sets dirty until
 * clearDirty. addLayoutTplListener attaches a listener as an action, focus or document listener,
 * depending on its type and the event name.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 单行文本字段
 */
public class TextFieldEditor extends JTextField implements CommonEditor, DocumentListener {

	private static final long serialVersionUID = 1L;

	private boolean dirty = false;
	private boolean setting = false;

	public TextFieldEditor() {
		getDocument().addDocumentListener(this);
	}

	@Override
	public void setValue(Object data) {
		// setText fires remove and insert events, and the setting flag keeps them from marking the
		// field dirty.
		setting = true;
		// Null becomes an empty field; dirty is not reset here.
		setText(data == null ? "" : data.toString());
		setting = false;
	}

	@Override
	public Object getValue() {
		return getText();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void clearDirty() {
		dirty = false;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// The first matching branch wins. For example, a listener that is both an ActionListener
		// and a FocusListener, with eventType "actionPerformed", is added only as an action
		// listener. Inputs that match no branch are ignored.
		if (listener instanceof ActionListener && ReflectUtil.containsMethod(ActionListener.class, eventType)) {
			addActionListener((ActionListener) listener);
		} else if (listener instanceof FocusListener && ReflectUtil.containsMethod(FocusListener.class, eventType)) {
			addFocusListener((FocusListener) listener);
		} else if (listener instanceof DocumentListener && ReflectUtil.containsMethod(DocumentListener.class, eventType)) {
			getDocument().addDocumentListener((DocumentListener) listener);
		}
	}

	private void changed() {
		if (!setting) {
			dirty = true;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		changed();
	}
}
