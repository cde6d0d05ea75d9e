/*
 * Builds a share form with a recipient search dropdown, a subject prefilled from the model's topic
 * and a wrapping message area, and sends it through the share model on a background thread. The
 * constructor adds Send and Cancel to the inherited toolbar before it checks the model's return
 * code, so a failed load still shows both buttons beside an error label but builds no form.
 * actionPerformed reads the fields on the event thread and covers the panel with the waiting
 * layer. It then calls model.share off the event thread and returns to the event thread to close
 * the waiting layer and either fire the closing events or show an alert.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 分享视图：收件人、主题、附言，“发送”经默认邮箱发出后关闭
 */
public class OISEditorSharePanel extends OISEditorStepPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private OISEditorShareModel model;
	private OSearchDropdown textReceiver;
	private JTextField textSubject;
	private JTextArea textContent;

	public OISEditorSharePanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorShareModel) parentModel;
		addButton(adapter.getLocalString("ISEditor_Send"), "SEND", this);
		addButton(adapter.getGlobalString("Global_Button_Cancel"), "CANCEL", this);
		// Any return code other than 1 stops here and leaves the three fields null;
		// actionPerformed checks textReceiver for this case, so Send then does nothing.
		if (this.model.getReturncode() != 1) {
			showErrorLabel(this.model.getReturnmsg());
			return;
		}
		labelTitle.setText(this.model.getTopic());
		// Insets are twice the spacing (spacing 5 gives 10). There are two columns, right-aligned
		// labels and a growing field column, and only the third row, the message area, grows
		// vertically.
		JPanel form = new JPanel(new MigLayout("insets " + 2 * model.getSpace() + ",wrap 2", "[right][grow,fill]", "[][][grow,fill]"));
		form.setOpaque(false);
		textReceiver = new OSearchDropdown();
		textReceiver.getModel().setISUsedInPips(true);
		textSubject = new JTextField(this.model.getTopic());
		textContent = new JTextArea();
		textContent.setLineWrap(true);
		form.add(new JLabel(adapter.getLocalString("ISEditor_SharePanel_Receiver")));
		form.add(textReceiver);
		form.add(new JLabel(adapter.getLocalString("ISEditor_SharePanel_Subject")));
		form.add(textSubject);
		form.add(new JLabel(adapter.getLocalString("ISEditor_SharePanel_Content")), "top");
		form.add(new JScrollPane(textContent));
		center.add(form, BorderLayout.CENTER);
	}

	public OSearchDropdown getTextReceiver() {
		return textReceiver;
	}

	public JTextField getTextSubject() {
		return textSubject;
	}

	public JTextArea getTextContent() {
		return textContent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("CANCEL".equals(e.getActionCommand())) {
			doBeforeClosed();
			return;
		}
		// Ignores unknown commands, and also the error state in which no form was built.
		if (!"SEND".equals(e.getActionCommand()) || textReceiver == null) {
			return;
		}
		List<String> addrs = textReceiver.getAddresses();
		// Addresses are joined with semicolons, so two addresses a and b become "a;b"; a null list
		// sends an empty recipient string.
		final String to = addrs == null ? "" : String.join(";", addrs);
		final String subject = textSubject.getText();
		final String content = textContent.getText();
		// No cancel command is passed, so the waiting layer shows no cancel button and every
		// toolbar button stays disabled until the result comes back.
		showWaiting(adapter.getLocalString("ISEditor_SharePanel_Tip_Sending"), null, null);
		Thread t = new Thread() {
			@Override
			public void run() {
				final boolean ok = model.share(to, subject, content);
				// The result is handled back on the event thread because it touches Swing
				// components.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						closeWaiting();
						// On success two events go out, code 7 with the snippet id and then code
						// 3, which is the event Cancel fires. On failure the panel stays open and
						// shows the model's message.
						if (ok) {
							fireISEditorChanged(new ISEditorEvent(7, model.getIsid()));
							fireISEditorChanged(new ISEditorEvent(3, null));
						} else {
							OISEditorTool.showAlertFrame(OISEditorSharePanel.this, model.getReturnmsg());
						}
					}
				});
			}
		};
		t.setName("ShareInfoSnippetThread");
		t.start();
	}

	/**
	 * Model change events are ignored by this panel.
	 */
	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
	}

	@Override
	public void doBeforeClosed() {
		fireISEditorChanged(new ISEditorEvent(3, null));
	}
}
