/*
 * Keeps the percept frame's navigation model and its label tables in step with two outside
 * sources: editor events through fireISEditorChanged and explorer state events through
 * explorerStateChanged. Editor events switch or reload the model path. Snippet create, delete and
 * update events patch the table for the snippet's label on the Swing event thread. They then
 * refill the navigation circles through updateModel, or only refill the circles through
 * updateCircle when the event is about another page. The static ExplorerUIModel.running flag,
 * shared with NavegateController, is set before each changePath and blocks further path changes
 * while set.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExternalController implements ISEditorListener, ExplorerListener {

    private PerceptFrame frame;

    private ExplorerModel model;

    private ExplorerUIModel uimodel;

    /**
     * Table selected in the show pane, read again at the start of each handler; it may be null,
     * which the handlers check before use.
     */
    private OIsListPane curtable;

    private TableShowPane showPane;

    protected static Logger log = OriLog.getLogger(ExternalController.class);

    /**
     * Takes the model, its UI model and the show pane from the frame once, so the frame must
     * already hold them; a data show pane that is not a TableShowPane makes the cast throw
     * ClassCastException.
     */
    public ExternalController(PerceptFrame frame) {
        this.frame = frame;
        this.model = this.frame.getModel();
        this.uimodel = this.model.getUimodel();
        this.showPane = (TableShowPane) this.frame.getDataShowPane();
    }

    /**
     * Dispatches on the editor event type: 1 switches to the path in the event data, 0 reloads the
     * data path only while the current path is a semantic dimension, and 3 refreshes the menu and
     * toolbar from the selected rows. While the frame is locked the event is dropped and the
     * running flag is reset, so later navigation is not blocked.
     */
    @Override
    public void fireISEditorChanged(ISEditorEvent isee) {
        log.info("fireISEditorChanged start");
        if (frame.isFrameLocking()) {
            ExplorerUIModel.running = false;
            return;
        }
        this.curtable = this.showPane.getSelectedTable();
        if (isee.getType() == 1) {
            log.info("eventtype = EXPLORER_SWITCH");
            // A missing or empty target path ends the event with the update flag left as it was.
            if (isee.getData() == null || isee.getData().toString().isEmpty()) {
                return;
            }
            String curpath = model.getPath();
            String label = null;
            String newpath = (String) isee.getData();
            log.info("curpath=" + curpath + ",newpath = " + newpath);
            // For a semantic dimension the label is the part of the simple name after its middle.
            // For example, a simple name of length 9 gives a half of 4 and keeps the substring
            // from index 5, its last 4 characters.
            if (PercNodeHelper.isSementicDimension(newpath)) {
                label = PercNodeHelper.getSimpleName(newpath);
                int length = label.length() / 2;
                label = label.substring(length + 1, label.length()).trim();

                // The label and the one character before it are cut at the last place the label
                // occurs, which leaves the path the model is switched to.
                newpath = newpath.substring(0, newpath.lastIndexOf(label) - 1).trim();
            } else {
                // 不是语义维度
                if (!PercNodeHelper.isSementicDimension(newpath) && PercNodeHelper.getPathLevel(newpath) == 4) {
                    // newpath是最底层的图层,获取其父路径和展示Dimension
                    label = PercNodeHelper.getLabel(newpath);
                    newpath = PercNodeHelper.getParentName(newpath);
                }

            }
            log.info("label = " + label + ",newpath = " + newpath);
            // Only a real path change goes through the model. The running flag is checked and set
            // first, so a second switch cannot start while one is in progress, and setDirect is
            // called before changePath.
            if (!curpath.equals(newpath)) {
                log.info("curpath not equals newpath");
                if (ExplorerUIModel.isRunning()) {
                    return;
                }
                ExplorerUIModel.running = true;
                uimodel.setDirect(true);

                model.changePath(newpath);
                model.setLabel(label);
                log.info("change path and label end");
            } else {
                log.info("curpath equals newpath");
                // Staying on the same path only refreshes the menu and toolbar, and only outside
                // semantic dimensions.
                if (curtable != null && !PercNodeHelper.isSementicDimension(curpath)) {
                    frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
                }

            }
            // Reached after both branches, but not after the early return taken while another
            // change runs, which leaves the flag untouched.
            uimodel.setUpdate(false);
        } else if (isee.getType() == 0) {
            String path = model.getPath();
            log.info("eventtype = EXPLORER_UPDATE,path = " + path);
            // An update event moves the model only when the current path is a semantic dimension;
            // anywhere else it just clears the update flag.
            if (PercNodeHelper.isSementicDimension(path)) {
                log.info("path is SementicDimension,path = " + path);
                if (ExplorerUIModel.isRunning()) {
                    return;
                }
                ExplorerUIModel.running = true;
                uimodel.setDirect(true);
                model.changePath((String) isee.getData());
                log.info("change path end,path = " + (String) isee.getData());
            }
            uimodel.setUpdate(false);
        } else if (isee.getType() == 3) {
            log.info("eventtype = ISEDITOR_CLOSE");
            if (curtable != null) {
                List<IsView> items = curtable.getSelectedIsViews();
                String path = model.getPath();
                log.info("path =" + path);
                //语义维度的事件直接返回
                if (!PercNodeHelper.isSementicDimension(path)) {
                    log.info("path is not SementicDimension");
                    frame.getBusinessController().changeMenuAndToolBar(items);
                }
            }
        }

    }

    /**
     * Handles snippet and time-period events from the explorer. The label names of the node at
     * index 3 of the model's node list are collected first, for the delete case. The update flag
     * is then raised and cleared on every event type handled below; the create, delete and update
     * branches leave that clear to updateModel. An event is about the shown page when the model
     * path equals its inhertitle or infocat parameter.
     */
    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        log.info("explorerStateChanged start");
        this.curtable = this.showPane.getSelectedTable();
        List<String> labelStrings = new ArrayList<String>();
        if (model.getNodes().get(3) != null && !((Percnode) model.getNodes().get(3)).getLabelList().isEmpty()) {
            List<Label> labels = ((Percnode) model.getNodes().get(3)).getLabelList();
            for (Label label : labels) {
                labelStrings.add(label.getName());
            }
        }

        log.info("path = " + model.getPath() + ",labelStrings = " + labelStrings);
        uimodel.setUpdate(true);

        // Without a current path there is nothing to refresh, and the equals calls below need a
        // non-null path.
        if (model.getPath() == null) {
            uimodel.setUpdate(false);
            return;
        }
        // Each parameter is optional: a missing key leaves its variable null, and a present value
        // must already have the cast type, with semantic as a JSONArray.
        HashMap<String, Object> map = ee.getParams();

        String inhertitle = null;
        if (map.get("inhertitle") != null) {
            inhertitle = (String) map.get("inhertitle");
        }
        String infocat = null;
        if (map.get("infocat") != null) {
            infocat = (String) map.get("infocat");
        }
        ArrayList<String> semantic = null;
        if (map.get("semantic") != null) {
            semantic = ((JSONArray) map.get("semantic")).getList();
        }
        String isid = null;
        if (map.get("isid") != null) {
            isid = (String) map.get("isid");
        }
        String tpid = null;
        if (map.get("tpid") != null) {
            tpid = (String) map.get("tpid");
        }
        log.info("inhertitle = " + inhertitle + ",infocat = " + infocat + ",semantic = " + semantic + ",isid = " + isid + ",tpid = " + tpid);
        boolean concernsShownPage = false;
        // While a path change is running, the whole event is dropped after the update flag is
        // cleared.
        if (ExplorerUIModel.isRunning()) {
            log.info("ExplorerUIModel.isRunning() ,retrun ");
            uimodel.setUpdate(false);
            return;
        }
        if (model.getPath().equals(inhertitle) || model.getPath().equals(infocat)) {
            concernsShownPage = true;
        }
        log.info("flag = " + concernsShownPage);
        if (ee.getEventType() == 0) {
            log.info("eventtype = INFOSNIPPET_CREATE");
            if (concernsShownPage) {
                // The snippet is looked up by id and time period; if nothing is found, nothing is
                // added and the flag is cleared here.
                final IsView isv = searchIsView(isid, tpid);
                if (isv == null) {
                    uimodel.setUpdate(false);
                    return;
                }
                String label = (String) isv.get("label");
                // The table is chosen by the snippet's label property. The add runs later on the
                // Swing event thread, and updateModel queues its refill after it, so the table
                // changes before the circles refill.
                final OIsListPane tableByLabelName = this.showPane.getTableByLabelName(label);
                log.info("isv = " + isv + ",label = " + label + ",tableByLabelName = " + tableByLabelName);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        log.info("addIsView");
                        tableByLabelName.addIsView(isv);
                        if (!PercNodeHelper.isSementicDimension(model.getPath())) {
                            frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
                        }
                    }
                });

                updateModel(model.getPath(), ee);
            } else {
                // 其他位置的添加事件,刷新左右半圆
                updateCircle();
                uimodel.setUpdate(false);
            }
        } else if (ee.getEventType() == 2) {
            log.info("eventtype = INFOSNIPPET_DELETE");
            if (concernsShownPage) {
                // The id is copied into a final local so the Runnable can read it; labelStrings is
                // likewise never reassigned, so the Runnable may capture it.
                final String sid = isid;
                log.info("delete sid = " + sid);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A delete looks up no snippet, so the id is removed from each table whose
                        // name is among the labels collected at the start.
                        for (String label : labelStrings) {
                            if (showPane.getTableMap().get(label) != null) {
                                ((OIsListPane) showPane.getTableMap().get(label)).deleteIsView(sid);
                            }
                        }
                        if (!PercNodeHelper.isSementicDimension(model.getPath())) {
                            // A null current table passes null to changeMenuAndToolBar.
                            frame.getBusinessController().changeMenuAndToolBar(curtable == null ? null : curtable.getSelectedIsViews());
                        }
                    }
                });
                updateModel(model.getPath(), ee);
            } else {
                updateCircle();
                uimodel.setUpdate(false);
            }

        } else if (ee.getEventType() == 1) {
            log.info("eventtype = INFOSNIPPET_UPDATE");
            // Unlike a create, the lookup runs before the page check, so a snippet that is not
            // found ends the event even for other pages.
            IsView isv = searchIsView(isid, tpid);
            if (isv == null) {
                uimodel.setUpdate(false);
                return;
            }
            String label = (String) isv.get("label");
            log.info("isv = " + isv + ",label = " + label);
            if (concernsShownPage) {
                final OIsListPane tableByLabelName = this.showPane.getTableByLabelName(label);
                final IsView _isv = isv;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        log.info("updateIsView");
                        tableByLabelName.updateIsView(_isv);
                        //语义维度的事件直接返回
                        if (!PercNodeHelper.isSementicDimension(model.getPath())) {
                            frame.getBusinessController().changeMenuAndToolBar(curtable == null ? null : curtable.getSelectedIsViews());
                        }
                    }
                });
                updateModel(model.getPath(), ee);
            } else {
                // Updates on other pages clear the flag without refilling the circles, unlike
                // creates and deletes.
                uimodel.setUpdate(false);
             }
        } else if (ee.getEventType() == 10) {
            log.info("eventtype = TIMEPERIOD_SWITCH");
            // A time-period switch stores the new period and moves the model to a fixed path,
            // without setting the running flag.
            model.setTpid(tpid);
            model.changePath("生活内容");
            uimodel.setUpdate(false);
        }
        log.info("fireISEditorChanged end");
    }

    /**
     * Sets the path again, then on the Swing event thread refills the second circle for paths of
     * level 3 or deeper except on update events (type 1), always refills the first circle, and
     * only then clears the update flag that explorerStateChanged raised. For example, a level-2
     * path refills only the first circle.
     */
    private void updateModel(final String path, final ExplorerEvent ee) {
        log.info("updateModel start");
        model.setPath(path);
        final int level = PercNodeHelper.getPathLevel(path);
        log.info("path = " + path + ",level = " + level);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (level >= 3 && ee.getEventType() != 1) {
                    log.info("level equals 4,not INFOSNIPPET_UPDATE,reFillSecondCircleElements");
                    ((AnimationPane) frame.getNavigationPane()).reFillSecondCircleElements();
                }
                log.info("reFillFirstCircleElements");
                ((AnimationPane) frame.getNavigationPane()).reFillFirstCircleElements();
                uimodel.setUpdate(false);
            }
        });
    }

    /**
     * Returns the first view matching the id and time period, or null when the lookup returns null
     * or an empty list; any further matches are ignored.
     */
    private IsView searchIsView(String isid, String tpid) {
        log.info("searchIsView,isid = " + isid + ",tpid = " + tpid);
        List<IsView> isViews = OISEditorProcessor.getListViewsByIds(isid, tpid);
        if (isViews == null || isViews.isEmpty()) {
            return null;
        } else {
            log.info("search end, isid = " + isViews.get(0).getId());
            return isViews.get(0);
        }
    }

    /**
     * Refills both circles right away on the calling thread, the second before the first, unless a
     * path change is running; the update flag is left to the caller.
     */
    private void updateCircle() {
        log.info("updateCircle start");
        if (ExplorerUIModel.isRunning()) {
            log.info("ExplorerUIModel.isRunning() ,return");
            return;
        }
        model.setPath(model.getPath());
        ((AnimationPane) frame.getNavigationPane()).reFillSecondCircleElements();
        ((AnimationPane) frame.getNavigationPane()).reFillFirstCircleElements();
        log.info("updateCircle end");

    }

}
