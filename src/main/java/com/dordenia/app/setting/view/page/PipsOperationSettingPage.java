/*
 * Builds the backup and restore page. It has a backup button under a label naming the backup
 * folder, plus a restore path field with a file chooser and a restore button. The page is its own
 * action listener and dispatches on the command strings set in createButton. Restore first runs
 * the model's path check and stops when the check returns a message. Both actions then ask for
 * confirmation and call the model's start method only on OK. When the model says editing is not
 * allowed, every control is disabled at construction and a tip is shown instead.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.PipsOperationPageModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 信息库备份与还原页：备份到运行目录下的 backup 文件夹，或从 .cybak 文件还原。
 * 两者都在确认后交给 BackupAndRestoreService，由它写下指令并退出程序去执行。
 * 只有当前时段是本期且处于活动状态时才能操作。
 */
public class PipsOperationSettingPage extends BaseSettingPage implements ActionListener {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private PipsOperationPageModel model;

	private OTitleLine titleBackup;
	private JLabel labelBackupPath;
	private OButtonEx buttonBackup;

	private OTitleLine titleRecover;
	private OTextField textRecoverPath;
	private OButtonEx buttonChoose;
	private OButtonEx buttonRecover;

	private JLabel labelMsg;

	private int compHeight;
	private int space;
	private int btnWidth;
	private int btnHeight;

	public PipsOperationSettingPage() {
		super(SettingConstants.PIPSOPERATION_PAGE_ID);
		initComponents();
		calParameters();
		addComponents();
	}

	@Override
	public void initComponents() {
		Font bodyFont = adapter.getGlobalFont("BODY_FONT");
		model = new PipsOperationPageModel();

		titleBackup = createTitle(adapter.getLocalString("Setting_PipsOperation_Subtopic_Backup"));
		// The localized string is a format pattern whose placeholder receives the backup path.
		labelBackupPath = new JLabel(String.format(adapter.getLocalString("Setting_PipsOperation_Label_BackupPath"), model.getBackupPath()));
		labelBackupPath.setFont(bodyFont);
		buttonBackup = createButton(adapter.getLocalString("Setting_PipsOperation_Button_Backup"), "backup");

		titleRecover = createTitle(adapter.getLocalString("Setting_PipsOperation_Subtopic_Recover"));
		textRecoverPath = new OTextField();
		textRecoverPath.setFont(bodyFont);
		textRecoverPath.setCaption(adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Recover_File_Please"));
		buttonChoose = createButton(adapter.getLocalString("Setting_PipsOperation_Button_Choose"), "choose");
		buttonRecover = createButton(adapter.getLocalString("Setting_PipsOperation_Button_Recover"), "recover");

		labelMsg = new JLabel();
		labelMsg.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		labelMsg.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

		// This check runs once, here; the page has no code that enables the controls again later.
		if (!model.canEdit()) {
			buttonBackup.setEnabled(false);
			buttonChoose.setEnabled(false);
			buttonRecover.setEnabled(false);
			textRecoverPath.setEnabled(false);
			labelMsg.setText(adapter.getLocalString("Setting_PipsOperation_Tip_CannotEdit"));
		}
	}

	private OTitleLine createTitle(String text) {
		OTitleLine title = new OTitleLine();
		title.setNameText(text);
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
		return title;
	}

	private OButtonEx createButton(String text, String command) {
		OButtonEx button = new OButtonEx(text, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	@Override
	public void calParameters() {
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		btnWidth = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		setLayout(null);
		JComponent[] comps = { titleBackup, labelBackupPath, buttonBackup, titleRecover, textRecoverPath, buttonChoose, buttonRecover, labelMsg };
		for (JComponent comp : comps) {
			add(comp);
		}
	}

	@Override
	protected void reLayout() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		int offsetx = space * 6;
		int offsety = space * 4;
		int titleH = adapter.getStringH(titleBackup.getNameTextFont()) * 2;
		int rowx = offsetx + space * 4;
		// The path field takes half the page, at least 200: a 600-wide page gives 300, a 300-wide
		// page gives 200.
		int fieldW = Math.max(width / 2, 200);

		titleBackup.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		// The label stretches from the row start to the right margin.
		labelBackupPath.setBounds(rowx, offsety, width - rowx - offsetx, compHeight);
		offsety += compHeight + space;
		buttonBackup.setBounds(rowx, offsety, btnWidth, btnHeight);
		offsety += btnHeight + space * 4;

		titleRecover.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		textRecoverPath.setBounds(rowx, offsety, fieldW, compHeight);
		// The choose button is vertically centred on the field's row.
		buttonChoose.setBounds(rowx + fieldW + space * 2, offsety + (compHeight - btnHeight) / 2, btnWidth, btnHeight);
		offsety += compHeight + space;
		buttonRecover.setBounds(rowx, offsety, btnWidth, btnHeight);
		offsety += btnHeight + space * 2;
		labelMsg.setBounds(rowx, offsety, width - rowx - offsetx, compHeight);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("backup".equals(command)) {
			// Clears any earlier message before asking.
			labelMsg.setText("");
			confirm(adapter.getLocalString("Setting_PipsOperation_Confirm_Backup"), new Runnable() {
				@Override
				public void run() {
					model.startBackup();
				}
			});
		} else if ("choose".equals(command)) {
			// The chooser opens in the backup folder and lists only .cybak files. Cancelling
			// leaves the field unchanged.
			JFileChooser chooser = new JFileChooser(model.getBackupPath());
			chooser.setFileFilter(new FileNameExtensionFilter(adapter.getLocalString("Setting_PipsOperation_FileType"), "cybak"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				textRecoverPath.setText(file.getAbsolutePath());
			}
		} else if ("recover".equals(command)) {
			String path = textRecoverPath.getText().trim();
			// The check's result is shown as it is, and an empty result means the path is
			// accepted. The label is set either way, so a passing check also clears an old
			// message.
			String err = model.checkRecoverPath(path);
			labelMsg.setText(err);
			if (!err.isEmpty()) {
				return;
			}
			// The path is stored on the model before confirmation, so startRecover reads it from
			// the model.
			model.setRecoverPath(path);
			confirm(adapter.getLocalString("Setting_PipsOperation_Confirm_Recover"), new Runnable() {
				@Override
				public void run() {
					model.startRecover();
				}
			});
		}
	}

	/**
	 * 确认后执行：备份与还原都会退出程序
	 */
	private void confirm(String msg, final Runnable onOk) {
		OConfirmFrame frame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), SettingConstants.FRAMECLASS_SETTING, msg,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
			private static final long serialVersionUID = 1L;

			@Override
			public void btnOkClick() {
				// The base OK handling runs first and the action second; only this OK path runs
				// the action.
				super.btnOkClick();
				onOk.run();
			}
		};
		frame.open();
		// Locks the settings window while the confirmation is open.
		frame.lockFrame(SettingCache.getSettingFrame());
	}
}
