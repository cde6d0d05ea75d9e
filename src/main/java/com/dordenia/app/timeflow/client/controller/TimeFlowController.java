/*
 * Coordinates the time-flow screen as one shared controller: Swing change events from the time
 * scale, time axis and content panel are written into TimeFlowModel, and the model's own change
 * events come back through stateChanged and are pushed to TimeFlowViewPanel. It also handles
 * toolbar commands (type menus for new to-do, notice and memorial items, the festival panel, data
 * sync and a generated weekly report), search pane and result list events, and the data callbacks
 * that time-area nodes need, all served by TimeFlowBusiness and opened on the view's desktop pane.
 * The constructor registers the controller on the model and on the business object.
 * setTimeFlowView and setTimeFlowViewPanel must run before events arrive, and setQueryPane before
 * any search, because the handlers dereference those fields directly.
 */
package com.dordenia.app.timeflow.client.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationDoneEvent;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.search.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoaderEvent;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoaderListener;
import com.dordenia.app.timeflow.client.comp.search.SearchModel;
import com.dordenia.app.timeflow.client.comp.search.SearchPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentPanelChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisLightChangeEvent;
import com.dordenia.app.timeflow.client.comp.timescale.TimeScaleChangeEvent;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.TimeFlowViewPanel;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.iseditor.OIsTypeMenu;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class TimeFlowController implements ChangeListener,DataChangedListener,TAINController,ActionListener,SearchFieldMouseListener,SearchDataLoaderListener, IsListViewListener, IsListPaneModelListener {

    /**
     * Set only through setTimeFlowView and null until then; toolbar, festival, report and editor
     * paths all dereference it.
     */
    private TimeFlowView mMainView;
    /**
     * Set only through setTimeFlowViewPanel; model change events, data refreshes and the fallback
     * repaint in stateChanged all go through it, so it must be set before the model first fires.
     */
    private TimeFlowViewPanel mMainPanel;
    /**
     * Created in the constructor with this controller as its listener, so each setter called from
     * stateChanged comes back here as a TimeFlowModelChangeEvent.
     */
    private TimeFlowModel mMainModel;
    /**
     * Source of time-flow items and festivals; its data-changed callbacks arrive in dataChanged.
     */
    private TimeFlowBusiness mTimeFlowBusiness;
    /**
     * Assigned in setQueryPane together with model and tablePane; the search click and loader
     * callbacks read all three.
     */
    private SearchPane queryPane;
    private SearchModel model;
    private OTimeFlowISListPane tablePane;
    private JComponent compWait;
    
    protected static Logger log = OriLog.getLogger(TimeFlowController.class);
    
    /**
     * Anchor of the festival window in doFetchFestivalsDate; holds construction time until
     * setCurrentDate replaces it.
     */
    private Date currentDate ;

    private List<OTimeAreaINode> nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());

    /**
     * Built once when the class is first loaded, and every caller shares this instance. The
     * instance fields below are set up during that load, so a user must already be signed in to
     * DordeniaSystem by then; a null user makes class initialization fail.
     */
    private static final TimeFlowController mInstance = new TimeFlowController();
    
    /**
     * Read once while the singleton is built; concact keeps that user's name and becomes the
     * destination person of every share record written by addShareRecord.
     */
    DordeniaUser user = DordeniaSystem.getInstance().getUser();
    String concact = user.getUname();
    
    public static TimeFlowController getInstance(){
        return mInstance;
    }
    
    /**
     * Registration happens before any view is attached, so a model or data event fired before the
     * view setters would reach null fields.
     */
    private TimeFlowController(){
        currentDate = new Date();
        mTimeFlowBusiness = new TimeFlowBusiness();
        mMainModel = new TimeFlowModel();
        mMainModel.addChangeListener(this);
        mTimeFlowBusiness.addDataChangedListener(this);
    }
    
    public void setTimeFlowView(TimeFlowView view){
        mMainView = view;
    }
    
    public void setTimeFlowViewPanel(TimeFlowViewPanel panel){
        mMainPanel = panel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands match case-insensitively and unknown ones are ignored; the three NEW_ commands
        // hand the event source to methods that cast it to JComponent, so those events must come
        // from a Swing component.
        String cmd = e.getActionCommand();
        Object obj = e.getSource();
        if ("NEW_TODO".equalsIgnoreCase(cmd)) {
            showNewToDoWindow(obj);

        } else if ("NEW_NOTICE".equalsIgnoreCase(cmd)) {
            showNewNoticeWindow(obj);

        } else if ("NEW_MEMORIAL".equalsIgnoreCase(cmd)) {
            showNewMemorialWindow(obj);
        } else if ("SHOW_FESTIVALS".equalsIgnoreCase(cmd)) {
            showFestivals();
        }else if ("SHOW_DATASYNC".equalsIgnoreCase(cmd)) {
            showDataSync();
        }else if ("NEW_REPORT".equalsIgnoreCase(cmd)){
            createReport();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
       // Not part of the else-if chain: an AnimationDoneEvent calls stopAnimation and then, unless
       // it is also one of the types below, reaches the final else and repaints the node panel.
       if(e instanceof AnimationDoneEvent){
        stopAnimation();
       }
        // Events from the UI parts are written into the model; the model answers with a
        // TimeFlowModelChangeEvent that re-enters this method and takes the branch that forwards
        // it to the panel.
        if (e instanceof TimeScaleChangeEvent) {
            TimeScaleChangeEvent tsce = (TimeScaleChangeEvent)e;
            mMainModel.setlTimeGranular(tsce.getTimeScale());
        } else if (e instanceof TimeAxisChangeEvent) {
            TimeAxisChangeEvent tace = (TimeAxisChangeEvent)e;
            mMainModel.setDtTime(tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(), tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd());
        } else if (e instanceof TimeAreaContentPanelChangeEvent) {
            TimeAreaContentPanelChangeEvent tacpce = (TimeAreaContentPanelChangeEvent)e;
            mMainModel.setTime(tacpce.getTime());
        } else if (e instanceof TimeAxisLightChangeEvent) {
            TimeAxisLightChangeEvent arge = (TimeAxisLightChangeEvent)e;
            // The light event is rewrapped as a full axis event with its last flag true, but only
            // its window and period dates are read back, passed in the same order as the plain
            // axis branch.
            TimeAxisChangeEvent tace = new TimeAxisChangeEvent(arge.getSource(), arge.getDtTimePeriodStart(), arge.getDtTimePeriodEnd(), arge.getDtTimeWindowStart(), arge.getDtTimeWindowEnd(), arge.getlTimeGranular(), true);
            mMainModel.setDtTime(tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(), tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd());
        } else if (e instanceof TimeFlowModelChangeEvent) {
            TimeFlowModelChangeEvent tfmce = (TimeFlowModelChangeEvent)e;
            // Checked in priority order: a granularity value wins; otherwise the axis update needs
            // period start, window start and window end (period end is not checked); otherwise a
            // time value goes to the node panel; an event carrying none of these is dropped.
            if (tfmce.getlTimeGranular() != null) {
                mMainPanel.onTimeScaleChanged(tfmce);
            } else if (tfmce.getDtTimePeriodStart() != null && tfmce.getDtTimeWindowEnd() != null && tfmce.getDtTimeWindowStart() != null) {
                mMainPanel.onTimeAxisChanged(tfmce);
            } else if (tfmce.getTime() != null) {
                mMainPanel.onTimeAreaINodePanelChanged(tfmce);
            }
        } else {
            // Any other ChangeEvent only revalidates and repaints the node panel.
            mMainPanel.getmTimeAreaINodePanel().revalidate();
            mMainPanel.getmTimeAreaINodePanel().repaint();
        }
    }
    
    public void hideFestivals() {
        mMainView.doHideFestivals();
    }
    
    public void showFestivals() {
        // Lists festivals from now to 150 days ahead. Calendar is lenient by default, so a
        // day-of-month past the month's end carries into later months: on the 10th, day 160
        // normalizes to the date 150 days later.
        Date start = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day + 150);
        Date end = calendar.getTime();
        List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(start, end);
        TimeFlowFestivals tff = mTimeFlowBusiness.getRecentFestivals();
        mMainView.doShowFestivals(days, tff, mTimeFlowBusiness.getToday());
    }
    
    public void showDataSync(){
        mMainView.doshowDataSync();
    }
    
    public void createReport(){
        // The same fixed category path is used for the node lookup and for initInfoSnippet, and
        // the label names the new snippet.
        String percpath = "生活内容-工作主业-工作总结汇报";
        String label = "工作周报";
        // Looked up under the current time period; a null node shows the tip and no editor opens.
        Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getTimePeriod().getTpid(),percpath,false,0,0);

        if(node == null){
            mMainView.showNullNodeTips();
        }
        else{
            mMainView.getDesktopPane();
            
            Calendar c = Calendar.getInstance();
            // With Monday as first day, setting DAY_OF_WEEK picks a day inside the current
            // Monday-to-Sunday week: 2 is Monday, 1 the Sunday that ends it, 6 Friday. If today is
            // Wednesday, start is two days back and last four days ahead.
            c.setFirstDayOfWeek(Calendar.MONDAY);
            //当前日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.format(new Date());
            String uname = DordeniaSystem.getInstance().getUser().getUname();
            //起始日期，本周周一
            c.set(Calendar.DAY_OF_WEEK, 2);
            Date start = c.getTime();
            // getTime returns a new Date on each call, so these setters change only that copy and
            // the calendar keeps the current time of day; start becomes 00:00:00, with
            // milliseconds untouched.
            start.setHours(0);
            start.setMinutes(0);
            start.setSeconds(0);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Title dates use year, month and day with the dashes replaced by dots.
            String start_string = format.format(start).replace("-", ".");
            
            //结束日期   
            c.set(Calendar.DAY_OF_WEEK, 1);
            Date last = c.getTime();
            last.setHours(23);
            last.setMinutes(59);
            last.setSeconds(59);          
            List<TimeFlowIS> tfis_currweek = getRecentTimeFlows(start, last, "工作待办事宜");
               
            //周报标题截止日期，本周周五
            c.set(Calendar.DAY_OF_WEEK, 6);
            Date end = c.getTime();
            String end_string = format.format(end).replace("-", ".");
            //下周工作计划
            //起始日期，向后推一周
            c.add(Calendar.WEEK_OF_YEAR, 1);
            c.set(Calendar.DAY_OF_WEEK, 2);
            start = c.getTime();
            start.setHours(0);
            start.setMinutes(0);
            start.setSeconds(0);
            //结束日期
            c.set(Calendar.DAY_OF_WEEK, 1);
            last = c.getTime();
            last.setHours(23);
            last.setMinutes(59);
            last.setSeconds(59);                   
            List<TimeFlowIS> tfis_nextweek = getRecentTimeFlows(start, last, "工作待办事宜");
            
            //初始化周报文件
            InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
            initInfoSnippet.setLabel(label);
            // The title uses start_string, taken before start was reassigned, so it shows this
            // week's Monday; the user name is read again from DordeniaSystem here rather than from
            // concact.
            initInfoSnippet.getMainstruct().put("localtitle", "个人周报-" + uname + "(" + start_string + "-" + end_string + ")");
            //生成周报
            HtmlFileUtils htmlutils = new HtmlFileUtils(null);
            
            // Each item becomes "n.title;<br>" numbered from 1; a null list writes the placeholder
            // line instead, while an empty list leaves only the section heading.
            String htmltext = "本周工作内容：<br>";
            if(tfis_currweek != null){
                for(int i=0;i<tfis_currweek.size();i++){
                    htmltext += (i + 1) + "." + tfis_currweek.get(i).getTITLE() + ";<br>";
                }
            }
            else{
                htmltext += "暂无<br>";
            }          
            htmltext += "下周工作计划：<br>";
            if(tfis_nextweek != null){
                for(int i=0;i<tfis_nextweek.size();i++){
                    htmltext += (i + 1) + "." + tfis_nextweek.get(i).getTITLE() + ";<br>";
                }
            }
            else{
                htmltext += "暂无<br>";
            }
            
            // The text is written out by HtmlFileUtils, and the returned path becomes the
            // snippet's unstructured data, which the editor receives under the "infosnippet" key.
            String createHtmlxFile = htmlutils.createHtmlxFile(htmltext);   
            UnstruData uncdata = new UnstruData();
            uncdata.setPath(createHtmlxFile);
            initInfoSnippet.setUnstruData(uncdata);
            Map<String,Object> initdata  = new HashMap<String, Object>();
            initdata.put("infosnippet", initInfoSnippet);
            
            OISEditorFactory editorFactory = new OISEditorFactory();
		// Created in whole-create mode; the listener is attached to the factory's view before open
		// is called.
		OISEditor iseditor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE,initdata);
		editorFactory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                    public void fireISEditorChanged(ISEditorEvent e) {
                        int type = e.getType();
                        // Only event type 7 writes share records, one per item of both weeks by
                        // its ISID, using the same lists that built the report body.
                        if(type == 7){
                            //写入分享关系
                            if(tfis_currweek != null){
                                for(int i=0;i<tfis_currweek.size();i++){
                                addShareRecord(tfis_currweek.get(i).getISID());
                                }
                            }
                            if(tfis_nextweek != null){
                                for(int i=0;i<tfis_nextweek.size();i++){
                                addShareRecord(tfis_nextweek.get(i).getISID());
                                }
                            }                    
                        }
                    }
		});
		iseditor.open();
        }
    }
    
    private void addShareRecord(String isid){
        // An id with no snippet returns without writing anything.
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, null,false);
        if(info == null){
            return;
        }
        List<UseRecord> recordList = info.getUserecords();
        UseRecord record = new UseRecord();
        // The destination is concact, the user name captured when the controller was built, and
        // the label time is now.
        record.setDestpersonname(concact);
        record.setLabeltime(new Date());
        
        // Each of the three properties is copied only when present, leaving that record field
        // unset otherwise; values are cast to String, so a non-String value throws
        // ClassCastException.
        if(info.getProperty().get("applyevent") != null){
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if(info.getProperty().get("applyproc") != null){
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if(info.getProperty().get("destorganization") != null){
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        record.setUseFormat(0);
        // The record is added to the list from getUserecords, then the whole snippet is handed to
        // updateInfoSnippet.
        recordList.add(record);
        OISEditorProcessor.updateInfoSnippet(info);
    }
    
    public List<TimeFlowIS> getRecentTimeFlows(Date start,Date last,String lable){
         // lable selects items by label; a null result is treated by createReport as having no
         // items.
         List<TimeFlowIS> days = mTimeFlowBusiness.getTimeFlowISByDate(start, last,lable);
         return days;
    }
    

    
    /**
     * Pages the festival list: NEXT_PAGE loads from the last shown festival's date to 150 days
     * later; any other type loads from 150 days before the first shown festival up to it and
     * updates the view as PRE_PAGE. Only one of first and last is read per direction.
     */
    public void updateFestivalPanel(TimeFlowFestivals first,TimeFlowFestivals last,TimeFlowFestivalPanel.UpdateType type) {
        Calendar calendar = Calendar.getInstance();
        if (type.equals(TimeFlowFestivalPanel.UpdateType.NEXT_PAGE)) {
            calendar.setTime(last.getDate());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, day + 150);
            Date end = calendar.getTime();          
            List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(last.getDate(), end);
            mTimeFlowBusiness.getRecentFestivals();
            mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.NEXT_PAGE);
        } else {
            calendar.setTime(first.getDate());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // A negative day-of-month also normalizes through leniency: day 10 minus 150 gives
            // -140, which carries back into earlier months, 150 days earlier.
            calendar.set(Calendar.DAY_OF_MONTH, day - 150);
            Date start = calendar.getTime();
            List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(start, first.getDate());
            mTimeFlowBusiness.getRecentFestivals();       
            mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.PRE_PAGE);
        }
    }
    
    
    public void showNewToDoWindow(Object obj) {
        // The menu is placed at the source's bottom-left corner (x 0, y its height), so it drops
        // just below the button.
        JComponent com1 = (JComponent) obj;
        Point pt = new Point(0, com1.getHeight());
        List<String> menuLists = TfExplorerProcessor.getTodoList();
        String flag = "todo";
        showMenu(menuLists,pt.x, pt.y, com1, flag);
    }
    
    private void showMenu(List<String> types, int x, int y, JComponent com, String flag){

        final JDesktopPane desktop = mMainView.getDesktopPane();
        OIsTypeMenu menu = new OIsTypeMenu(flag){

            @Override
                public void fileTypeSelect(String type) {
                    if(flag.equals("todo")){
                        TfExplorerProcessor.newIsEditor(type, null,desktop);
                    }
                    if(flag.equals("notice")){
                        TfExplorerProcessor.newIsEditor(type, "html",desktop);
                    }
                    if(flag.equals("memorial")){
                        TfExplorerProcessor.newIsEditor(type, null,desktop);
                    }
            }
        };
        // A null or empty type list still shows the menu with every item hidden; otherwise the
        // list is copied into an array of supported types.
        if(types == null || types.isEmpty()){
            menu.hideAllItems();

        }else{
            String[] filetypes = new String[types.size()];
            for(int i=0;i<types.size();i++){
                        filetypes[i] = types.get(i);
                }
            menu.supportType(filetypes);
           
        }
        menu.show(com, x, y);
    }
    
    public void showNewNoticeWindow(Object obj) {
        JComponent com1 = (JComponent) obj;
        Point pt = new Point(0, com1.getHeight());
        List<String> menuLists = TfExplorerProcessor.getNotifyList();
        String flag = "notice";
        showMenu(menuLists,pt.x, pt.y, com1, flag);
    }
    
    public void showNewMemorialWindow(Object obj) {
        JComponent com1 = (JComponent) obj;
        Point pt = new Point(0, com1.getHeight());
        List<String> menuLists = TfExplorerProcessor.getMemorialList();
        String flag = "memorial";
        showMenu(menuLists,pt.x, pt.y, com1, flag);
    }
    
    public void showTimeFlowIS(TimeFlowISNode node) {
        // The node id is looked up as an ISID; no matching item returns without opening anything.
        TimeFlowIS tfis = mTimeFlowBusiness.getTimeFlowByISID(node.getId());
        if (tfis == null)
            return;
        JDesktopPane desktop = mMainView.getDesktopPane();
        TfExplorerProcessor.openIsEditor(tfis.getISID(),desktop);
        
    }
    
    public void startAnimation() {
        
    }
    
    public void stopAnimation() {
        
    }

    public void changeMarkedState(OTimeAreaINode node) {
        if (node != null) {
            TimeFlowIS tfis = mTimeFlowBusiness.getTimeFlowByISID(node.getId());
            if (tfis == null)
                return;
            // The flag is flipped on the fetched object before saving; the panel refreshes only
            // when updateMarkedState reports success, so on failure the view keeps its old state.
            tfis.setPastAnchor(!tfis.isPastAnchor());
            if (mTimeFlowBusiness.updateMarkedState(tfis)) {
                mMainPanel.refreshData();
            }
        }
    }

    public void dataChanged(DataChangedEvent dce) {
        // Any data change refreshes the time panel and re-runs the current search, so both show
        // the changed data.
        mMainPanel.refreshData();
        mMainPanel.getmSearchPane().doQuery();
    }

    @Override
    public List<TimeFlowIS> doFetchToDoData(Date dtTimeStart, Date dtTimeEnd) {
        // TAINController callbacks pass straight through to the business object.
        return mTimeFlowBusiness.getVisibleTimeFlowIS(dtTimeStart, dtTimeEnd);
    }

    @Override
    public List<TimeFlowIS> doFetchToDoDataByCond(String cond) {
        return mTimeFlowBusiness.getVisibleTimeFlowISByCond(cond);
    }

    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    @Override
    public boolean doModifyToDo(OTimeAreaINode otain) {
        // Every modification request is accepted with true; the node is never read.
        return true;
    }

    @Override
    public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart, Date dtSlideEnd,int timeScale) {        
            // The window spans a quarter of timeScale before currentDate and three quarters after,
            // in the unit that code 12 selects in OriDate; integer division truncates, so
            // timeScale 10 gives -2 and +7, and 400 gives -100 and +300.
            Date dtTimeViewStart = OriDate.dateAdd(currentDate, 12, -timeScale / 4);
            Date dtTimeViewEnd = OriDate.dateAdd(currentDate, 12, timeScale * 3 / 4);
 
            // When dateDiff from slide start to view start is negative, both ends move by the
            // reverse difference, keeping the window's length while shifting it to the slide
            // start.
            if (OriDate.dateDiff(dtSlideStart, dtTimeViewStart, 12) < 0) {
                Long lDateDiff = OriDate.dateDiff(dtTimeViewStart, dtSlideStart,12);
                dtTimeViewStart = OriDate.dateAdd(dtTimeViewStart, 12, lDateDiff.intValue());
                dtTimeViewEnd = OriDate.dateAdd(dtTimeViewEnd, 12, lDateDiff.intValue());
            }   
            // 31*7*24*60 is 312480; above it festivals for the whole window are fetched, otherwise
            // the end becomes currentDate plus 30 days by lenient roll-over while the start stays
            // the computed view start.
            if(timeScale > 31 * 7 * 24 * 60) {         
                return mTimeFlowBusiness.getAllFestivals(dtTimeViewStart, dtTimeViewEnd);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 30);
                Date _end = calendar.getTime();
                return mTimeFlowBusiness.getAllFestivals(dtTimeViewStart, _end);
            }
    }

    @Override
    public TimeFlowFestivals doCheckOneDayIsFestivals(Date date) {
        return mTimeFlowBusiness.checkOneDayIsFestivals(date);
    }

    @Override
    public boolean isLunarFestival(Date date) {
        return mTimeFlowBusiness.isLunarFestival(date);
    }

    /** Toolbar of SearchPane feature*/
    public void setQueryPane(SearchPane queryPane) {
        // Must run before any search click or loader callback, since those read queryPane, model
        // and tablePane; it also registers this controller on the loader, the list view and the
        // list pane model.
        this.queryPane = queryPane;
        model = this.queryPane.getModel();
        this.queryPane.getDataLoader().addDataLoaderListener(this);
        tablePane = this.queryPane.getListViewPane();
        tablePane.addIsListViewListener(this);
        tablePane.addIsListPaneModelListener(this);
    }

    /*
     * 搜索栏事件
     */
    public void mouseClickSearch(SearchFieldMouseEvent sfme) {
        log.info("search start");
        // The search pane is shown even for empty keywords; only non-empty text sets the searching
        // message, the condition and runs the query.
        mMainPanel.getmSearchPane().setVisible(true);
        String keywords = mMainView.getSearchField().getText();
        if (keywords != null && !keywords.equals("")) {
            queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("TimeFLow_Searching_Confirm"));
            queryPane.getCountlabel().repaint();
            queryPane.setSearchCond(keywords);
            queryPane.doQuery();
        }
    }

    @Override
    public void dataChange(SearchDataLoaderEvent e) {
        log.info("dataChange");
        // A null result shows the no-info message; otherwise the size is formatted into the
        // localized pattern, so an empty list shows a count of 0 under the has-info text.
        String pattern = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Result_HasInfo_Confirm");
        List<TimeFlowIS> tfiss = queryPane.getDataLoader().getData();
        if(tfiss == null){
            queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Result_NoInfo_Confirm"));
        }else{
        queryPane.getCountlabel().setText(String.format(pattern, tfiss.size()));
        }
        queryPane.getCountlabel().repaint();
    }

    /**
     * 查询views点击
     */
    public void isListViewClicked(IsListViewEvent ilve) {
        // 3: left double click on a cell
        if (ilve.getEventID() == 3) {
            log.info("isListViewClicked,eventtype = LEFT_DBLCLICK_CELL");
            // Only the first selected item opens; an empty selection or any failure while opening
            // is caught and logged instead of reaching the list view.
            List<TimeFlowIS> items = tablePane.getSelectedIsViews();
            try {
                TimeFlowIS tfis = items.get(0);
                showTimeFlowIS(tfis, null);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 双击查询列表，打开信息编辑器
     */
    public void showTimeFlowIS(TimeFlowIS tfis, MouseEvent e) throws Exception {
        // The mouse event isn't read; the editor opens by ISID on the view's desktop pane and any
        // exception goes to the caller.
        JDesktopPane desktop = mMainView.getDesktopPane();
          TfExplorerProcessor.openIsEditor(tfis.getISID(), desktop);
    }

    @Override
    public void isListPaneChanged(IsListPaneModelEvent ilpme) {
        // 3: list view changed
        if (ilpme.getEventID() == 3) {
            log.info("isListPaneChanged,eventtype = LISTVIEW_CHANGE");
            // Only view types 0, 12 and 11 map to an icon, and the image serves only as the check:
            // the model's view type changes just when one of those types matched and its image was
            // found.
            int type = tablePane.getCurrentViewType();
            Image icon = null;
            if (type == 0) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
            } else if (type == 12) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
            } else if (type == 11) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
            }
            if (icon != null) {
                model.setViewType(type);
            }

        }

    }

}
