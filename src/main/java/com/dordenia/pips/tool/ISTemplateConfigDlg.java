/*
 * Edits one configuration entry made of a name, a file path and a description, and hands it back
 * as a JSON object tagged "istemplate". The constructor builds the widgets, installs
 * length-limited documents through checkGuiData(1), then calls start(). setDataToGui fills the
 * fields and loads the referenced XML file under ./config/. The select button picks a file and
 * loads it. The edit button opens ISTemplateCustomConfigDlg on the loaded data and writes the
 * result back as XML. Loading and editing share m_isdata and m_filename, so editing does nothing
 * until a file has been loaded with at least one element.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriTextArea;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriNameDocument;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.pips.tool.gui.util.OriStrDocument;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.FormatXml;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Element;

public class ISTemplateConfigDlg extends OriConfDlg {

    JPanel panel1 = new JPanel();
    OriPanel m_pnlInfo = new OriPanel("");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_strTitle = "";
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    OriTextField m_txtName = new OriTextField();
    OriTextField m_txtFName = new OriTextField();
    OriTextArea m_txtDesc = new OriTextArea();
    OriLabel m_labName = new OriLabel();
    OriLabel m_labDesc = new OriLabel();
    OriLabel m_labFName = new OriLabel();

    OriScrollPane m_descPane = new OriScrollPane();
    OriButton m_btnSelect = new OriButton("选择信息片段格式文件");
    OriButton m_btnEdit = new OriButton("编辑信息片段格式文件");

    /**
     * Written as "type" into every object from getDataFromGui, and also used as the subfolder of
     * config where the file chooser opens.
     */
    String type = "istemplate";
    /**
     * First JSON object parsed from the last loaded file, passed to the edit dialog. It stays null
     * until a load yields a non-empty array. A later failed load leaves the earlier value in
     * place.
     */
    JSONObject m_isdata = null;
    /**
     * Path given to the last loadISTemplate call, recorded before the read is attempted; the edit
     * button saves to this path.
     */
    String m_filename = null;

    /**
     * jbInit runs before checkGuiData(1) because the documents and label bindings are applied to
     * components it has already configured. An exception in any step is logged, and the dialog
     * keeps whatever was built up to that point.
     */
    public ISTemplateConfigDlg(String strTitle) {
        try {
            m_strTitle = strTitle;
            jbInit();

            checkGuiData(1);
            start();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * The info panel fills the left side over two grid rows, with OK above Cancel on the right.
     * Inside it, the select and edit buttons share row 2 in columns 1 and 2 under the full-width
     * name and file rows. The description pane is the only cell with vertical weight, so it takes
     * all extra height.
     */
    void jbInit() throws Exception {

        panel1.setLayout(gridBagLayout1);
        m_pnlInfo.setLayout(gridBagLayout2);
        m_labName.setText("名称");
        m_labFName.setText("文件名");
        m_labDesc.setText("描述");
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
        m_txtName.setMinimumSize(new Dimension(124, 24));
        m_txtName.setPreferredSize(new Dimension(124, 24));

        m_descPane.getViewport().add(m_txtDesc);
        m_btnSelect.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_btnSelect_actionPerformed(e);
            }
        });
        m_btnEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_btnEdit_actionPerformed(e);
            }
        });
        m_pnlInfo.setPreferredSize(new Dimension(360, 460));
        m_pnlInfo.setMinimumSize(new Dimension(360, 460));
        m_pnlInfo.setOpaque(true);
        panel1.setMinimumSize(new Dimension(580, 250));
        panel1.setPreferredSize(new Dimension(580, 250));
        this.setMinimumSize(new Dimension(580, 260));
        this.setPreferredSize(new Dimension(580, 260));
        this.add(panel1, "Center");

        m_pnlInfo.add(m_labName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_labFName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_txtFName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_btnSelect, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_btnEdit, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        m_pnlInfo.add(m_labDesc, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        m_pnlInfo.add(m_descPane, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    }

    @Override
    public String checkGuiData(int iType) {
        if (iType == 1) {
            m_txtName.setDocument(new OriNameDocument(512));
            m_txtFName.setDocument(new OriStrDocument(1024));
            m_txtDesc.setDocument(new OriStrDocument(1024));
            m_txtName.setLabel(true, m_labName);
            m_txtFName.setLabel(true, m_labFName);
            return null;
        } else if (iType == 2) {
            return null;
        } else if (iType == 3) {
            String t = m_txtName.isEmpty();
            if (t != null) {
                return t;
            }
            t = m_txtFName.isEmpty();
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void setCustomData() {
        setDisplayMode(2);
        this.setTitle(m_strTitle);
    }

    @Override
    public JSONObject getDataFromGui() {
        // The file path goes under the key "val", so a result looks like
        // {"name":"n","val":"./istemplate/a.xml","desc":"d","type":"istemplate"}. If a put throws,
        // the error is logged and the partly filled object is still returned.
        JSONObject objData = new JSONObject();
        try {
            objData.put("name", m_txtName.getText().toString());
            objData.put("val", m_txtFName.getText().toString());
            objData.put("desc", m_txtDesc.getText().toString());
            objData.put("type", type);
        } catch (JSONException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return objData;
    }

    @Override
    public void setDataToGui(JSONObject _obj) {
        if (_obj == null) {
            return;
        }
        // Order matters here: the name is set first, and loadISTemplate may then overwrite it with
        // the name from the file's first element. The description is set last and is not affected
        // by the load.
        String val = _obj.optString("name");
        m_txtName.setText(val);
        val = _obj.optString("val");
        m_txtFName.setText(val);
        // The stored value is appended to the config prefix. For example, "./istemplate/a.xml"
        // becomes "./config/./istemplate/a.xml", which resolves to the same file.
        loadISTemplate("./config/" + val);

        val = _obj.optString("desc");
        m_txtDesc.setText(val);
    }

    /**
     * When isOpertionOk reports that the OK action did not succeed, focus moves to the name field
     * so the user can correct it.
     */
    void m_btnOK_actionPerformed(ActionEvent e) {
        actionPerformed_Ok(e);
        if (!isOpertionOk()) {
            m_txtName.grabFocus();
        }
    }

    void m_btnCancel_actionPerformed(ActionEvent e) {
        actionPerformed_Cancel(e);
    }

    /**
     * Only the first element of the parsed array is used. If the file gives no data or an empty
     * array, the name field and m_isdata keep their current values. Parse errors are logged rather
     * than shown to the user.
     */
    private void loadISTemplate(String filename) {
        m_filename = filename;
        String data = FileUtils.getDataFromFile(m_filename);
        if (data != null) {
            try {
                JSONArray datas = Utils.getJSONArrayFromElements(data);
                if (datas != null && datas.length() > 0) {
                    m_isdata = datas.getJSONObject(0);
                    String name = m_isdata.optString("name");
                    m_txtName.setText(name);
                }
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    void m_btnSelect_actionPerformed(ActionEvent e) {
        // The XML filter is added as one choice rather than forced, and the selection mode also
        // accepts directories. A selected folder therefore reaches loadISTemplate like a file.
        FileFilter imgType = new OriExtFileFilter("XML files", new String[]{".xml"});

        // The chooser opens in the working directory's config/istemplate folder, the same tree the
        // relative path below is computed against.
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR + Utils.FILE_SEPARATOR + "config" + Utils.FILE_SEPARATOR + type);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);//设置选择类型-文件/路径/文件和路径
        chooser.setDialogTitle("选择信息片段格式文件");
        chooser.addChoosableFileFilter(imgType); //把文件类型添加进去
        int returnVal = chooser.showOpenDialog(null);
        // Cancelling the chooser changes no field, but focus still returns to the name field
        // below.
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            File file = chooser.getSelectedFile();
            // The field keeps a path relative to the config folder while loading uses the absolute
            // path. For "a.xml" in the template folder the field shows "./istemplate/a.xml", which
            // setDataToGui later resolves under "./config/".
            String rel = new File(Utils.USER_DIR + Utils.FILE_SEPARATOR + "config").toPath().toAbsolutePath().normalize()
                    .relativize(file.toPath().toAbsolutePath().normalize()).toString();
            // Separators are turned into forward slashes so the stored path reads the same on
            // every platform. The leading "./" matches the form that setDataToGui joins to
            // "./config/".
            m_txtFName.setText("./" + rel.replace(File.separatorChar, '/'));
            // Loading uses the absolute path, so m_filename and the later save point at the chosen
            // file no matter what the text field shows.
            loadISTemplate(file.getAbsolutePath());
        }
        m_txtName.grabFocus();
    }

    /**
     * Without loaded data the button does nothing. Otherwise the edited object replaces the file
     * contents only when the inner dialog reports success.
     */
    void m_btnEdit_actionPerformed(ActionEvent e) {
        if (m_isdata != null) {
            ISTemplateCustomConfigDlg dlg = new ISTemplateCustomConfigDlg("信息片段格式");
            dlg.setDlgType(1);
            dlg.setDataToGui(m_isdata);
            dlg.showView();
            if (dlg.isOpertionOk()) {
                JSONObject newdata = (JSONObject) dlg.getGuiData();
                // m_isdata is only set after m_filename has been assigned, so inside this branch
                // the path of the last load is the one used for saving.
                String filename = "./config/" + m_txtFName.getText().trim();
                if (m_filename != null) {
                    filename = m_filename;
                }
                Element root = Utils.createElement("database", "pips_overtp");
                // The "filename" key is removed so it is not written into the saved XML.
                if (newdata.has("filename")) {
                    newdata.remove("filename");
                }
                // The edited object becomes a single "istemplate" child of the new root. The file
                // therefore holds one entry, which is the element loadISTemplate reads first.
                root.add(newdata.toElement("istemplate"));
                // The XML is formatted before writing, and the success message names both the
                // entry and the target path.
                String xml = new FormatXml().print(root.asXML());
                FileUtils.setDataToFile(filename, xml);
                OriPrintf.OPTION_SUCCEED(this, "信息片段格式<" + newdata.optString("name") + "> \n成功保存数据到 " + filename + " 文件！");
            }
        }
    }

}
