/*
 * Checks three behaviours. clearInput on an OTextField must empty the text and reach a
 * controller's general inputCleared handler once, even when the controller was added twice. In
 * DATE style, ODatetimeEditor must drop the time part and give "" for null. After its clear
 * button, a date typed back in must be read again.
 */
package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OTextFieldTest {

	@Test
	void clearingTheInputReachesTheControllersGeneralHandler() {
		List<Object> sources = new ArrayList<Object>();
		// like OInitPerInfoPaneController, which only overrides the general overload
		DordeniaBasePanelController controller = new DordeniaBasePanelController() {
			@Override
			public void inputCleared(DordeniaBaseObjectEvent event) {
				sources.add(event.getSource());
			}
		};
		OTextField email = new OTextField();
		email.addInputClearListener(controller);
		// The same controller is added twice on purpose. The assertion below expects a single
		// call, so a repeated registration must not double the notification.
		email.addInputClearListener(controller);
		email.setText("a@b");
		email.clearInput();
		assertEquals("", email.getText());
		assertEquals(1, sources.size());
		assertSame(email, sources.get(0));
	}

	@Test
	void birthdayEditorBuiltLikeTheWizardGivesTheFormatItParses() {
		ODatetimeEditor editor = new ODatetimeEditor(
				com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle.DATE, null, null,
				new java.util.Date());
		editor.setDate("1990-05-06 13:14:15");
		// In DATE style the time 13:14:15 becomes 00:00:00, while the result keeps the full
		// "yyyy-MM-dd HH:mm:ss" layout.
		assertEquals("1990-05-06 00:00:00", editor.getDate());
		editor.setDate(null);
		assertEquals("", editor.getDate());
	}

	@Test
	void theDateTypedBackAfterTheCrossIsTheDate() throws Exception {
		ODatetimeEditor editor = new ODatetimeEditor(
				com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle.DATE, null, null,
				new java.util.Date());
		// This enables the clear button that the test presses below as component 1.
		editor.setEditorCanDelete(true);
		editor.setDate("1990-05-06");
		((javax.swing.JButton) editor.getComponent(1)).doClick();
		// After the clear button the editor has no date, so getDate gives "" just as it does after
		// setDate(null).
		assertEquals("", editor.getDate());
		javax.swing.JFormattedTextField field =
				((javax.swing.JSpinner.DefaultEditor) ((javax.swing.JSpinner) editor.getComponent(0)).getEditor()).getTextField();
		// The text goes into the spinner's own text field. commitEdit then parses it, and throws
		// ParseException for text it cannot read, hence the throws clause.
		field.setText("1990-05-06");
		field.commitEdit();
		assertEquals("1990-05-06 00:00:00", editor.getDate());
	}
}
