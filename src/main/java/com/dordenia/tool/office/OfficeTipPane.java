/*
 * Shows an icon, a read-only wrapped message and one button in a row centred in the parent. Sizes
 * are fixed in the constructor, and positions are recomputed in paint from the parent's size
 * because the panel has no layout manager. Callers attach their action through getbYes.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OfficeTipPane extends JPanel {

    private JLabel errorIcon = new JLabel();

    private JTextArea area = new JTextArea();

    UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private OButton bYes = new OButton();

    public OfficeTipPane(Icon icon, String text, String btnName) {
        setBackground(Color.WHITE);
        // With no layout manager, each child needs the explicit size set below or it would stay at
        // zero size and not appear.
        setLayout(null);

        errorIcon.setHorizontalAlignment(SwingConstants.CENTER);

        Font font = adapter.getGlobalFont("SUBJECT_FONT");
        area.setLineWrap(true);
        area.setSize(adapter.getLocalBaseSize("TIP_TEXTAREA_WIDTH"), adapter.getLocalBaseSize("TIP_TEXTAREA_HEIGHT"));
        area.setEditable(false);
        area.setFont(font);
        errorIcon.setIcon(icon);
        area.setText(text);
        errorIcon.setSize(icon.getIconWidth(), icon.getIconHeight());

        bYes.setText(btnName);
        bYes.setSize(bYes.getPreferredSize());
        add(errorIcon);
        add(area);
        add(bYes);
    }

    @Override
    public void paint(Graphics g) {
        Container comp = getParent();
        int width = comp.getWidth();
        int height = comp.getHeight();
        // Row width is icon + area + button + two 20-pixel gaps; e.g. parent 800 wide, icon 48,
        // area 300, button 80 give x = 166, 234 and 554. The icon sits 15 pixels above centre, the
        // area 10 above the icon, and the button is centred.
        errorIcon.setLocation((width - errorIcon.getWidth() - area.getWidth() - bYes.getWidth() - 40) / 2, (height - errorIcon.getHeight()) / 2 - 15);
        area.setLocation((width - errorIcon.getWidth() - area.getWidth() - bYes.getWidth() - 40) / 2 + errorIcon.getWidth() + 20, (height - errorIcon.getHeight()) / 2 - 25);
        bYes.setLocation((width - errorIcon.getWidth() - area.getWidth() - bYes.getWidth() - 40) / 2 + errorIcon.getWidth() + area.getWidth() + 40, (height - bYes.getHeight()) / 2);
        // Positions are set before super.paint so the children draw at their new places in this
        // pass.
        super.paint(g);
    }

    public OButton getbYes() {
        return bYes;
    }

    public void setbYes(OButton bYes) {
        this.bYes = bYes;
    }

    public JTextArea getArea() {
        return area;
    }

    public void setArea(JTextArea area) {
        this.area = area;
    }

}
