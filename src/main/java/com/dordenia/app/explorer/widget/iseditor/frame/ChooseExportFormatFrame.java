/*
 * Builds a dialog that asks whether to export in the information-package format or in the item's
 * original format. A tip label and two radio buttons sit in a one-column grid, and a ButtonGroup
 * keeps exactly one of them selected. The package option starts selected. Callers read the choice
 * with isDordeniaFormat or preset it with setDordeniaFormat. The yes button's text is replaced
 * with the localized "previous" string.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 导出格式选择：信息包格式（.is）或原格式。“是”按钮作“上一步”，“否”按钮作“下一步”
 */
public class ChooseExportFormatFrame extends ONormalFrame {

	private static final long serialVersionUID = 1L;

	private ORadioButton rbDordenia;
	private ORadioButton rbOriginal;

	/**
	 * @param tip       提示文字
	 * @param radioText 信息包格式选项的文字
	 * @param dformat   信息的原格式，如 docx
	 */
	public ChooseExportFormatFrame(String tip, String radioText, String dformat) {
		super("", "OISEditor", true, new boolean[] { true, true, false });
		setIconifiable(false);
		setFrameIconShowed(false);
		// The spacing unit sets the gap between grid rows and, multiplied by 4 and 2, the empty
		// border around the pane.
		int space = adapter.getGlobalBaseSize("SPACING");

		JPanel pane = new JPanel(new GridLayout(3, 1, 0, space));
		pane.setOpaque(false);
		pane.setBorder(BorderFactory.createEmptyBorder(4 * space, 4 * space, 2 * space, 4 * space));
		JLabel label = new JLabel(tip == null ? "" : tip);
		label.setFont(adapter.getGlobalFont("BODY_FONT"));
		pane.add(label);

		rbDordenia = new ORadioButton(radioText == null ? "" : radioText);
		// A null or empty original format falls back to "txt", so the localized pattern always
		// gets a value (null gives "txt", "docx" stays "docx").
		String format = dformat == null || dformat.isEmpty() ? "txt" : dformat;
		rbOriginal = new ORadioButton(String.format(adapter.getLocalString("ISEditor_RadioButton_ExportOriginal"), format));
		rbDordenia.setOpaque(false);
		rbOriginal.setOpaque(false);
		// Grouping makes the two options mutually exclusive, so a false result from
		// isDordeniaFormat means the original-format option is selected.
		ButtonGroup group = new ButtonGroup();
		group.add(rbDordenia);
		group.add(rbOriginal);
		rbDordenia.setSelected(true);
		pane.add(rbDordenia);
		pane.add(rbOriginal);
		setWorkPane(pane);

		getBtnYes().setText(adapter.getLocalString("Pips_Operation_Previous"));
		// The height is half the medium dialog height, using integer division.
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"), adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT") / 2);
	}

	/**
	 * 是否以信息包格式导出
	 */
	public boolean isDordeniaFormat() {
		return rbDordenia.isSelected();
	}

	/**
	 * 选择原格式（测试与调用方可直接设定）
	 */
	public void setDordeniaFormat(boolean dordenia) {
		if (dordenia) {
			rbDordenia.setSelected(true);
		} else {
			rbOriginal.setSelected(true);
		}
	}
}
