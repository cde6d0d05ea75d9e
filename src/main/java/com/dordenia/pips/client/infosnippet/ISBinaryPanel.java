/*
 * A one-row file field for binary snippet content: a path text box, plus buttons to pick a local
 * file, save the stored content to a chosen local file, and open the path with explorer.exe.
 * setText(val, true) records the original value. getText returns the trimmed typed path only when
 * it differs from that original, ignoring case, and returns an empty string otherwise, so callers
 * can tell whether a new file was picked. Saving works only once an original value exists, and it
 * sends that value with the target path to the PIPSAccessService.getUnstructData service.
 */
package com.dordenia.pips.client.infosnippet;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class ISBinaryPanel extends OriPanel {
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	OriTextField m_txtName = new OriTextField();
	OriButton m_btnSelect = new OriButton("选择");
	OriButton m_btnSave = new OriButton("保存");
	OriButton m_btnLocation = new OriButton("编辑");
	OriLabel m_labName = new OriLabel();

	/**
	 * Original value loaded from the data. While it is empty, the save button does nothing.
	 */
	String m_oldfilename = "";

	public ISBinaryPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * The text field in column 0 has weightx 1, so it takes all extra width. The three buttons in
	 * columns 1 to 3 keep their own size, each with a 5-pixel left gap.
	 */
	void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		m_pnlInfo.setLayout(gridBagLayout2);
		m_btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectfile();
			}
		});
		m_btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				savefile();
			}
		});
		m_btnLocation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				locationfile();
			}
		});
		m_txtName.setMinimumSize(new Dimension(124, 24));
		m_txtName.setPreferredSize(new Dimension(124, 24));
		m_pnlInfo.setPreferredSize(new Dimension(180, 30));
		m_pnlInfo.setMinimumSize(new Dimension(180, 30));
		this.setMinimumSize(new Dimension(180, 30));
		this.setPreferredSize(new Dimension(180, 30));
		this.add(m_pnlInfo, BorderLayout.CENTER);

		m_pnlInfo.add(m_txtName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		m_pnlInfo.add(m_btnSelect, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		m_pnlInfo.add(m_btnSave, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		m_pnlInfo.add(m_btnLocation, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	}

	/**
	 * Pass isold=true only when loading stored data. Values set with false leave the original
	 * alone, so getText still compares against the loaded name.
	 */
	public void setText(String val, boolean isold) {
		if (isold) {
			m_oldfilename = val;
		}

		m_txtName.setText(val);
	}

	public String getText() {
		String newfile = m_txtName.getText().trim();
		// Example: original "C:\a.bin" and field text " c:\A.BIN " trim and compare as equal, so
		// "" is returned.
		if (newfile.equalsIgnoreCase(m_oldfilename)) {
			return "";
		}
		return newfile;
	}

	private void selectfile() {
		JFileChooser chooser = new JFileChooser(Utils.USER_DIR);
		// Both files and directories can be chosen. The current path, if any, is preselected, and
		// a cancel leaves the field as it was.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("选择文件");
		String filename = m_txtName.getText().trim();
		if (filename.length() > 0) {
			chooser.setSelectedFile(new File(filename));
		}
		if (chooser.showDialog(this, "选择") == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			m_txtName.setText(file.getAbsolutePath());
		}
	}

	private void savefile() {
		if (m_oldfilename != null && m_oldfilename.length() > 0) {
			try {
				JFileChooser chooser = new JFileChooser(Utils.USER_DIR);
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setDialogTitle("选择文件");
				String filename = "";
				chooser.setSelectedFile(new File(m_oldfilename));
				// A cancel returns before the service is called, so nothing is sent.
				if (chooser.showDialog(this, "保存") != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File file = chooser.getSelectedFile();
				filename = file.getAbsolutePath();
				JSONObject obj = new JSONObject();
				// "dcontent" carries the original stored value, and "filename" carries the
				// absolute target path.
				obj.put("dcontent", m_oldfilename);
				obj.put("filename", filename);
				Service.execute("PIPSAccessService.getUnstructData", obj);
				// The field shows the target path only after the service call returns without
				// throwing. Since the original value is unchanged, getText now returns this path
				// unless it matches the original.
				m_txtName.setText(filename);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The path is passed to explorer.exe as typed, without trimming. Any launch failure is caught
	 * and ignored, so the button then has no visible effect.
	 */
	private void locationfile() {
		try {
			// pass the path as one argument so paths with spaces stay intact
			Runtime.getRuntime().exec(new String[] { "explorer.exe", m_txtName.getText() });
		} catch (Exception ex) {
		}
	}
}
