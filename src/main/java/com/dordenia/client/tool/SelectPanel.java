/*
 * Runs one SQL query through DBTool a page at a time and shows the returned records as XML, JSON
 * or SQL text in a read-only area. The constructor stores the query with ';' trimmed, takes
 * database and table names from its FROM clause, builds the toolbar and loads page 1. Each
 * next-page action appends another page and adds to the running record count. Refresh, or a change
 * of type or format, resets the paging state and reloads from page 1. Save writes the shown text
 * to a file, wrapping XML in a database element and JSON in brackets.
 */
package com.dordenia.client.tool;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FormatUtil;
import com.dordenia.platform.util.FormatXml;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Element;

public class SelectPanel extends JPanel implements ActionListener {

	String sql;

	Font font = new Font("微软雅黑", Font.BOLD, 14);
	Color lineColor = new Color(132, 187, 233);

	JLabel totallabel = new JLabel("总数");
	JLabel totalText = new JLabel();

	JLabel sizelabel = new JLabel("记录数");
	JLabel sizeText = new JLabel();

	JLabel currentlabel = new JLabel("当前页");
	JLabel currentText = new JLabel();

	JTextField perPageText = new JTextField();

	JButton refreshButton = new JButton("刷新(F5)");

	JButton nextButton = new JButton("下一页(N)");

	JButton saveButton = new JButton("保存(M)");

	JComboBox typebox = new JComboBox();

	JComboBox formatbox = new JComboBox();

	JLabel sqllabel = new JLabel("");

	JScrollPane scroll = new JScrollPane();

	/**
	 * Current 1-based page; refresh sets it to 1 and getNext increments it before querying.
	 */
	int iPage = 1;

	JPanel toolpane = new JPanel(new GridBagLayout());
	JTextArea outputArea = new JTextArea();

	/**
	 * Total record count reported by the most recent query result.
	 */
	int totalsize = 0;

	/**
	 * Records shown so far across all appended pages; compared with totalsize to decide whether
	 * more pages remain.
	 */
	int retsize = 0;

	/**
	 * Page size read from perPageText before every query.
	 */
	int iPerPage = 100;

	/**
	 * Filled by parseTables; used as the XML element name, in generated SQL, in the saved XML
	 * header and in the fetch-file folder name.
	 */
	String dbname = "";
	String tbname = "";

	DBTool dbtool = null;

	/**
	 * The order matters: sql must be set before init because init calls parseTables, which reads
	 * sql, and execute must come after init because it reads the combo boxes and writes the
	 * labels.
	 */
	public SelectPanel(String _sql,DBTool _service) {
		this.sql = PatternUtils.trim(_sql, ";");
		this.dbtool=_service;
		sqllabel.setText(sql);
		init();
		this.execute();
	}

	private void init() {

		this.parseTables();

		this.setBackground(Color.white);

		this.setLayout(new GridBagLayout());

		totallabel.setFont(font);
		sizelabel.setFont(font);
		currentlabel.setFont(font);

		totalText.setFont(font);
		sizeText.setFont(font);
		currentText.setFont(font);
		sqllabel.setFont(font);

		toolpane.setOpaque(false);
		toolpane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				lineColor));

		nextButton.addActionListener(this);
		nextButton.setActionCommand("next");

		refreshButton.addActionListener(this);
		refreshButton.setActionCommand("refresh");

		saveButton.addActionListener(this);
		saveButton.setActionCommand("save");

		toolpane.add(totallabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 12, 2, 2), 0, 0));
		toolpane.add(totalText, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 2, 2), 0, 0));
		toolpane.add(sizelabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 2), 0, 0));
		toolpane.add(sizeText, new GridBagConstraints(3, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 2, 2), 0, 0));
		toolpane.add(currentlabel, new GridBagConstraints(4, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 2, 2), 0, 0));
		toolpane.add(currentText, new GridBagConstraints(5, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 2, 2), 0, 0));

		toolpane.add(sqllabel, new GridBagConstraints(6, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 2, 2), 0, 0));

		toolpane.add(perPageText, new GridBagConstraints(8, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 2, 2), 0, 0));

		toolpane.add(typebox, new GridBagConstraints(9, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 2, 2), 0, 0));
		
		toolpane.add(formatbox, new GridBagConstraints(10, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 2, 5), 0, 0));

		toolpane.add(refreshButton, new GridBagConstraints(11, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 2, 5), 0, 0));
		
		toolpane.add(saveButton, new GridBagConstraints(12, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 2, 5), 0, 0));
		
		toolpane.add(nextButton, new GridBagConstraints(13, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 2, 5), 0, 0));

		perPageText.setFont(font);
		perPageText.setMinimumSize(new Dimension(60, 25));
		perPageText.setPreferredSize(new Dimension(60, 25));
		perPageText.setText("100");

		typebox.addItem("XML");
		typebox.addItem("JSON");
		typebox.addItem("SQL");
		typebox.setMinimumSize(new Dimension(120, 25));
		typebox.setPreferredSize(new Dimension(120, 25));

		formatbox.addItem("格式化");
		formatbox.addItem("非格式化");
		formatbox.setMinimumSize(new Dimension(160, 25));
		formatbox.setPreferredSize(new Dimension(160, 25));
		
		// Hidden until execute finds that fewer records have been shown than the total.
		nextButton.setVisible(false);

		currentText.setEnabled(false);
		totalText.setEnabled(false);
		sizeText.setEnabled(false);

		currentText.setText("1");
		currentText.setToolTipText("100/page");

		// Defaults are set before the listeners are attached because JComboBox fires an action
		// event on setSelectedIndex, which would otherwise trigger a refresh in the middle of
		// construction.
		typebox.setSelectedIndex(1);
		
		formatbox.setSelectedIndex(1);
		formatbox.addActionListener(this);
		formatbox.setActionCommand("format");
		
		typebox.addActionListener(this);
		typebox.setActionCommand("type");

		this.add(toolpane, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Replaces the scroll pane created at the field so the text area is the viewport's view.
		scroll = new JScrollPane(outputArea);
		scroll.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		scroll.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));

		outputArea.setFont(font);
		this.add(scroll, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						2, 0, 2, 0), 0, 0));

		outputArea.setEditable(false);
	}

	/**
	 * An empty field gives 0, while text that won't parse, such as "abc", falls back to 100 and
	 * rewrites the field to match.
	 */
	private void getPerPage() {
		try {
			String perpage = perPageText.getText().trim();
			if (perpage.length() == 0) {
				iPerPage = 0;
			} else {
				iPerPage = Integer.parseInt(perpage);
			}
		} catch (Exception e) {
			iPerPage = 100;
			perPageText.setText("100");
		}
	}

	/**
	 * Picks the keyword that ends the FROM list, checking WHERE first, then GROUP BY, then ORDER
	 * BY, and otherwise reading to the end of the query. SQLUtils then splits the matched text
	 * into database and table names.
	 */
	public void parseTables() {
		String regex = "";
		if (PatternUtils.isContains(sql, "\\s+where\\s+")) {
			regex = "(\\s+from\\s+)(.+)(\\s+where\\s+)";
		} else if (PatternUtils.isContains(sql, "\\s+group\\s+by\\s+")) {
			regex = "(\\s+from\\s+)(.+)(\\s+group\\s+by\\s+)";
		} else if (PatternUtils.isContains(sql, "\\s+order\\s+by\\s+")) {
			regex = "(\\s+from\\s+)(.+)(\\s+order\\s+by)";
		} else {
			regex = "(\\s+from\\s+)(.+)($)";
		}

		tbname = PatternUtils.getMatchedString(regex, sql);
		dbname = SQLUtils.getDBName(tbname);
		tbname = SQLUtils.getTableName(tbname);
	}

	/**
	 * The result's first "result" entry carries total, size and a nested "result" array of
	 * records. Each record is rendered by type index (0 XML, 1 JSON, 2 SQL), indented when format
	 * index is 0, and the page is appended to the existing text.
	 */
	private void execute() {
		try {
			getPerPage();
			JSONObject retxml = dbtool.execute(sql, iPage, iPerPage);
			int type = typebox.getSelectedIndex();
			int format = formatbox.getSelectedIndex();
			totalsize = retxml.getJSONArray("result").getJSONObject(0)
					.getInt("total");
			int isize = retxml.getJSONArray("result").getJSONObject(0)
					.getInt("size");
			
			// Accumulates across pages; with a total of 250 and 100 per page, retsize goes 100,
			// 200, 250.
			retsize += isize;
			this.totalText.setText(totalsize + "");
			this.sizeText.setText(retsize + "");

			StringBuilder out = new StringBuilder();
			List<JSONObject> records = retxml.getJSONArray("result")
					.getJSONObject(0).getJSONArray("result").getList();
			for (JSONObject record : records) {
				if (type == 0) {
					Element e = record.toElement(tbname);
					String out1=e.asXML();
					out.append(format==0? new FormatXml().print(out1):out1).append("\n");
				} else if (type == 1) {
					if(format==0){
						// The ",\n" after every JSON record lets save join them into an array once
						// it drops the final comma.
						out.append(record.toString(4)).append(",\n");
					}else{
						out.append(record.toString()).append(",\n");
					}
				} else {
					out.append(FormatUtil.ObjectToSQL(record, dbname, tbname,format==0?"    ":null));
				}
			}
			outputArea.setText(outputArea.getText() + "\n" + out.toString());

			// Estimates 20 pixels per line to move the view near the newly appended end.
			int height = 20;
			Point p = new Point();
			p.setLocation(0, outputArea.getLineCount() * height);
			scroll.getViewport().setViewPosition(p);

			// With the 250-record example, the button stays visible after pages 1 and 2 and hides
			// after page 3, when retsize equals totalsize.
			if (totalsize > retsize) {
				nextButton.setVisible(true);
			} else {
				nextButton.setVisible(false);
			}
		} catch (Exception ex) {
			// Replaces all text, including earlier pages, with the stack trace.
			outputArea.setText(OriLog.logStack(ex));
		}

	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Changing type or format reloads from page 1 so the area never mixes output styles.
		if ("format".equals(command)
				|| "type".equals(command)
				|| "refresh".equals(command)) {
			refresh();
		} else if ("next".equals(command)) {
			getNext();
		}else if ("save".equals(command)) {
			save();
		}
		outputArea.requestFocus();
	}

	/**
	 * retsize is not reset here, so the new page's size adds to the running count.
	 */
	public void getNext() {
		iPage++;
		currentText.setText(iPage + "");
		this.execute();
	}

	/**
	 * Returns the chosen absolute path, or null when the dialog is cancelled or closed.
	 */
	private String getSaveFile(FileFilter filter) {
		JFileChooser chooser = new JFileChooser(Utils.USER_DIR);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("保存查询结果");
		if (filter != null) {
			chooser.addChoosableFileFilter(filter);
		}
		int retval = chooser.showSaveDialog(null);
		if (retval == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			return file.getAbsolutePath();
		}
		return null;
	}

	public void save() {
		String out = outputArea.getText().trim();
		// Nothing to write when no records are shown.
		if (out.length() == 0) {
			return;
		}

		FileFilter imgType = null;
		if (typebox.getSelectedIndex() == 0) {
			imgType = new ExtFileFilter("XML files", new String[] { ".xml" });
		} else if (typebox.getSelectedIndex() == 1) {
			imgType = new ExtFileFilter("JSBON files",
					new String[] { ".json" });
		} else {
			imgType = new ExtFileFilter("SQL files", new String[] { ".sql" });
		}
		String filename = getSaveFile(imgType);
		if (filename != null) {
			try {
				// Appends the extension for the selected type when the chosen name lacks it,
				// comparing case-insensitively.
				if (typebox.getSelectedIndex() == 0) {
					if (!filename.toLowerCase().endsWith(".xml")) {
						filename += ".xml";
					}
				} else if (typebox.getSelectedIndex() == 1) {
					if (!filename.toLowerCase().endsWith(".json")) {
						filename += ".json";
					}
				} else {
					if (!filename.toLowerCase().endsWith(".sql")) {
						filename += ".sql";
					}
				}

				FileOutputStream fos = new FileOutputStream(filename);

				StringBuilder 	out1=new StringBuilder();

				// out1 only ever holds the XML opening tag; for the other types it stays empty, so
				// the first write adds nothing.
				if (typebox.getSelectedIndex() == 0) {
					out1.append("<database name=\"" + dbname + "\" total=\""
							+ this.totalText.getText() + "\">\n");
				} else if (typebox.getSelectedIndex() == 1) {
					// drop the trailing comma of the last record
					out = "[\n" + out.substring(0, out.length() - 1) + "\n]";
				}

				fos.write(out1.toString().getBytes());
				fos.write(out.getBytes());

				if (typebox.getSelectedIndex() == 0) {
					fos.write("\n</database>\n".getBytes());
				}

				fos.flush();
				fos.close();

				// When the service's fetch-file setting is "true", collected data is also written
				// into a folder named after the database and table.
				if(this.dbtool.sqlservice.getFetchFile().equalsIgnoreCase("true")){
					FileExchange.getInstance().writeAllDataToFile("."+Utils.FILE_SEPARATOR+dbname+"_"+tbname+"_files");
				}
				
				JOptionPane.showMessageDialog(this, "保存输出到文件：\n" + filename);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * Resets the page, the running count and the text before querying so the reload starts from
	 * page 1. When fetch-file is enabled, the FileExchange context is cleared along with them.
	 */
	public void refresh() {
		currentText.setText("1");
		iPage = 1;
		retsize = 0;
		outputArea.setText("");
		if(this.dbtool.sqlservice.getFetchFile().equalsIgnoreCase("true")){
			FileExchange.getInstance().clearContext();
		}
		this.execute();
	}

}
