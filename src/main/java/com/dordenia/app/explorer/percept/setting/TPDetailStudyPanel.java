/*
 * Form for study or work details: four free-text fields, an education drop-down and a
 * province/city picker, each paired with a localized label. Rows are laid out absolutely from the
 * model's component height and spacing, and recomputed whenever the bounds change. Values move in
 * and out as a JSON object or map with fixed keys. The location falls back to the logged-in user's
 * province and city. Text edits, cleared inputs and city selection all enable the settings detail
 * panel's save button.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TPDetailStudyPanelModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OAreaCascadePane;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * 生命体属性-学习工作信息界面
 *
 */
public class TPDetailStudyPanel extends BasePanel implements DocumentListener, InputClearListener, CitySelectedListener
{
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private TPDetailStudyPanelModel model = new TPDetailStudyPanelModel();

    //学习工作：所在学校/单位
    private JLabel labelSchool;
    private OTextField textSchool;

    //学习工作：所在院系/部门
    private JLabel labelDepart;
    private OTextField textDepart;

    //学习工作：专业/行业
    private JLabel labelProf;
    private OTextField textProf;

    //学习工作：所在年级/职业
    private JLabel labelClass;
    private OTextField textClass;

    //学业学习：学历
    private JLabel labelEduction;
    private OComboBoxNoBorder comboEduction;

    //所在地点：省或直辖市
    private JLabel labelLocation;
    private OAreaCascadePane area;

    protected static Logger log = OriLog.getLogger(TPDetailStudyPanel.class);

    public TPDetailStudyPanel()
    {
        initComponents();
        calParameters();
        addComponents();
    }

    public void initComponents()
    {
        this.setLayout(null);
        this.setOpaque(false);

        labelSchool = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_Timeperiod_Label_School"));
        textSchool = SettingUtil.createTextField("");

        labelDepart = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailStudyPanel_Department"));
        textDepart = SettingUtil.createTextField("");

        labelProf = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_Timeperiod_Label_Special"));
        textProf = SettingUtil.createTextField("");

        labelClass = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailStudyPanel_Class"));
        textClass = SettingUtil.createTextField("");

        labelEduction = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailStudyPanel_Educational"));
        // The five education levels are added in a fixed order. setValue selects by string, so a
        // stored value must equal one of these localized strings to be shown.
        comboEduction = new OComboBoxNoBorder();
        comboEduction.setHasBorder(true);
        comboEduction.addItem(adapter.getLocalString("Setting_TPDetailStudyPanel_High_School"));
        comboEduction.addItem(adapter.getLocalString("Setting_TPDetailStudyPanel_Junior_College"));
        comboEduction.addItem(adapter.getLocalString("Setting_TPDetailStudyPanel_Regular_College"));
        comboEduction.addItem(adapter.getLocalString("Setting_TPDetailStudyPanel_Master"));
        comboEduction.addItem(adapter.getLocalString("Setting_TPDetailStudyPanel_Doctor"));

        labelLocation = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailOtherPanel_Position"));
        area = new OAreaCascadePane(null);

        // The four text fields report both document changes and clear actions, and the picker
        // reports city selection. The education combo has no listener, so changing it alone does
        // not enable save.
        textSchool.getDocument().addDocumentListener(this);
        textDepart.getDocument().addDocumentListener(this);
        textClass.getDocument().addDocumentListener(this);
        textProf.getDocument().addDocumentListener(this);
        textSchool.addInputClearListener(this);
        textDepart.addInputClearListener(this);
        textClass.addInputClearListener(this);
        textProf.addInputClearListener(this);
        area.addCitySelectedListener(this);
    }

    /**
     * Every row shares one label width, measured from a localized string in the location label's
     * font. The input width is 60% of what remains after the label and 4 spaces, or 300 before the
     * width is known. Each row is compH plus one space below the previous one: with a compH of 30
     * and a space of 5, the rows start at y 0, 35, 70, 105, 140 and 175.
     */
    public void calParameters()
    {
        int startx = 0;
        int offsetx = startx;
        int offsety = 0;

        int lableW = adapter.getStringW(labelLocation.getFont(), adapter.getLocalString("Setting_TPDetailStudyPanel_Study_Stage"));
        int textW = 500;
        if (model.getWidth() > 0)
        {
            textW = model.getWidth() - lableW - model.getSpace() * 4;
        }
        textW = textW * 6 / 10;
        int compH = model.getCompH();

        labelSchool.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        textSchool.setBounds(offsetx, offsety, textW, compH);

        // The x position is reset to the left edge at the start of each row.
        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();

        labelDepart.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        textDepart.setBounds(offsetx, offsety, textW, compH);

        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();

        labelProf.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        textProf.setBounds(offsetx, offsety, textW, compH);

        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();

        labelClass.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        textClass.setBounds(offsetx, offsety, textW, compH);

        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();

        labelEduction.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        comboEduction.setBounds(offsetx, offsety, textW, compH);

        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();
        labelLocation.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() * 2;
        area.setBounds(offsetx, offsety, textW, compH);
    }

    public void addComponents()
    {
        this.add(labelSchool);
        this.add(textSchool);
        this.add(labelDepart);
        this.add(textDepart);
        this.add(labelProf);
        this.add(textProf);
        this.add(labelClass);
        this.add(textClass);
        this.add(labelEduction);
        this.add(comboEduction);
        this.add(labelLocation);
        this.add(area);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        // The width is stored before calParameters, so the inputs resize with the panel.
        super.setBounds(x, y, width, height);
        model.setWidth(width);
        calParameters();
        repaint();
    }

    public int getDefaultHeight()
    {
        // The height is six rows with five gaps between them. With a compH of 30 and a space of 5
        // this is 180 + 25 = 205, which is where the last row ends.
        return model.getCompH() * 6 + model.getSpace() * 5;
    }

    public JSONObject getValue()
    {
        try
        {
            String school = textSchool.getText();
            String depart = textDepart.getText();
            String prof = textProf.getText();
            String cla = textClass.getText();
            // The selected combo item is cast to String, matching the String items added in
            // initComponents.
            String education = (String) comboEduction.getSelectedItem();

            Map<String, String> location = area.getData();
            String prov = location.get("prov");
            String city = location.get("city");

            JSONObject value = new JSONObject();
            value.put("school", school);
            value.put("studydepart", depart);
            value.put("prof", prof);
            value.put("studyclass", cla);
            value.put("edu", education);
            value.put("studyprov", prov);
            value.put("studycity", city);

            return value;
        }
        catch (JSONException ex)
        {
            // Any JSON failure is logged and yields null rather than a partially filled object.
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    public void setValue(Map<String, Object> data)
    {
        // Keys missing from the data leave the corresponding field's current content unchanged.
        // Only the location always receives a value.
        Object school = data.get("school");
        if (school != null)
        {
            textSchool.setText((String) school);
        }
        Object studydepart = data.get("studydepart");
        if (studydepart != null)
        {
            textDepart.setText((String) studydepart);
        }
        Object prof = data.get("prof");
        if (prof != null)
        {
            textProf.setText((String) prof);
        }
        Object studyclass = data.get("studyclass");
        if (studyclass != null)
        {
            textClass.setText((String) studyclass);
        }
        Object edu = data.get("edu");
        if (edu != null)
        {
            comboEduction.setSelectedItem((String) edu);
        }
        Object prov = data.get("studyprov");
        Object city = data.get("studycity");

        Map<String, String> location;
        // Both the stored province and the stored city must be present. Otherwise both are taken
        // from the logged-in user, so a half-filled location is never shown.
        if (prov != null && city != null)
        {
            location = new HashMap<>();
            location.put("prov", (String)prov);
            location.put("city", (String)city);
            area.setData(location);
        }
        else
        {
            location = new HashMap<>();
            location.put("prov", DordeniaSystem.getInstance().getUser().getProvince());
            location.put("city", DordeniaSystem.getInstance().getUser().getCity());
            area.setData(location);
        }
    }

    public void setEditable(boolean eidtable)
    {
        // The same flag enables or disables all six inputs together.
        comboEduction.setEnabled(eidtable);
        textSchool.setEnabled(eidtable);
        textProf.setEnabled(eidtable);
        textDepart.setEnabled(eidtable);
        textClass.setEnabled(eidtable);
        area.setEnabled(eidtable);
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        // Insert, remove and attribute changes all enable save. There is no check that the text
        // actually differs from the stored value.
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    @Override
    public void inputCleared(InputClearEvent ice)
    {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    @Override
    public void citySelected(CitySelectedEvent cse)
    {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

}
