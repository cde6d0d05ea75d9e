/*
 * A transparent panel that shows one selectable life-domain entry: an icon above either a checkbox
 * or a plain label carrying the name. The full constructor loads a selected and an unselected
 * image, and init builds the children and works out itemWidth and itemHeight from font and icon
 * sizes. The inner layout then places the children using those sizes. Ticking the checkbox runs
 * itemStateChanged, which calls setSelected. That call swaps the icon, writes the state into the
 * Lifefield, and then calls the selectChanged hook.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LifeDomainItem extends OPanel implements ItemListener {

    /**
     * The Lifefield that setSelected writes the active flag into. It is null after the no-argument
     * constructor, so setSelected needs the full constructor.
     */
    private Lifefield usrdef;

    private String name;

    private Image icon;
    /**
     * Index 0 holds the selected image and index 1 the unselected one. imageIcons wraps them in
     * the same order, and icon holds whichever matched the state at construction.
     */
    private Image[] icons;
    private ImageIcon[] imageIcons;

    private OCheckBox active;

    private JLabel iconLabel;
    private JLabel showItemName;

    private int itemWidth;
    private int itemHeight;

    private boolean selected;
    private boolean enable;
    private boolean showCombox;

    @SuppressWarnings("unused")
    private Color textColor;

    /**
     * SPACING plus one, used as padding around and between the children.
     */
    private int space;

    private UIAdapterUtil adapter;

    /**
     * For a checkbox the event item is the box itself. Events from any other source are ignored,
     * and the item mirrors whatever state the checkbox now has.
     */
    public void itemStateChanged(ItemEvent e) {
        Object obj = e.getItem();
        if (obj.equals(getActive())) {
            if (getActive().isSelected()) {
                this.setSelected(true);
            } else {
                this.setSelected(false);
            }
            this.selectChanged();
        }
    }

    /**
     * Empty here. itemStateChanged calls it after the new state is applied, so a subclass that
     * overrides it sees the updated value.
     */
    public void selectChanged() {

    }

    public LifeDomainItem() {
        this.adapter = UIAdapterUtil.getInstance();
    }

    public LifeDomainItem(Lifefield usrdef, String name,
                          String iconPathSelected, String iconPathUnSelected,
                          boolean selected, boolean enable, boolean showCombox) {
        this.usrdef = usrdef;
        this.adapter = UIAdapterUtil.getInstance();
        this.name = name;
        this.icons = new Image[]{
                UIAdapterUtil.getInstance().getGlobalImage(iconPathSelected),
                UIAdapterUtil.getInstance().getGlobalImage(iconPathUnSelected)};
        // Only the initial image is chosen here. Changing selection later swaps iconLabel's
        // ImageIcon and leaves this field unchanged.
        if (selected)
            this.icon = this.icons[0];
        else
            this.icon = this.icons[1];
        this.selected = selected;
        this.enable = enable;
        this.showCombox = showCombox;
        init();
    }

    private void init() {
        this.space = adapter.getGlobalBaseSize("SPACING") + 1;
        setLayout(new LifeDomainItemLayout());
        setBackground(null);
        setOpaque(false);
        imageIcons = new ImageIcon[2];
        imageIcons[0] = new ImageIcon(icons[0]);
        imageIcons[1] = new ImageIcon(icons[1]);
        iconLabel = new JLabel();
        ImageIcon imageicon = null;
        if (selected)
            imageicon = imageIcons[0];
        else
            imageicon = imageIcons[1];
        iconLabel.setIcon(imageicon);
        iconLabel.setOpaque(false);
        add(iconLabel);

        // The checkbox is created even when it is not shown, because the size calculation below
        // reads its icon size in both modes.
        active = new OCheckBox();

        // With showCombox the checkbox carries the name and reports changes. Otherwise a
        // non-interactive label shows the name, and the selection can only change through
        // setSelected.
        if (showCombox) {
            active.setFont(UIAdapterUtil.getInstance().getGlobalFont(
                    "BODY_FONT"));

            active.setText(name);
            active.setSelected(selected);
            active.setEnabled(enable);
            active.setOpaque(false);
            active.addItemListener(this);
            add(active);
        } else {
            this.setShowItemName(new JLabel(name));
            this.getShowItemName().setOpaque(false);
            this.getShowItemName().setFont(
                    UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
            add(this.getShowItemName());
        }

        FontMetrics fm = this.getFontMetrics(adapter
                .getGlobalFont("BODY_FONT"));
        // Example: a name 40 pixels wide, a checkbox icon 13 wide and space 5 give activeWidth
        // 40+13+10=63. Against a 48-pixel image, itemWidth becomes 63+10=73.
        int activeWidth = fm.stringWidth(name)
                + active.getIcon().getIconWidth() + (2 * this.space);
        if (activeWidth > icon.getWidth(null))
            this.setItemWidth(activeWidth + 2 * this.space);
        else
            this.setItemWidth(icon.getWidth(null) + 2 * this.space);

        // The text row is as tall as the larger of the font height and the checkbox icon. With a
        // 48-pixel image, font height 16, icon height 13 and space 5, itemHeight is 48+16+10=74.
        if (fm.getHeight() > active.getIcon().getIconHeight()) {
            this.setItemHeight(icon.getHeight(null) + fm.getHeight()
                    + 2 * this.space);
        } else {
            this.setItemHeight(icon.getHeight(null)
                    + active.getIcon().getIconHeight() + 2 * this.space);
        }

    }

    /**
     * Positions the children by absolute bounds taken from itemWidth, itemHeight and the image
     * height, ignoring what was added through the container.
     */
    public class LifeDomainItemLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            // Reports a fixed 1000 by 1000 whatever the children are, and minimumLayoutSize
            // returns the same value.
            Dimension dim = new Dimension(1000, 1000);
            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            // The icon row starts one space down and spans the full item width so the image sits
            // centred.
            iconLabel.setLocation(0, space);
            iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
            iconLabel.setSize(getItemWidth(), icon.getHeight(null));
            iconLabel.setPreferredSize(new Dimension(getItemWidth(), icon
                    .getHeight(null)));
            if (showCombox) {
                // The name row starts below the image with two spaces of gap and takes the
                // remaining height. With the numbers above it sits at y=58 and is 74-48-10=16
                // tall.
                getActive().setLocation(0,
                        icon.getHeight(null) + 2 * space);
                getActive().setHorizontalAlignment(SwingConstants.CENTER);
                getActive().setSize(
                        getItemWidth(),
                        itemHeight - icon.getHeight(null) - 2 * space);
                getActive().setPreferredSize(
                        new Dimension(getItemWidth(), itemHeight
                                - icon.getHeight(null) - 2 * space));
            } else {
                getShowItemName().setLocation(0,
                        icon.getHeight(null) + 2 * space);
                getShowItemName()
                        .setHorizontalAlignment(SwingConstants.CENTER);
                getShowItemName().setSize(
                        getItemWidth(),
                        itemHeight - icon.getHeight(null) - 2 * space);
            }
            revalidate();
            repaint();
        }
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Replaces the image used for sizing and layout only. The displayed ImageIcons built in init
     * stay as they were.
     */
    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Pushes the state into the Lifefield as well as the view. It neither touches the checkbox
        // nor calls selectChanged.
        usrdef.setActive(selected);
        if (selected)
            iconLabel.setIcon(imageIcons[0]);
        else
            iconLabel.setIcon(imageIcons[1]);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // The checkbox is always created in init, so this check only matters before init has run.
        if (getActive() != null) {
            getActive().setEnabled(enable);
        }
    }

    public boolean isShowCombox() {
        return showCombox;
    }

    /**
     * Only flips the flag. The children added in init stay, while layoutContainer will branch on
     * the new value.
     */
    public void setShowCombox(boolean showCombox) {
        this.showCombox = showCombox;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public Lifefield getUsrdef() {
        return usrdef;
    }

    public OCheckBox getActive() {
        return active;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public JLabel getShowItemName() {
        return showItemName;
    }

    public void setShowItemName(JLabel showItemName) {
        this.showItemName = showItemName;
    }

}
