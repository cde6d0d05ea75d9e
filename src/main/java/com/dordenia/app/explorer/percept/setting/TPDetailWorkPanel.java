/*
 * Edits the work details of a time period: company, department and position text fields plus a
 * province/city cascade picker, each laid out as a label and field row with absolute positioning.
 * The constructor creates the widgets, computes their bounds and adds them, and every later
 * setBounds call stores the new width in the model and recomputes the layout. setValue fills the
 * fields from a map, and getValue reads them back as a JSON object with the same company, depart,
 * position, workprov and workcity keys. Any edit, clear or city choice enables the save button of
 * the detail panel that SettingUtil provides.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TPDetailWorkPanelModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OAreaCascadePane;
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
 * The panel registers itself with all three text documents, their clear actions and the city
 * picker, so one set of callbacks covers every input.
 */
public class TPDetailWorkPanel extends BasePanel implements DocumentListener,
                                                            InputClearListener,
                                                            CitySelectedListener {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Holds the panel width, component height and spacing read by calParameters and
     * getDefaultHeight; only setBounds updates the width.
     */
    private TPDetailWorkPanelModel model = new TPDetailWorkPanelModel();
    private JLabel labelCompany;
    private OTextField textCompany;
    private JLabel labelDepart;
    private OTextField textDepart;
    private JLabel labelPosition;
    private OTextField textPosition;
    private JLabel labelLocation;
    private OAreaCascadePane area;
    protected static Logger log = OriLog.getLogger(TPDetailWorkPanel.class);
    
    /**
     * The order matters: calParameters reads labelLocation's font and sets bounds on every widget,
     * so initComponents must create them first.
     */
    public TPDetailWorkPanel() {
        super();
        initComponents();
        calParameters();
        addComponents();
    }
    
    public void initComponents(){
        // With a null layout the bounds set in calParameters are the only placement, so any new
        // widget also needs a setBounds call there.
        setLayout(null);
        setOpaque(false);
        labelCompany = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailStudyPanel_Company"));
        textCompany = SettingUtil.createTextField("");
        labelDepart = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailStudyPanel_Departments"));
        textDepart = SettingUtil.createTextField("");
        labelPosition = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_Timeperiod_Label_WorkPost"));
        textPosition = SettingUtil.createTextField("");
        labelLocation = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailOtherPanel_Position"));
        area = new OAreaCascadePane(null);
        textCompany.getDocument().addDocumentListener(this);
        textDepart.getDocument().addDocumentListener(this);
        textPosition.getDocument().addDocumentListener(this);
        textCompany.addInputClearListener(this);
        textDepart.addInputClearListener(this);
        textPosition.addInputClearListener(this);
        area.addCitySelectedListener(this);
    }
    public void calParameters(){
        
        int startx = 0;
        int offsetx = startx;
        int offsety = 0;
        // All labels share one width, measured from the work-stage string in labelLocation's font
        // rather than from each label's own text, so the fields in all four rows start at the same
        // x.
        int lableW = adapter.getStringW(labelLocation.getFont(), adapter.getLocalString("Setting_TPDetailStudyPanel_Work_Stage"));
        int textW = 500;
        // Until the model has a positive width, the field width falls back to 500; otherwise it is
        // the width left after the label and four spacings. Either value is then cut to 60
        // percent: with width 800, label 100 and spacing 10, (800-100-40)*6/10 gives 396, and the
        // fallback gives 300.
        if(model.getWidth()>0){
            textW = model.getWidth()-lableW-model.getSpace()*4;
        }
        textW = textW*6/10;
        int compH = model.getCompH();
        labelCompany.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace()*2;
        textCompany.setBounds(offsetx, offsety, textW, compH);
        offsetx = startx;
        // Each row steps down by one component height plus one spacing, and each field sits two
        // spacings to the right of its label.
        offsety += compH;
        offsety += model.getSpace();
        labelDepart.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace()*2;
        textDepart.setBounds(offsetx, offsety, textW, compH);
        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();
        labelPosition.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace()*2;
        textPosition.setBounds(offsetx, offsety, textW, compH);
        offsetx = startx;
        offsety += compH;
        offsety += model.getSpace();
        labelLocation.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace()*2;
        // The city picker gets the same width and height as the text fields.
        area.setBounds(offsetx, offsety, textW, compH);
    }
    public void addComponents(){
        add(labelCompany);
        add(textCompany);
        add(labelDepart);
        add(textDepart);
        add(labelPosition);
        add(textPosition);
        add(labelLocation);
        add(area);
    }
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The width is stored after the super call because calParameters derives the field width
        // from the model's width.
        super.setBounds(x, y, width, height);
        model.setWidth(width);
        calParameters();
        repaint();
    }
    
    public int getDefaultHeight(){
        // Four rows with three gaps between them: with a height of 30 and spacing of 10 this gives
        // 150.
        return model.getCompH()*4+model.getSpace()*3;
    }
    
    public JSONObject getValue() {
        try {
            String company = textCompany.getText();
            String depart = textDepart.getText();
            String position = textPosition.getText();
            // The picker returns its selection under the keys prov and city, which are stored here
            // as workprov and workcity.
            Map<String,String> location = area.getData();
            String prov = location.get("prov");
            String city = location.get("city");
            JSONObject value = new JSONObject();
            value.put("company", company);
            value.put("depart", depart);
            value.put("position", position);
            value.put("workprov", prov);
            value.put("workcity", city);
            return value;
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
        
    }

    public void setValue(Map<String, Object> data) {
        Object company = data.get("company");
        // A key that is missing or null leaves the current field text unchanged; present values
        // must be Strings, or the cast throws ClassCastException.
        if(company != null){
            textCompany.setText((String) company);
        }
        Object depart = data.get("depart");
        if(depart != null){
            textDepart.setText((String) depart);
        }
        Object position = data.get("position");
        if(position != null){
            textPosition.setText((String) position);
        }
        Object prov = data.get("workprov");
        Object city = data.get("workcity");
        // The saved location is used only when both province and city are present; if either is
        // missing, both fall back to the logged-in user's province and city from DordeniaSystem.
        if(prov != null && city != null){
            Map<String,String> location = new HashMap<String,String>();
            location.put("prov", (String)prov);
            location.put("city", (String)city);
            area.setData(location);
        }else{
            Map<String,String> location = new HashMap<String,String>();
            location.put("prov", DordeniaSystem.getInstance().getUser().getProvince());
            location.put("city", DordeniaSystem.getInstance().getUser().getCity());
            area.setData(location);
        }
    }
    /**
     * Disables or enables all four inputs together; the labels are not touched.
     */
    public void setEditable(boolean editable){
        textCompany.setEnabled(editable);
        textDepart.setEnabled(editable);
        textPosition.setEnabled(editable);
        area.setEnabled(editable);
    }
    /**
     * Any change to any of the three fields marks the page as changed by enabling the save button
     * on the detail panel that SettingUtil returns.
     */
    public void insertUpdate(DocumentEvent e) {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    public void removeUpdate(DocumentEvent e) {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    public void changedUpdate(DocumentEvent e) {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    public void inputCleared(InputClearEvent ice) {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

    public void citySelected(CitySelectedEvent cse) {
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }
}
