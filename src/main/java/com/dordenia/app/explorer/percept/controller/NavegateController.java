/*
 * Turns mouse and action events from the navigation pane's circles, percept ball and toolbar into
 * path changes on the explorer model. Each mouse handler first offers the event to the source
 * circle's own proc method; when the circle does not take it, the event is passed on through
 * transEvent. A click the circle takes selects the element under the pointer and moves the model
 * to its node's path. Action events switch to a category, go to the root or go up one level. Each
 * change is guarded by the static ExplorerUIModel.running flag: a handler returns while it is set
 * and sets it before calling changePath.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.FirstCircle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.SecondCircle;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import org.apache.log4j.Logger;

public class NavegateController implements MouseListener, // 鼠标事件
        MouseMotionListener, // 鼠标移动事件
        MouseWheelListener, // 鼠标滚轮事件
        ActionListener {

    private AnimationPane navigationPane;

    private FirstCircle firstCircle;

    private SecondCircle secondCircle;

    private ExplorerUIModel uimodel;

    private ExplorerModel model;

    protected static Logger log = OriLog.getLogger(NavegateController.class);

    /**
     * The navigation panel must be an AnimationPane, or the cast throws; both circles and the
     * model are read from it once here.
     */
    public NavegateController(NavigationPanel navigationPane) {
        this.navigationPane = (AnimationPane) navigationPane;
        this.firstCircle = this.navigationPane.getFirstCircle();
        this.secondCircle = this.navigationPane.getSecondCircle();
        this.model = this.navigationPane.getModel();
        this.uimodel = this.model.getUimodel();
    }

    /**
     * Clicks are also ignored while the ball's tween animation runs, a check the other mouse
     * handlers do not make.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (ExplorerUIModel.isRunning() || navigationPane.getBall().getTweenManager().getRunning()) {
            log.info("animation is running,return");
            return;
        }
        boolean flag = false;
        if (e.getSource() instanceof Circle) {
            Circle circle = (Circle) e.getSource();
            if (circle.isVisible()) {
                flag = circle.procMouseClicked(e);
                if (flag) {
                    // 节点已处理点击,不再转发事件
                    if (ExplorerUIModel.isRunning()) {
                        return;
                    }
                    // The flag is set before the element is chosen and the path changes, so clicks
                    // arriving during the switch are dropped at the top of this method.
                    ExplorerUIModel.running = true;
                    // fakeChooseEle picks the element for this click; it is marked selected before
                    // the model moves to its node's path.
                    PerceptElement ele = circle.fakeChooseEle(e);
                    ele.setSelected(true);
                    String path = ele.getNode().getPath();
                    log.info("clicked node,path = " + path);
                    model.changePath(path);
                }
            }

        }
        // Clicks on a hidden circle, and clicks the circle did not take, are passed on through
        // transEvent.
        if (!flag) {
            Circle circle = (Circle) e.getSource();
            circle.transEvent(e);
        }

    }

    /**
     * A press the circle takes only repaints it; nothing in the model changes until a click.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (ExplorerUIModel.isRunning()) {
            log.info("animation is running,return");
            return;
        }
        boolean flag = false;
        if (e.getSource() instanceof Circle) {
            Circle circle = (Circle) e.getSource();
            flag = circle.procMousePressed(e);
            if (flag) {
                log.info("pressed on a node");
                circle.repaint();
            }
        }
        if (!flag) {
            Circle circle = (Circle) e.getSource();
            circle.transEvent(e);
        }
    }

    /**
     * Releases, enters and exits need no handling.
     */
    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Ball action ids pick the target: 0 switches to the category taken from the action command,
     * and 2 goes to the root of the current path. Toolbar buttons and the first circle both go to
     * the parent path.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        log.info("actionPerformed start");
        if (e.getSource() instanceof PerceptBall) {
            log.info("eventsource is PerceptBall");
            if (e.getID() == 0) {
                log.info("clicked on PerceptBall SHELL");
                // A shell click is also ignored while the ball model's icon state is true.
                if (ExplorerUIModel.isRunning() || navigationPane.getBall().getModel().getIcon()) {
                    return;
                }
                ExplorerUIModel.running = true;
                String path = ExplorerUtil.getCategary(e.getActionCommand());
                model.changePath(path);
                log.info("PerceptBall switch Dimension ,path = " + path);
            } else if (e.getID() == 2) {
                log.info("clicked on iconball");
                if (ExplorerUIModel.isRunning()) {
                    return;
                }
                ExplorerUIModel.running = true;
                String path = model.getPath();
                // The log below records the path from before the change, not the root being moved
                // to.
                model.changePath(PercNodeHelper.getRootName(path));
                log.info("back to first level page Dimension ,path = " + path);
            }

        } else if (e.getSource() instanceof OToolBarButton) {
            log.info("eventsource is toolbarbutton");
            if (ExplorerUIModel.isRunning()) {
                return;
            }
            ExplorerUIModel.running = true;
            String path = model.getPath();
            model.changePath(PercNodeHelper.getParentName(path));
            log.info("Return to the upper level,path = " + path);
        } else if (e.getSource() instanceof FirstCircle) {
            // 点击firstcircle,返回上一层
            log.info("eventsource is FirstCircle");
            if (ExplorerUIModel.isRunning()) {
                return;
            }
            ExplorerUIModel.running = true;
            String path = model.getPath();
            model.changePath(PercNodeHelper.getParentName(path));
            log.info("back to last level page,path = " + path);
        }
    }

    /**
     * Drags follow the same pattern: a drag the circle takes repaints it, and any other drag is
     * passed on.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (ExplorerUIModel.isRunning()) {
            return;
        }
        boolean flag = false;
        if (e.getSource() instanceof Circle) {
            Circle circle = (Circle) e.getSource();
            flag = circle.procMouseDragged(e);
            if (flag) {
                circle.repaint();
            }
        }
        if (!flag) {
            Circle circle = (Circle) e.getSource();
            circle.transEvent(e);
        }
    }

    /**
     * Moves are checked against the running flag too, so the circles give no hover response during
     * a path change.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if (ExplorerUIModel.isRunning()) {
            return;
        }
        boolean flag = false;
        if (e.getSource() instanceof Circle) {
            Circle circle = (Circle) e.getSource();
            flag = circle.procMouseMoved(e);
            if (flag) {
                circle.repaint();
            }
        }
        if (!flag) {
            Circle circle = (Circle) e.getSource();
            circle.transEvent(e);
        }
    }

    /**
     * Wheel turns follow the same pattern, and are dropped entirely while a path change runs.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {

        if (ExplorerUIModel.isRunning()) {
            return;
        }
        boolean flag = false;
        if (e.getSource() instanceof Circle) {
            Circle circle = (Circle) e.getSource();
            flag = circle.procMouseWheelMoved(e);
            if (flag) {
                circle.repaint();
            }
        }
        if (!flag) {
            Circle circle = (Circle) e.getSource();
            circle.transEvent(e);
        }

    }

}
