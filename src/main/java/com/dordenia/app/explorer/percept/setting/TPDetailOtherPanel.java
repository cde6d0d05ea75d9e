/*
 * Panel holding a single label and a province/city cascade picker for an "other" location. It lays
 * out its children absolutely, recomputing positions whenever its bounds change. It exchanges the
 * selection as JSON with the keys "otherprov" and "othercity". Falling back to the current user's
 * province and city when either value is missing. Any city selection enables the save button of
 * the settings detail panel.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TPDetailOtherPanelModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OAreaCascadePane;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * 生命体属性-其他信息界面
 *
 */
public class TPDetailOtherPanel extends BasePanel implements CitySelectedListener
{
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private TPDetailOtherPanelModel model = new TPDetailOtherPanelModel();

    //所在地点：省或直辖市
    private JLabel labelLocation;
    private OAreaCascadePane area;

    protected static Logger log = OriLog.getLogger(TPDetailOtherPanel.class);

    public TPDetailOtherPanel()
    {
        initComponents();
        calParameters();
        addComponents();
    }

    public void initComponents()
    {
        this.setLayout(null);
        this.setOpaque(false);

        labelLocation = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailOtherPanel_Position"));
        area = new OAreaCascadePane(null);
        area.addCitySelectedListener(this);
    }

    /**
     * The label width is measured from another localized string in the label's font, not from the
     * label's own text. The picker gets 60% of the remaining width: with width 800, label 100 and
     * space 5, (800 - 100 - 20) * 6 / 10 = 408. Before any width is known, it uses 500 * 6 / 10 =
     * 300.
     */
    public void calParameters()
    {
        int startx = 0;
        int offsetx = startx;
        int offsety = 0;

        int lableW = adapter.getStringW(labelLocation.getFont(), adapter.getLocalString("Setting_TPDetailOtherPanel_Other_States"));
        int textW = 500;
        if (model.getWidth() > 0)
        {
            textW = model.getWidth() - lableW - model.getSpace() * 4;
        }
        textW = textW * 6 / 10;
        int compH = model.getCompH();

        labelLocation.setBounds(offsetx, offsety, lableW, compH);
        offsetx += lableW;
        offsetx += model.getSpace() *2 ;
        area.setBounds(offsetx, offsety, textW, compH);
    }

    public void addComponents()
    {
        this.add(labelLocation);
        this.add(area);
    }

    /**
     * The new width is stored in the model before calParameters so the picker width follows the
     * panel's size.
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        model.setWidth(width);
        calParameters();
        repaint();
    }

    public int getDefaultHeight()
    {
        // One row tall, since the panel has a single label/picker row.
        return model.getCompH();
    }

    public JSONObject getValue()
    {
        try
        {
            // The picker's data map is read under the keys "prov" and "city" and written out under
            // the "other" prefixed keys.
            Map<String, String> location = area.getData();
            String prov = location.get("prov");
            String city = location.get("city");

            JSONObject value = new JSONObject();
            value.put("otherprov", prov);
            value.put("othercity", city);
            return value;
        }
        catch (JSONException ex)
        {
            // On a JSON failure the stack is logged and null is returned instead of a partial
            // object.
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    public void setValue(Map<String, Object> data)
    {
        Object prov = data.get("otherprov");
        Object city = data.get("othercity");

        Map<String, String> location;
        // Stored values are used only when both are present; otherwise both come from the
        // logged-in user. Non-null values must be Strings because of the casts.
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

    public void setEditable(boolean editable)
    {
        area.setEnabled(editable);
    }

    @Override
    public void citySelected(CitySelectedEvent cse)
    {
        // Only city selection marks the page as changed. There is no other editable input here.
        SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
    }

}
