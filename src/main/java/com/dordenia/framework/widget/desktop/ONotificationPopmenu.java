/*
 * Shows a notice panel in a lightweight popup that hides itself after a set time. showPopmenu
 * starts a 30 ms Swing timer and records a start time in milliseconds. On each tick, the elapsed
 * time is compared with animationDuration, and once it is exceeded the timer stops and the popup
 * is hidden. delayAnimation resets the start time so the countdown begins again, and the view
 * model is handed straight to the embedded notice panel.
 */
package com.dordenia.framework.widget.desktop;

import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;
import com.dordenia.framework.widget.desktop.msg.ONoticePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public class ONotificationPopmenu extends OPopupMenu implements ActionListener {
    /**
     * 动画定时器
     */
    private Timer timer;
    /**
     * 动画持续时间
     */
    private int animationDuration = 6000;

    private long animationStartTime;

    private ONoticePanel notePane;

    public ONotificationPopmenu() {
        notePane = new ONoticePanel();
        setOpaque(false);
        setLightWeightPopupEnabled(true);

        add(notePane);
        initAnimation();
    }

    /**
     * Does nothing while the popup is already visible, so a second call neither restarts the timer
     * nor moves the popup; delayAnimation is the way to extend the display.
     */
    public void showPopmenu(JComponent comp, int x, int y) {
        if (!isVisible()) {
            startAnimaiton();
            setVisible(true);
            show(comp, x, y);
        }
    }

    public void setONotificationPanelViewModel(NoticePanelViewModel viewModel) {
        if (getNotePane() != null) {
            getNotePane().setViewModel(viewModel);
        }
    }

    private void initAnimation() {
        setTimer(new Timer(30, this));
    }

    public void startAnimaiton() {
        // nanoTime divided by one million gives a monotonic millisecond clock, the same unit
        // actionPerformed subtracts from, unaffected by wall-clock changes.
        setAnimationStartTime(System.nanoTime() / 1000000);
        getTimer().start();
    }

    public void delayAnimation() {
        setAnimationStartTime(System.nanoTime() / 1000000);
    }

    public void stopAnimaiton() {
        getTimer().stop();
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        long currentTime = System.nanoTime() / 1000000;
        long totalTime = currentTime - getAnimationStartTime();
        if (totalTime > getAnimationDuration()) {
            stopAnimaiton();
        }
        // Repaints on every tick, including the tick that hides the popup.
        repaint();
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public long getAnimationStartTime() {
        return animationStartTime;
    }

    public void setAnimationStartTime(long animationStartTime) {
        this.animationStartTime = animationStartTime;
    }

    public ONoticePanel getNotePane() {
        return notePane;
    }

    public void setNotePane(ONoticePanel notePane) {
        this.notePane = notePane;
    }
}
