/*
 * Holds the state behind a file list pane: the filtered file items, column definitions, view and
 * group types, sort settings, cell renderers and a status message. Registered listeners get a
 * FileListPaneModelEvent for each change, with code 0 for add, 1 for update, 2 for delete, 3 for
 * view type, 4 for group type, 5 for thumbnail, 6 for multi-choose and 7 for message. Thumbnails
 * load on a background thread, one item at a time, in the sorter's view order. After each code-5
 * event the thread waits until a listener calls setFinish(true) and block is false. A call to
 * startLoadThumbnail while loading merges the new data under the model's lock.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.fileList.util.FileListPaneUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableCellRenderer;

/**
 * FileListPane的模型data
 */
public class FileListPaneModel {
    /**
     * Items added through addFile or addFileList are kept only if every filter accepts them;
     * setDataList replaces the list without filtering or firing an event.
     */
    private List<FileItem> dataList = new ArrayList<>();
    private List<Map<String, String>> columnList;
    private int curViewType = 0;
    /**
     * Holds the view type that was current before the last setCurrentViewType call.
     */
    private int lastViewType = curViewType;
    private List<FileListPaneModelListener> listenerList = new ArrayList<>();

    private List<IsListViewListener> listViewListenerList = new ArrayList<>();

    private int viewGroupType = 100;

    private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<>();

    private TableCellRenderer tableHeaderCellRenderer;

    /**
     * Holds a column's display name ("sname"), not its "name" key, because getColumnList fills it
     * from "sname" when empty; it is passed to the sorter with sortType.
     */
    private String sortKey;
    private int sortType;

    /**
     * Decides whether startLoadThumbnail starts a new thread or merges into the running one; set
     * true before the thread starts and false when it ends or stopLoadThumbnail runs.
     */
    private boolean loadingThumbnail;
    private LoadThumbnailThread loadThumbnailThread;
    /**
     * During loading it holds at most the current item's image, keyed by view data id, and is
     * cleared after listeners acknowledge, so listeners must take the image before calling
     * setFinish(true).
     */
    private Map<String, Image> thumbnailMap;

    /**
     * The thumbnail thread walks this array through the sorter's view-to-model map; a merge
     * replaces it.
     */
    private BasicViewData[] changedDatas;
    /**
     * True while startLoadThumbnail merges, which keeps the thread in its wait loop.
     */
    private boolean block;
    /**
     * Handshake flag: the thread clears it before each code-5 event and a listener sets it through
     * setFinish(true).
     */
    private boolean finish;
    /**
     * View position the thread is loading; -1 before loading and right after a merge.
     */
    private int thumbnailIndex;
    private FileListPaneSorter sorter;
    private boolean multiChoose;

    private List<OListTableFilter> filters;
    private String showMsg;

    public FileListPaneModel() {
        columnList = new ArrayList<>();
        sortKey = "";
        sortType = 301;
        loadingThumbnail = false;
        thumbnailMap = new HashMap<>();
        block = false;
        finish = false;
        thumbnailIndex = -1;
        sorter = new FileListPaneSorter();
        multiChoose = true;
        filters = new ArrayList<>();
        showMsg = "";
    }

    /**
     * Restores the constructor defaults but keeps listeners, filters, showMsg, the header renderer
     * and any running thumbnail thread; fires no event.
     */
    public void reSetModel() {
        dataList = new ArrayList<>();

        curViewType = 0;
        lastViewType = curViewType;

        viewGroupType = 100;

        cellRendererMap = new HashMap<>();
        columnList = new ArrayList<>();
        sortKey = "";
        sortType = 301;
        loadingThumbnail = false;

        thumbnailMap = new HashMap<>();
        block = false;
        finish = false;
        thumbnailIndex = -1;
        sorter = new FileListPaneSorter();
        multiChoose = true;
    }

    public void addFileListPaneModelListener(FileListPaneModelListener l) {
        listenerList.add(l);
    }

    public void removeFileListPaneModelListener(FileListPaneModelListener l) {
        listenerList.remove(l);
    }

    public void addIsListViewListener(IsListViewListener l) {
        listViewListenerList.add(l);
    }

    public void removeIsListViewListener(IsListViewListener l) {
        listViewListenerList.remove(l);
    }


    /**
     * Listeners run in registration order on the calling thread, which is the thumbnail thread for
     * code-5 events.
     */
    private void fireIsListPaneChanged(FileListPaneModelEvent event) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).fileListPaneChanged(event);
        }
    }

    public int getCurrentViewType() {
        return curViewType;
    }

    /**
     * Fires code 3 even when the new type equals the current one.
     */
    public void setCurrentViewType(int newViewType) {
        lastViewType = curViewType;
        curViewType = newViewType;
        fireIsListPaneChanged(new FileListPaneModelEvent(this,
                3, curViewType));
    }

    /**
     * An item rejected by a filter is dropped with no event.
     */
    public void addFile(FileItem file) {
        if (isFilter(file)) {
            dataList.add(file);
            fireIsListPaneChanged(new FileListPaneModelEvent(this,
                    0, file));
        }

    }

    /**
     * Fires one code-0 event with the accepted items, even when none were accepted.
     */
    public void addFileList(List<FileItem> list) {
        List<FileItem> newList = new ArrayList<>();
        for (FileItem file : list) {
            if (isFilter(file)) {
                newList.add(file);
            }
        }
        dataList.addAll(newList);
        fireIsListPaneChanged(new FileListPaneModelEvent(this,
                0, newList));
    }

    /**
     * Removes only the first item whose URI string equals url and fires code 2; an exception from
     * one item is logged and the scan goes on; no match fires nothing.
     */
    public void deleteFile(String url) {
        for (int i = 0; i < dataList.size(); i++) {
            try {
                if (dataList.get(i).getURIString().equals(url)) {
                    FileItem file = dataList.get(i);
                    dataList.remove(i);
                    fireIsListPaneChanged(new FileListPaneModelEvent(this,
                            2, file));
                    return;
                }
            } catch (Exception ex) {
                Logger.getLogger(FileListPaneModel.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Replaces the first item with the same URI string without re-filtering; if none matches,
     * nothing is added and no event fires.
     */
    public void updateFile(FileItem file) {
        for (int i = 0; i < dataList.size(); i++) {
            try {
                if (dataList.get(i).getURIString()
                        .equals(file.getURIString())) {
                    dataList.set(i, file);
                    fireIsListPaneChanged(new FileListPaneModelEvent(this,
                            1, file));
                    return;
                }
            } catch (Exception ex) {
                Logger.getLogger(FileListPaneModel.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the live list; changes made through it fire no events.
     */
    public List<FileItem> getDataList() {
        return dataList;
    }

    public int getViewGroupType() {
        return viewGroupType;
    }

    /**
     * Fires code 4 with the new group type.
     */
    public void setViewGroupType(int viewGroupType) {
        this.viewGroupType = viewGroupType;
        fireIsListPaneChanged(new FileListPaneModelEvent(this,
                4, viewGroupType));
    }

    public void setDataList(List<FileItem> dataList) {
        this.dataList = dataList;
    }

    public Map<Integer, TableCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    public void setCellRendererMap(
            Map<Integer, TableCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }

    /**
     * When the column list is empty, four default columns are added to it, each with an internal
     * "name" and a localized "sname".
     */
    public List<Map<String, String>> getColumnList() {
        Map<String, String> colMap = null;
        if (columnList.isEmpty()) {

            colMap = new HashMap<>();
            colMap.put("name", "localtitle");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Title"));
            columnList.add(colMap);

            colMap = new HashMap<>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Updatedtime"));
            columnList.add(colMap);

            colMap = new HashMap<>();
            colMap.put("name", "dsize");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Size"));
            columnList.add(colMap);

            colMap = new HashMap<>();
            colMap.put("name", "dformat");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Format"));
            columnList.add(colMap);
        }
        // If sortKey is still empty it becomes the "sname" of the "updatedtime" column; a column
        // list without that column leaves it empty, and a map without "name" throws here.
        if (sortKey.isEmpty()) {
            Iterator<Map<String, String>> it = columnList.iterator();
            while (it.hasNext()) {
                Map<String, String> map = it.next();
                if (map.get("name").equals("updatedtime")) {
                    sortKey = map.get("sname");
                }
            }
        }
        return columnList;
    }

    public void setColumnList(List<Map<String, String>> columnList) {
        this.columnList = columnList;
    }

    public int getLastViewType() {
        return lastViewType;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Synchronized so the merge below and the thread's array lookup never interleave; null or
     * empty datas does nothing in either branch.
     */
    public synchronized void startLoadThumbnail(BasicViewData[] datas) {
        if (!loadingThumbnail) {
            if (datas != null && datas.length > 0) {
                // The copy, not the caller's array, is handed to the sorter and walked by the
                // thread.
                changedDatas = new BasicViewData[datas.length];
                thumbnailIndex = 0;
                System.arraycopy(datas, 0, changedDatas, 0, datas.length);
                sorter.setViewDatas(changedDatas);
                sorter.setColumnList(columnList);
                sorter.sort(sortKey, sortType);
                loadThumbnailThread = new LoadThumbnailThread();
                loadThumbnailThread.setName("Load LocalSystemFile Thumbnail Thread");
                // Set before start so a second call during startup merges instead of starting
                // another thread.
                loadingThumbnail = true;
                loadThumbnailThread.start();
            }
        } else {
            // Merge puts the new datas first, then old entries whose id is absent from datas; e.g.
            // old A,B,C and new B,D give leftLength 2, list [A,C] and result [B,D,A,C].
            if (datas != null && datas.length > 0) {
                block = true;
                int leftLength = changedDatas.length;
                ArrayList<BasicViewData> list = new ArrayList<>();
                boolean contains = false;
                for (int i = 0; i < changedDatas.length; i++) {
                    contains = false;
                    for (int j = 0; j < datas.length; j++) {
                        if (datas[j].getId().equals(changedDatas[i].getId())) {
                            leftLength--;
                            contains = true;
                        }
                    }
                    if (!contains) {
                        list.add(changedDatas[i]);
                    }
                }
                int length = datas.length + leftLength;
                BasicViewData[] tmpDatas = new BasicViewData[length];
                System.arraycopy(datas, 0, tmpDatas, 0, datas.length);
                System.arraycopy(list.toArray(), 0, tmpDatas, datas.length, leftLength);
                changedDatas = tmpDatas;

                sorter.setViewDatas(changedDatas);
                sorter.setColumnList(columnList);
                sorter.sort(sortKey, sortType);
                // The thread increments this after its current wait, so it restarts at view
                // position 0 of the re-sorted array.
                thumbnailIndex = -1;
                block = false;
            }
        }
    }

    /**
     * The interrupt ends the thread through its sleep; loadingThumbnail is cleared at once, so the
     * next startLoadThumbnail starts a fresh thread.
     */
    public void stopLoadThumbnail() {
        try {
            if (loadThumbnailThread == null) {
                return;
            }
            loadThumbnailThread.interrupt();
            loadThumbnailThread = null;
            loadingThumbnail = false;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex.getMessage());
        }
    }

    class LoadThumbnailThread extends Thread {
        @Override
        public void run() {
            // Reads and writes the outer model's fields directly.
            loadingThumbnail = true;
            block = false;
            if (changedDatas != null && changedDatas.length > 0) {
                thumbnailIndex = 0;
                while (thumbnailIndex < changedDatas.length) {

                    BasicViewData data = null;
                    try {
                        // Thumbnails load in the sorted view order: thumbnailIndex is a view
                        // position, mapped through the sorter to an index into changedDatas. The
                        // lock keeps startLoadThumbnail from replacing both halfway.
                        synchronized (FileListPaneModel.this) {
                            data = changedDatas[sorter.getViewToModel()[thumbnailIndex].getModelIndex()];
                        }
                    } catch (Exception e) {
                        // A failed lookup, such as an index past a shorter merged array, is logged
                        // and that view position is skipped.
                        OriLog.getLogger(FileListPaneModel.class).error(e);
                        thumbnailIndex++;
                        continue;
                    }
                    // Business data must be a FileItem.
                    FileItem fileItem = (FileItem) data.getBusinessData();
                    final File file = fileItem.getFile();
                    // Only items from DataSource.System with a file get a thumbnail; other items
                    // still fire an event with an empty map and wait for the handshake.
                    if (file != null && fileItem.source.equals(DataSource.System)) {
                        BufferedImage image = WinShellTool.createThumbnail(file
                                .getPath());
                        if (image != null) {
                            // This image only supplies the target width and height for scaling.
                            Image bigCard = UIAdapterUtil.getInstance().getGlobalImage("basic/filelist/notepad.png");

                            BufferedImage newImage = FileListPaneUtil
                                    .imageScale(image, bigCard.getWidth(null),
                                            bigCard.getHeight(null));

                            thumbnailMap.put(data.getId(), newImage);

                        }
                    }

                    // Cleared before firing because a listener may set it during the fire call,
                    // and clearing afterwards would lose that acknowledgement.
                    finish = false;
                    // Here this is the thread object, so the event source is the thread and not
                    // the model.
                    fireIsListPaneChanged(new FileListPaneModelEvent(this,
                            5,
                            thumbnailMap));
                    // wait until the listeners report the image as handled and no update is in progress
                    while (!finish || block) {
                        // Polls every 50 ms; without a setFinish(true) call the thread waits until
                        // interrupted.
                        try {
                            sleep(50);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(FileListPaneModel.class.getName())
                                    .log(Level.SEVERE, null, ex);
                            // Returns without clearing loadingThumbnail; stopLoadThumbnail resets
                            // it.
                            return;
                        }
                    }
                    // Cleared so each event carries only the current item's image.
                    thumbnailMap.clear();
                    thumbnailIndex++;
                }
            }
            // Reached after every view position has been processed.
            loadingThumbnail = false;
        }
    }

    public Map<String, Image> getThumbnailMap() {
        return thumbnailMap;
    }

    public void setThumbnailMap(Map<String, Image> thumbnailMap) {
        this.thumbnailMap = thumbnailMap;
    }

    public BasicViewData[] getChangedDatas() {
        return changedDatas;
    }

    public void setChangedDatas(BasicViewData[] changedDatas) {
        this.changedDatas = changedDatas;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Listeners call this with true after handling a code-5 event so the thread moves on.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public List<IsListViewListener> getListViewListenerList() {
        return listViewListenerList;
    }

    public void setListViewListenerList(List<IsListViewListener> listViewListenerList) {
        this.listViewListenerList = listViewListenerList;
    }

    public boolean isMultiChoose() {
        return multiChoose;
    }

    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
        // Fires code 6 with the new flag.
        fireIsListPaneChanged(new FileListPaneModelEvent(this,
                6, multiChoose));
    }

    public List<OListTableFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<OListTableFilter> filters) {
        this.filters = filters;
    }

    /**
     * Affects only items added later; dataList is not re-filtered.
     */
    public void addFilter(OListTableFilter filter) {
        filters.add(filter);
    }


    /**
     * Returns true when every filter accepts the item and stops at the first rejection; no filters
     * means true.
     */
    private boolean isFilter(FileItem file) {
        boolean flag = true;
        if (!filters.isEmpty()) {
            for (OListTableFilter filter : getFilters()) {
                flag = filter.filterData(file);
                if (!flag) return flag;
            }
        }
        return flag;
    }

    public TableCellRenderer getTableHeaderCellRenderer() {
        return tableHeaderCellRenderer;
    }

    public void setTableHeaderCellRenderer(TableCellRenderer tableHeaderCellRenderer) {
        this.tableHeaderCellRenderer = tableHeaderCellRenderer;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
        // Fires code 7 with the new message.
        fireIsListPaneChanged(new FileListPaneModelEvent(this,
                7,
                showMsg));
    }
}
