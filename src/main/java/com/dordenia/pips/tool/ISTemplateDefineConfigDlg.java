/*
 * Builds a Swing dialog for editing a template definition and converts between its widgets and one
 * JSONObject. The definition has a name and version plus five tabbed sections: properties, content
 * annotations, use and share records, travel records, and relations. The constructor first lays
 * out the widgets and wires listeners in jbInit, then calls checkGuiData(1) to set field
 * documents, preset one use record and load field choices from pipsfield.xml into three combo
 * boxes. setDataToGui spreads a JSONObject's name, ver and arrays into the widgets, and
 * getDataFromGui rebuilds one under the same keys. Each list section works the same way: its
 * Add/Save button merges an entry by a key field, Delete removes the selected entry, and clicking
 * an entry loads it back into the editing fields.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSubTabbedPane;
import com.dordenia.pips.tool.gui.OriTabbedPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Dialog whose data lives only in its widgets; the lists and the property panel are the sole store
 * between setDataToGui and getDataFromGui.
 */
public final class ISTemplateDefineConfigDlg extends OriConfDlg {
    /**
     * panel1 is the dialog's content panel: m_pnlInfo on the left spans two grid rows, and the OK
     * and Cancel buttons are stacked in the right column.
     */
    JPanel panel1 = new JPanel();
    OriPanel   m_pnlInfo=new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Title given to the constructor; it is applied later by setCustomData, not in the
	 * constructor.
	 */
	String m_strTitle="";
	OriButton m_btnOK=new OriButton();
	OriButton m_btnCancel=new OriButton();

	OriTextField    m_txtName=new OriTextField();
	OriTextField  m_txtVer=new OriTextField();
	OriLabel    m_labName=new OriLabel();
	OriLabel      m_labVer=new OriLabel();

	/**
	 * Holds the five section tabs built in jbInit, with the name and version row above it in
	 * m_pnlInfo.
	 */
	OriTabbedPane m_parampnl=new OriSubTabbedPane();
	ISPropertyPanel   m_propertypnl=new ISPropertyPanel();
	OriPanel m_annotationpnl=new OriPanel();
	OriPanel m_userecordpnl=new OriPanel();
	OriPanel m_relationpnl=new OriPanel();
	OriPanel m_travelrecordpnl=new OriPanel();
	/**
	 * Annotation entries are keyed by "name"; the add handler also stores empty "val" and "type"
	 * strings.
	 */
	OriList m_annotationlist=new OriList();
	OriScrollPane m_listPane=new OriScrollPane();
	OriLabel m_labAnnoName=new OriLabel();
	OriTextField m_txtAnnoName=new OriTextField();
	OriButton m_btnAdd=new OriButton("增加");
	OriButton m_btnDel=new OriButton("删除");

	/**
	 * Relation entries are keyed by "type" and also carry "valid" (always true when added here)
	 * and "grade" taken from m_txtRelaGrade.
	 */
	OriList m_relationlist=new OriList();
	OriScrollPane m_rlistPane=new OriScrollPane();
	OriLabel m_labRelaType=new OriLabel();
	OriTextField m_txtRelaType=new OriTextField();
	OriTextField m_txtUserecordShow=new OriTextField();
	OriTextField m_txtShareShow=new OriTextField();
	OriLabel m_labUserecordShow=new OriLabel();
	OriLabel m_labShareShow=new OriLabel();
	OriLabel m_labRelaGrade=new OriLabel();
	/**
	 * Grade entry for relations; checkGuiData(1) presets its text to "1", and the text is stored
	 * trimmed as the entry's "grade" string.
	 */
	OriNumberField m_txtRelaGrade=new OriNumberField(0,3,0.0,100.0,false);
	OriButton m_btnAdd1=new OriButton("保存");
	OriButton m_btnDel1=new OriButton("删除");

	/**
	 * Use-record entries are keyed by "name"; they come from the m_combUseField choices plus an
	 * "sname" display name, and a "系统调用" entry is preset by checkGuiData(1).
	 */
	OriList m_userecordlist=new OriList();
	OriScrollPane m_userecordPane=new OriScrollPane();
	OriLabel m_labUseField=new OriLabel();
	OriComboBox m_combUseField=new OriComboBox();
	OriButton m_btnAdd2=new OriButton("保存");
	OriButton m_btnDel2=new OriButton("删除");

	/**
	 * Share-record entries are keyed by "name" and are built from m_combShareField choices plus an
	 * "sname" display name.
	 */
	OriList m_sharelist=new OriList();
	OriScrollPane m_sharePane=new OriScrollPane();
	OriLabel m_labShareField=new OriLabel();
	OriComboBox m_combShareField=new OriComboBox();
	OriButton m_btnAdd3=new OriButton("保存");
	OriButton m_btnDel3=new OriButton("删除");

	/**
	 * Travel-record entries are keyed by "name" and carry "sname" and "dinit" from the two text
	 * fields below.
	 */
	OriList m_travellist=new OriList();
	OriScrollPane m_travelPane=new OriScrollPane();
	OriLabel m_labTravelField=new OriLabel();
	OriComboBox m_combTravelField=new OriComboBox();
	OriLabel m_labTravelSField=new OriLabel();
	OriLabel m_labTravelDInit=new OriLabel();
	OriTextField m_txtTravelSField=new OriTextField();
	OriTextField m_txtTravelDInit=new OriTextField();
	OriButton m_btnAdd4=new OriButton("保存");
	OriButton m_btnDel4=new OriButton("删除");



	/**
	 * Any exception from building, initialising or starting is only logged, so a failure leaves a
	 * partly built dialog instead of failing construction.
	 */
	public ISTemplateDefineConfigDlg(String strTitle) {
	    try {
			m_strTitle=strTitle;
	        jbInit();
			// Must run after jbInit, because it configures documents and fills lists and combo
			// boxes that jbInit has already created and laid out.
			checkGuiData(1);
			start();
	    }
	    catch(Exception ex) {
	       // Logs the full stack trace through the class's logger; nothing is rethrown.
	       OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	    }
	}
	/**
	 * Sets label texts, routes each button, combo box and list click to its handler method, and
	 * builds the five tab panels with GridBagLayout. Every panel uses the same 5-pixel insets, and
	 * only the scroll panes get weight in both directions, so extra space goes to the lists.
	 */
	void jbInit() throws Exception {
		this.panel1.setLayout(gridBagLayout1);
		this.m_pnlInfo.setLayout(gridBagLayout2);

		this.m_labName.setText("模板名称");
		this.m_labVer.setText("版本");
		this.m_labAnnoName.setText("标注要素");
		this.m_labRelaType.setText("关联类型");
		this.m_labRelaGrade.setText("关联度");
		this.m_labUserecordShow.setText("显示名");
		this.m_labShareShow.setText("显示名");
		this.m_labUseField.setText("本地使用记录字段");
		this.m_labShareField.setText("库外共享记录字段");
		this.m_labTravelField.setText("字段名");
		this.m_labTravelSField.setText("显示字段");
		this.m_labTravelDInit.setText("数据获取方法");

		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("确认");
		m_btnOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		// Buttons numbered 0 to 4 (no suffix, then 1, 2, 3 and 4) drive the annotation, relation,
		// use-record, share-record and travel-record lists in that order.
		m_btnAdd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnAdd_actionPerformed(e);
			}
		});
		m_btnDel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnDel_actionPerformed(e);
			}
		});
		m_btnAdd1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnAdd1_actionPerformed(e);
			}
		});
		m_btnDel1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnDel1_actionPerformed(e);
			}
		});
		m_btnAdd2.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnAdd2_actionPerformed(e);
			}
		});
		m_btnDel2.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnDel2_actionPerformed(e);
			}
		});
		m_btnAdd3.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnAdd3_actionPerformed(e);
			}
		});
		m_btnDel3.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnDel3_actionPerformed(e);
			}
		});
		m_btnAdd4.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnAdd4_actionPerformed(e);
			}
		});
		m_btnDel4.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_btnDel4_actionPerformed(e);
			}
		});
		// Selecting a travel field pre-fills its display-name field; see
		// m_combTravelField_actionPerformed for when it overwrites.
		m_combTravelField.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_combTravelField_actionPerformed(e);
			}
		});
		// Only mouseClicked does anything; the other MouseListener methods are empty because the
		// interface requires them.
		m_travellist.addMouseListener(new java.awt.event.MouseListener() {
            public void actionPerformed(ActionEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {
				m_travellist_mouseclicked(e);
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
    		public void mouseEntered(MouseEvent e) {}
        	public void mouseExited(MouseEvent e) {}
		});

		this.m_txtName.setMinimumSize(new Dimension(124, 24));
		this.m_txtName.setPreferredSize(new Dimension(124, 24));

		// The order of these addTab calls sets the tab order: properties, annotation, use record,
		// travel record, relation.
		this.m_parampnl.addTab("个体属性", this.m_propertypnl);
		this.m_parampnl.addTab("内容标注", this.m_annotationpnl);
		this.m_parampnl.addTab("使用记录", this.m_userecordpnl);
		this.m_parampnl.addTab("游历记录", this.m_travelrecordpnl);
		this.m_parampnl.addTab("关联关系", this.m_relationpnl);

        // The local annopnl is reused to build the annotation, relation and travel panels; each
        // panel is finished and added to its tab before annopnl is replaced.
        OriPanel annopnl=new OriPanel();
		annopnl.setLayout(new GridBagLayout());
		m_listPane.getViewport().add(m_annotationlist);

		annopnl.setMinimumSize(new Dimension(380, 460));
		annopnl.setPreferredSize(new Dimension(380, 460));

		annopnl.add(this.m_labAnnoName,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_txtAnnoName,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
										   GridBagConstraints.WEST,
										   GridBagConstraints.HORIZONTAL,
										   new Insets(0, 5, 5, 5), 0, 0));
		// The list spans the two label and text columns in row 1, while the add and delete buttons
		// sit in column 2 at rows 0 and 1.
		annopnl.add(this.m_listPane,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnAdd,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnDel,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		this.m_annotationpnl.add(annopnl, BorderLayout.CENTER);

		this.m_txtRelaType.setMinimumSize(new Dimension(124, 24));
		this.m_txtRelaType.setPreferredSize(new Dimension(124, 24));

		this.m_txtRelaGrade.setMinimumSize(new Dimension(124, 24));
		this.m_txtRelaGrade.setPreferredSize(new Dimension(124, 24));

		this.m_txtUserecordShow.setMinimumSize(new Dimension(124, 24));
		this.m_txtUserecordShow.setPreferredSize(new Dimension(124, 24));
        this.m_txtShareShow.setMinimumSize(new Dimension(124, 24));
		this.m_txtShareShow.setPreferredSize(new Dimension(124, 24));

		// Relation panel: the type and grade pairs occupy columns 0–3 of row 0, and the list
		// starts at column 1 and spans three columns below them.
		annopnl=new OriPanel();
		annopnl.setLayout(new GridBagLayout());
		m_rlistPane.getViewport().add(m_relationlist);

		annopnl.setMinimumSize(new Dimension(580, 460));
		annopnl.setPreferredSize(new Dimension(580, 460));

		annopnl.add(this.m_labRelaType,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_txtRelaType,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
										   GridBagConstraints.WEST,
										   GridBagConstraints.HORIZONTAL,
										   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_labRelaGrade,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_txtRelaGrade,
					new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
										   GridBagConstraints.WEST,
										   GridBagConstraints.HORIZONTAL,
										   new Insets(0, 5, 5, 5), 0, 0));
		// The relation list begins at column 1, not 0, so it sits under the type text field, and
		// the buttons take column 4.
		annopnl.add(this.m_rlistPane,
				new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnAdd1,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnDel1,
				new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		this.m_relationpnl.add(annopnl, BorderLayout.CENTER);

		m_relationlist.addMouseListener(new java.awt.event.MouseListener() {
			public void actionPerformed(ActionEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {
				m_relationlist_mouseclicked(e);
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
    		public void mouseEntered(MouseEvent e) {}
        	public void mouseExited(MouseEvent e) {}
		});

        // The use-record tab holds two equal-weight side-by-side panels, use records at grid
        // column 0 and share records at grid column 1.
        OriPanel recordpnl=new OriPanel();
		recordpnl.setLayout(new GridBagLayout());
		recordpnl.setMinimumSize(new Dimension(640, 460));
		recordpnl.setPreferredSize(new Dimension(640, 460));

		OriPanel usepnl=new OriPanel();
		usepnl.setLayout(new GridBagLayout());
		m_userecordPane.getViewport().add(m_userecordlist);

		usepnl.setMinimumSize(new Dimension(380, 460));
		usepnl.setPreferredSize(new Dimension(380, 460));
		// Picking a use or share field copies that field's "sname" into the display-name text
		// field below it.
		m_combUseField.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_combUseField_actionPerformed(e);
			}
		});
		m_combShareField.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_combShareField_actionPerformed(e);
			}
		});
		m_userecordlist.addMouseListener(new java.awt.event.MouseListener() {
            public void actionPerformed(ActionEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {
				m_userecordlist_mouseclicked(e);
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
    		public void mouseEntered(MouseEvent e) {}
        	public void mouseExited(MouseEvent e) {}
		});

		m_sharelist.addMouseListener(new java.awt.event.MouseListener() {
            public void actionPerformed(ActionEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {
				m_sharelist_mouseclicked(e);
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
    		public void mouseEntered(MouseEvent e) {}
        	public void mouseExited(MouseEvent e) {}
		});

		usepnl.add(this.m_labUseField,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_combUseField,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.HORIZONTAL,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_labUserecordShow,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_txtUserecordShow,
				new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.HORIZONTAL,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_userecordPane,
				new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_btnAdd2,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		usepnl.add(this.m_btnDel2,
				new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));

		OriPanel sharepnl=new OriPanel();
		sharepnl.setLayout(new GridBagLayout());
		m_sharePane.getViewport().add(m_sharelist);

		sharepnl.setMinimumSize(new Dimension(380, 460));
		sharepnl.setPreferredSize(new Dimension(380, 460));
		sharepnl.add(this.m_labShareField,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_combShareField,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.HORIZONTAL,
									   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_labShareShow,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
										   GridBagConstraints.WEST,
										   GridBagConstraints.NONE,
										   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_txtShareShow,
						new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
											   GridBagConstraints.WEST,
											   GridBagConstraints.HORIZONTAL,
											   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_sharePane,
				new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_btnAdd3,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		sharepnl.add(this.m_btnDel3,
				new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));

		// Both subpanels get weight 1.0 in each direction, so they share the tab's width evenly.
		recordpnl.add(usepnl,
					  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.BOTH,
											 new Insets(0, 5, 5, 5), 0,
											 0));
		recordpnl.add(sharepnl,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));

		this.m_userecordpnl.add(recordpnl, BorderLayout.CENTER);

		// Travel panel: rows 0–2 hold the field combo, display field and data-method pairs, with
		// the list in row 3 and the buttons in column 2.
		annopnl=new OriPanel();
		annopnl.setLayout(new GridBagLayout());
		m_travelPane.getViewport().add(m_travellist);

		annopnl.setMinimumSize(new Dimension(480, 460));
		annopnl.setPreferredSize(new Dimension(480, 460));
		annopnl.add(this.m_labTravelField,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_combTravelField,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
										   GridBagConstraints.WEST,
										   GridBagConstraints.HORIZONTAL,
										   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_labTravelSField,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_txtTravelSField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.HORIZONTAL,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_labTravelDInit,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_txtTravelDInit,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.HORIZONTAL,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_travelPane,
				new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.BOTH,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnAdd4,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		annopnl.add(this.m_btnDel4,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
									   GridBagConstraints.WEST,
									   GridBagConstraints.NONE,
									   new Insets(0, 5, 5, 5), 0, 0));
		this.m_travelrecordpnl.add(annopnl, BorderLayout.CENTER);


		m_pnlInfo.setPreferredSize(new Dimension(360,460));
		m_pnlInfo.setMinimumSize(new Dimension(360, 460));
		m_pnlInfo.setOpaque(true);

		panel1.setMinimumSize(new Dimension(780, 550));
		panel1.setPreferredSize(new Dimension(780, 550));

		// The dialog is 10 pixels taller than panel1 (560 against 550) in both its minimum and
		// preferred size.
		setMinimumSize(new Dimension(780, 560));
		setPreferredSize(new Dimension(780, 560));
		add(panel1, BorderLayout.CENTER);

		m_pnlInfo.add(this.m_labName,
					  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.NONE,
											 new Insets(0, 5, 5, 5), 0,
											 0));
		m_pnlInfo.add(this.m_txtName,
					  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.HORIZONTAL,
											 new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(this.m_labVer,
					  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.NONE,
											 new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(this.m_txtVer,
					  new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.HORIZONTAL,
											 new Insets(0, 5, 5, 5), 0, 0));
		m_pnlInfo.add(this.m_parampnl,
					  new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0,
											 GridBagConstraints.WEST,
											 GridBagConstraints.BOTH,
											 new Insets(0, 5, 5, 5), 0,
											 0));
		// m_pnlInfo spans both rows of column 0 and takes all the weight, so resizing only grows
		// the form while OK and Cancel keep their fixed 70×24 size.
		panel1.add(m_pnlInfo,
				   new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
										  GridBagConstraints.WEST,
										  GridBagConstraints.BOTH,
										  new Insets(2, 2, 2, 2), 0, 0));
		panel1.add(m_btnOK,
				   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
										  GridBagConstraints.WEST,
										  GridBagConstraints.NONE,
										  new Insets(10, 10, 10, 10), 0,
										  0));
		panel1.add(m_btnCancel,
				   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
										  GridBagConstraints.WEST,
										  GridBagConstraints.NONE,
										  new Insets(0,10,0,10), 0, 0));
	}

	    /**
	     * 检查GUI中的数据
	     * @return String
	     */
	@Override
  	public String checkGuiData(int iType) {
		// Type 1 is the one-time initialisation that the constructor calls. Types 2 and 3 return
		// null, except that type 3 returns the name field's message when that field is empty.
		if( iType == 1 ) {
  		  try {
			// 初始化表单域的文本框字段长度、类型
			m_txtName.setDocument(new OriNameDocument(512));
            m_txtVer.setDocument(new OriStrDocument(1024));
			m_txtName.setLabel(true,this.m_labName);
            // Starts the property table with no rows.
            m_propertypnl.setDatas(null);
            m_txtRelaGrade.setText("1");
			// 预置“系统调用”使用记录字段
			JSONObject obj=new JSONObject();
			obj.put("name","系统调用");
			obj.put("sname","系统调用");
			obj.put("dname","syscall");
			obj.put("dtype","string");
			// The preset entry stays in the list unless setDataToGui receives a "userecord" array,
			// which clears the list before loading.
			m_userecordlist.addItem(obj,"name");
			// Combo boxes are filled only here, so the Add/Save handlers for use, share and travel
			// records have nothing to pick until this has run.
			initPipsField();
			return null;
		  }
		  catch(JSONException ex) {}
	    }
		// A JSONException above is swallowed; for type 1 control then skips both remaining
		// branches and returns null.
		if (iType == 2 ) {
		  return null;
	    }
	     // 校验名称不能为空
		if (iType == 3) {
		 // isEmpty returns a non-null string when the name is empty, and that string is returned
		 // as the check result; null means the check passed.
		 String t = m_txtName.isEmpty();
		 if(t != null)
			return t;
	   }
		// Every type other than the three handled above also returns null.
		return null;
	}

	/**
	 * 进行本对话框GUI界面的个性初始化设置
	 */
	 @Override
	public void setCustomData() {
	    // 初始化通用设置
	    setDisplayMode(2);
	    // 设置对话框title
	    setTitle(m_strTitle);
	}

    /**
       * 从界面中获取校验过的数据
	 * @return JSONObject
	 */
	@Override
	public JSONObject getDataFromGui() {
       // Keys are written only for sections that have data, so an empty list leaves its key out
       // instead of storing an empty array; setDataToGui reads the same keys back.
       JSONObject objData=new JSONObject();
	   try {
		objData.put("name",m_txtName.getText().toString());
		objData.put("ver",m_txtVer.getText().toString());

        // Each row from getAllValues gets "valtype" from column 3 of the same row index in the
        // table model, so the row order in the array has to match the model's row order.
        JSONArray datas=m_propertypnl.getTableModel().getAllValues();
        if (datas != null && datas.length() > 0) {
			for(int i=0;i<datas.length();i++) {
                JSONObject obj=datas.optJSONObject(i);
                obj.put("valtype",m_propertypnl.getTableModel().getValueAt(i,3).toString());
            }
			objData.put("property",datas);
        }
		// Annotation, relation, use, share and travel lists are written under the keys annotation,
		// relation, userecord, sharerecord and travelrecord.
		datas = m_annotationlist.getAllValues();
		if (datas != null && datas.length() > 0) {
		  objData.put("annotation", datas);
	    }
		datas = m_relationlist.getAllValues();
		if (datas != null && datas.length() > 0) {
		  objData.put("relation", datas);
	    }
        datas = m_userecordlist.getAllValues();
		if (datas != null && datas.length() > 0) {
		  objData.put("userecord", datas);
	    }
		  datas = m_sharelist.getAllValues();
		if (datas != null && datas.length() > 0) {
		  objData.put("sharerecord", datas);
	    }
		  datas = m_travellist.getAllValues();
		if (datas != null && datas.length() > 0) {
		  objData.put("travelrecord", datas);
	    }
	   }
	   catch(JSONException ex) {
		   OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	   }
		// If a JSONException occurs, it is logged and whatever keys were already added are still
		// returned.
		return objData;
	}

	/**
	   * 将数据插入gui中
	   * @param _obj JSONObject
	   */
	@Override
	public void setDataToGui(JSONObject _obj) {
		// A null argument leaves all widgets as they are; missing keys make optString return an
		// empty string and optJSONArray return null.
		if (_obj == null) return;
		//插入标准属性值
		String val=_obj.optString("name");
		m_txtName.setText(val);
		val=_obj.optString("ver");
		m_txtVer.setText(val);
        JSONArray propdatas=_obj.optJSONArray("property");
		m_propertypnl.setDatas(propdatas);

		JSONArray annodatas = _obj.optJSONArray("annotation");
		// The second argument names the display key for each list: "name" for annotations, use,
		// share and travel records, and "type" for relations, matching the keys used when adding.
		m_annotationlist.setValue(annodatas, "name");

		JSONArray reldatas = _obj.optJSONArray("relation");
		m_relationlist.setValue(reldatas, "type");

        JSONArray userecord = _obj.optJSONArray("userecord");
		// The use-record list is cleared first only when the data has a "userecord" array, so that
		// the loaded records replace the preset "系统调用" entry.
		if (userecord != null){
         m_userecordlist.removeAllElements();
			m_userecordlist.setValue(userecord, "name");
        }
		JSONArray sharerecord = _obj.optJSONArray("sharerecord");
		if (sharerecord != null) {
		   m_sharelist.setValue(sharerecord, "name");
         }
		JSONArray traveldatas = _obj.optJSONArray("travelrecord");
		m_travellist.setValue(traveldatas, "name");

	}


	/**
	 * Runs the base OK action, then moves focus back to the name field if the operation did not
	 * succeed.
	 */
	void m_btnOK_actionPerformed(ActionEvent e) {
		actionPerformed_Ok(e);
		if(!isOpertionOk())
		   this.m_txtName.grabFocus();
	}

	void m_btnCancel_actionPerformed(ActionEvent e) {
		actionPerformed_Cancel(e);
	}

	/**
	 * Adds an annotation, or replaces the one with the same name: with "A" already at index 2,
	 * entering "A" again updates index 2 and selects it rather than adding a duplicate. A blank
	 * name (after trimming) does nothing.
	 */
	void m_btnAdd_actionPerformed(ActionEvent e) {
		try {
			String annoname=m_txtAnnoName.getText().trim();
			if(annoname.length()==0) return;
			// getIndex returns -1 when no entry has this "name", which the branch below treats as
			// a new item.
			int idx=m_annotationlist.getIndex("name",annoname);
			JSONObject obj=new JSONObject();
			obj.put("name",annoname);
			obj.put("val","");
			obj.put("type","");
			if( idx==-1 )
				m_annotationlist.addItem(obj,"name");
			else {
				m_annotationlist.updateItem(obj,"name",idx);
				m_annotationlist.setSelectedIndex(idx);
			}
			// The input is cleared and refocused only after a successful add or update, so the
			// next name can be typed straight away.
			this.m_txtAnnoName.setText("");
			this.m_txtAnnoName.grabFocus();
		}
		catch(JSONException ex) {}
	}

	/**
	 * Deleting keeps the selection in place: in a three-item list, deleting index 1 selects the
	 * former third item, which is now index 1. Deleting the last item leaves no selection because
	 * idx is no longer less than the new size.
	 */
	void m_btnDel_actionPerformed(ActionEvent e) {
		int idx=m_annotationlist.getSelectedIndex();
		if(idx>=0)
			m_annotationlist.removeAt(idx);
		if(idx<m_annotationlist.getListModel().getSize())
			m_annotationlist.setSelectedIndex(idx);
	}

	/**
	 * Saves a relation keyed by its type text; an existing type is overwritten with the new grade
	 * instead of being added again.
	 */
	void m_btnAdd1_actionPerformed(ActionEvent e) {
		try {
			String relatype=m_txtRelaType.getText().trim();
            if (relatype.length() == 0)
				return;
			JSONObject obj=new JSONObject();
			obj.put("type",relatype);
			obj.put("valid",true);
			// The grade is stored as the field's trimmed text, not as a number.
			obj.put("grade",m_txtRelaGrade.getText().trim());
			int idx=m_relationlist.getIndex("type",relatype);
			if( idx==-1 )
				m_relationlist.addItem(obj,"type");
			else {
				m_relationlist.updateItem(obj,"type",idx);
				m_relationlist.setSelectedIndex(idx);
			}
			this.m_txtRelaType.setText("");
			this.m_txtRelaType.grabFocus();
			}
			catch(JSONException ex) {}
	}

	void m_btnDel1_actionPerformed(ActionEvent e) {
		int idx = m_relationlist.getSelectedIndex();
		if (idx >= 0)
			m_relationlist.removeAt(idx);
		if (idx < m_relationlist.getListModel().getSize())
			m_relationlist.setSelectedIndex(idx);
	}


	/**
	 * Saves the chosen use-record field with the entered display name, replacing any entry with
	 * the same field name; a selection whose "name" is empty is ignored.
	 */
	void m_btnAdd2_actionPerformed(ActionEvent e) {
        String fieldname = m_combUseField.getSelectedJSONObject().optString(
				"name");
        if (fieldname.length() == 0) return;
        int idx = m_userecordlist.getIndex("name", fieldname);
        try {
            // The entry is a new JSONObject built from the selected item's toElement output, and
            // the "sname" put below goes onto that new object.
            JSONObject obj = new JSONObject(m_combUseField.getSelectedJSONObject().toElement(""));
			obj.put("sname",m_txtUserecordShow.getText().trim());
            if (idx == -1)
                m_userecordlist.addItem(obj, "name");
			else {
				m_userecordlist.updateItem(obj, "name", idx);
				m_userecordlist.setSelectedIndex(idx);
            }
        }
	   catch(JSONException ex) {   }
		// Focus always returns to the combo box, even when the JSON step failed.
		m_combUseField.grabFocus();
	}

	void m_btnDel2_actionPerformed(ActionEvent e) {
		int idx = m_userecordlist.getSelectedIndex();
		if (idx >= 0)
			m_userecordlist.removeAt(idx);
		if (idx < m_userecordlist.getListModel().getSize())
			m_userecordlist.setSelectedIndex(idx);
	}

	/**
	 * Same save-or-replace flow as the use-record handler, applied to the share-record list and
	 * its combo box.
	 */
	void m_btnAdd3_actionPerformed(ActionEvent e) {
		String fieldname = m_combShareField.getSelectedJSONObject().optString("name");
        if (fieldname.length() == 0)
			return;
		int idx = m_sharelist.getIndex("name", fieldname);
		try {
			JSONObject obj = new JSONObject(m_combShareField.getSelectedJSONObject().toElement(""));
			obj.put("sname",this.m_txtShareShow.getText().trim());
			if (idx == -1)
				m_sharelist.addItem(obj, "name");
			else {
				m_sharelist.updateItem(obj, "name", idx);
				m_sharelist.setSelectedIndex(idx);
			}
        }
		catch (JSONException ex) {}
        m_combShareField.grabFocus();
	}

	void m_btnDel3_actionPerformed(ActionEvent e) {
		int idx = m_sharelist.getSelectedIndex();
		if (idx >= 0)
			m_sharelist.removeAt(idx);
		if (idx < m_sharelist.getListModel().getSize())
			m_sharelist.setSelectedIndex(idx);
	}

	/**
	 * Saves a travel-record entry with its display field and data-method text, replacing any entry
	 * with the same field name.
	 */
	void m_btnAdd4_actionPerformed(ActionEvent e) {
        String fieldname = m_combTravelField.getSelectedJSONObject().optString(
				"name");
        if (fieldname.length() == 0) return;
		int idx = m_travellist.getIndex("name", fieldname);
        try {
            // Unlike the use and share handlers, this one puts "sname" and "dinit" onto the object
            // returned by getSelectedJSONObject itself, with no new JSONObject built first.
            JSONObject obj = m_combTravelField.getSelectedJSONObject();
            obj.put("sname", m_txtTravelSField.getText().trim());
			obj.put("dinit", m_txtTravelDInit.getText().trim());
            if (idx == -1)
				m_travellist.addItem(obj, "name");
			else {
                m_travellist.updateItem(obj, "name", idx);
				m_travellist.setSelectedIndex(idx);
			}
		}
        catch (JSONException ex) {}
		// Both text fields are cleared after saving, so the next combo selection can pre-fill the
		// display field again; the use and share handlers do not clear theirs.
		this.m_txtTravelSField.setText("");
		this.m_txtTravelDInit.setText("");
        m_combTravelField.grabFocus();
	}

	void m_btnDel4_actionPerformed(ActionEvent e) {
        int idx = m_travellist.getSelectedIndex();
		if (idx >= 0)
            m_travellist.removeAt(idx);
        if (idx < m_travellist.getListModel().getSize())
            m_travellist.setSelectedIndex(idx);
	}

	/**
	 * The display-field text is filled from the combo item's "sname" only when that text is blank,
	 * so anything the user typed is kept when the field choice changes.
	 */
	void m_combTravelField_actionPerformed(ActionEvent e) {
		int idx=m_combTravelField.getSelectedIndex();
		if(idx>=0) {
            if (this.m_txtTravelSField.getText().trim().length() == 0) {
                m_txtTravelSField.setText(m_combTravelField.
										  getSelectedJSONObject().optString(
												  "sname"));
			}
			m_txtTravelSField.grabFocus();
		}
	}

    /**
     * Loads field definitions from a fixed relative path and adds one entry to each of the three
     * field combo boxes for every element. Each element keeps only name, sname, dname and dtype.
     */
    private void initPipsField() {
        String filename="./config/pips/pipsfield.xml";
		try {
			String data=FileUtils.getDataFromFile(filename);
            // A null file result ends silently, while a parse failure below is logged; either way
            // the combo boxes stay empty apart from nothing preset.
            if(data==null) return;
			JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null) {
                OriLog.getLogger(this.getClass()).error("解析 "+filename+" 数据失败！");
                return;
            }
            for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject data1 = datas.optJSONObject(i);
                String name = data1.optString("name");
				JSONObject obj=new JSONObject();
				obj.put("name",name);
				obj.put("sname",data1.optString("sname"));
                obj.put("dname", data1.optString("dname"));
				obj.put("dtype",data1.optString("dtype"));
				m_combUseField.addItem(obj, "name");
				// The share and travel combo boxes each get a new JSONObject built from
				// obj.toElement("obj"), so the three boxes hold distinct instances while the use
				// combo box holds obj itself.
				m_combShareField.addItem(new JSONObject(obj.toElement("obj")), "name");
				m_combTravelField.addItem(new JSONObject(obj.toElement("obj")), "name");
            }
		}
        catch (JSONException ex) {
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

	/**
	 * Loads the clicked travel entry back into the editors. The display text is set before the
	 * combo selection, and the travel combo handler fills only a blank field, so the entry's sname
	 * is kept.
	 */
	private void m_travellist_mouseclicked(MouseEvent e) {
		int idx=m_travellist.getSelectedIndex();
		if( idx==-1 ) return;
		JSONObject obj=m_travellist.getSelectedItem();
		String name=obj.optString("name");
		String sname=obj.optString("sname");
		m_txtTravelSField.setText(sname);
		// Selects the combo item whose "name" matches the entry.
		m_combTravelField.setSelectedItem("name",name);
		m_txtTravelDInit.setText(obj.optString("dinit"));
	}
	/**
	 * Loads the clicked relation's type and grade into the edit fields, so that saving again with
	 * the same type overwrites that entry.
	 */
	private void m_relationlist_mouseclicked(MouseEvent e) {
		int idx=m_relationlist.getSelectedIndex();
		if( idx==-1 ) return;
		JSONObject obj=m_relationlist.getSelectedItem();
		if(obj==null) return;
		m_txtRelaType.setText(obj.optString("type"));
		m_txtRelaGrade.setText(obj.optString("grade"));
	}
	/**
	 * Unlike the travel combo handler, this overwrites the display-name field with the chosen
	 * field's "sname" every time.
	 */
	void m_combUseField_actionPerformed(ActionEvent e) {
       int idx=m_combUseField.getSelectedIndex();
		if(idx>=0) {
           JSONObject obj=m_combUseField.getSelectedJSONObject();
            m_txtUserecordShow.setText(obj.optString("sname"));
        }
	}
	/**
	 * Same as the use-field handler, for the share display-name field.
	 */
	void m_combShareField_actionPerformed(ActionEvent e) {
		int idx=m_combShareField.getSelectedIndex();
		 if(idx>=0) {
            JSONObject obj=m_combShareField.getSelectedJSONObject();
            m_txtShareShow.setText(obj.optString("sname"));
        }
    }
	/**
	 * Loads the clicked share entry into the combo box and display-name field.
	 */
	private void m_sharelist_mouseclicked(MouseEvent e) {
		int idx=m_sharelist.getSelectedIndex();
		if( idx==-1 ) return;
		JSONObject obj=m_sharelist.getSelectedItem();
		String name=obj.optString("name");
		String sname=obj.optString("sname");
		// The display text is set after the combo selection, so the entry's sname is what stays in
		// the field even if the selection runs m_combShareField_actionPerformed.
		m_combShareField.setSelectedItem("name",name);
		m_txtShareShow.setText(sname);
    }
	/**
	 * Loads the clicked use-record entry into the combo box and display-name field, so that Save
	 * can edit it.
	 */
	private void m_userecordlist_mouseclicked(MouseEvent e) {
		int idx = m_userecordlist.getSelectedIndex();
		if (idx == -1)
			return;
		JSONObject obj = m_userecordlist.getSelectedItem();
		String name = obj.optString("name");
		String sname = obj.optString("sname");
		 // Selecting the combo item first and setting the text afterwards leaves the list entry's
		 // own sname in the field rather than the combo item's.
		 m_combUseField.setSelectedItem("name", name);
		m_txtUserecordShow.setText(sname);
    }

}
