/*
 * Builds a padded popup menu from one of three category lists in TfExplorerProcessor, chosen by
 * the constructor's flag. Each item shows one dash-separated segment of its entry but is named and
 * keyed by the whole entry. This lets supportType hide every item and reshow only the named ones.
 * Clicking an item passes its full name to fileTypeSelect.
 */
package com.dordenia.app.timeflow.iseditor;

import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

/**
 * @ClassName: OIsTypeMenu
 * @Description:界面编辑器支持的文件类型选择菜单
 */
public class OIsTypeMenu extends OPopupMenu implements ActionListener {
    /**
     * Keyed by full entry name; a repeated entry leaves only its last item in the map, though both
     * items are added to the menu.
     */
    private Map<String, JMenuItem> menuItems;

    public OIsTypeMenu(String flag) {
        super();
        init(flag);
    }

    private void init(String flag) {
        this.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        menuItems = new HashMap<String, JMenuItem>();
        List<String> lists = null;
        if (flag.equals("todo")) {
            lists = TfExplorerProcessor.getTodoList();
        }
        if (flag.equals("notice")) {
            lists = TfExplorerProcessor.getNotifyList();
        }
        if (flag.equals("memorial")) {
            lists = TfExplorerProcessor.getMemorialList();
        }
        for (String text : lists) {
            // Each entry needs at least three dash-separated parts; for "a-b-c-d" the shown text
            // is "c".
            String[] text_arr = text.split("-");
            String itemText = text_arr[2];
            OMenuItem menuItem = new OMenuItem(itemText);
            menuItem.setName(text);
            menuItem.setEnabled(true);
            menuItem.addActionListener(this);
            this.add(menuItem);
            menuItems.put(menuItem.getName(), menuItem);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OMenuItem menuItem = (OMenuItem) e.getSource();
        // An activation whose key code is VK_SPACE selects nothing.
        if (menuItem.getKeyCode() == KeyEvent.VK_SPACE) {
            return;
        }
        fileTypeSelect(menuItem.getName());
    }

    public void fileTypeSelect(String fileType) {

    }

    /**
     * Names absent from the map are skipped, so calling with none leaves every item hidden.
     */
    public void supportType(String... types) {
        hideAllItems();
        for (String type : types) {
            JMenuItem item = menuItems.get(type);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }

    public void hideAllItems() {
        int count = this.getComponentCount();
        for (int i = 0; i < count; i++) {
            this.getComponent(i).setVisible(false);
        }
    }

}
