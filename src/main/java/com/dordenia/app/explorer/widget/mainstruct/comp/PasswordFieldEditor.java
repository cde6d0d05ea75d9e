/*
 * A password input field used as a generic editor: it reports its text as a String, tracks whether
 * the user has edited it, and reveals the characters only after the current user re-enters their
 * login password. Document callbacks copy the focus flag into the dirty flag. focusGained sets
 * focus and clearDirty resets both flags, so text changes made before the field gains focus are
 * not counted.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.frame.PasswordInputFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;

public class PasswordFieldEditor extends OPasswordField implements
		CommonEditor, ShowPasswordListener {

	private boolean focus = false;
	private boolean dirty = false;

	private UIAdapterUtil adapter;

	public PasswordFieldEditor() {
		super();

		setCanShowPassword(true);
		addShowPasswordListener(this);

		adapter = UIAdapterUtil.getInstance();
	}

	@Override
	public void setValue(Object value) {
		// A null value leaves the field empty.
		this.setText(value == null ? "" : String.valueOf(value));
	}

	@Override
	public Object getValue() {
		return new String(getPassword());
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	public void insertUpdate(DocumentEvent e) {
		super.insertUpdate(e);
		// Dirty only if the field has had focus since the last clearDirty, so setValue on a field
		// without focus leaves it clean.
		dirty = focus;
	}

	public void removeUpdate(DocumentEvent e) {
		super.removeUpdate(e);
		dirty = focus;
	}

	public void changedUpdate(DocumentEvent e) {
		super.changedUpdate(e);
		dirty = focus;
	}

	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		focus = true;
	}

	public void clearDirty() {
		dirty = false;
		focus = false;
	}

	/**
	 * Hiding happens at once through showPassword(false). Showing opens a PasswordInputFrame. Its
	 * confirm button closes the frame and compares the entry with the logged-in user's password:
	 * an exact match reveals the text, and any other entry is logged and answered with an alert.
	 * The cancel button only closes the frame.
	 */
	@Override
	public void showPassword(ShowPasswordEvent e) {
		final boolean show = e.isShow();
		if (!show) {
			showPassword(false);
			return;
		}
		
		final PasswordInputFrame frame = new PasswordInputFrame();
		frame.getLabelTip().setText(
				adapter.getLocalString("ISEditor_Label_PasswordInput"));
		frame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.close();
				String password = frame.getPassword();
				String pwd = DordeniaSystem.getInstance().getUser().getPwd();
				if (!password.equals(pwd)) {
					OriLog.getLogger(getClass()).info(
							"Input LoginPassword Error In OISEditor");
					OISEditorTool
							.showAlertFrame(PasswordFieldEditor.this,
									adapter.getLocalString("ISEditor_ErrorTip_PasswordInput"));
					return;
				}
				OriLog.getLogger(getClass()).info(
						"Input LoginPassword Success In OISEditor");
				showPassword(true);
			}
		});
		frame.getBtnNo().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.close();
			}
		});
		// With an enclosing frame, the prompt takes that frame's icon and class and locks it.
		// Without one, it locks the whole system instead.
		OBaseFrame parentFrame = FrameUtil
				.getParentFrame(this);
		if (parentFrame != null) {
			frame.setFrameIcon(parentFrame.getFrameIcon());
			frame.setFrameClass(parentFrame.getFrameClass());

			frame.open();
			frame.lockFrame(parentFrame);
		} else {
			frame.open();
			frame.lockSystem(true);
		}
	}
}
