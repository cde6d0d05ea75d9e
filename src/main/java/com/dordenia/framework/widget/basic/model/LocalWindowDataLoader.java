/*
 * Loads file listings for a local window and runs keyword searches over them, reporting progress
 * and results to property-change listeners. loadPage takes a Map to refresh the listing in data,
 * either from the system file system or from a phone FileItem. Any other argument is taken as a
 * list of keywords to search below the current listing. The search walks directories depth-first
 * through FileItemManager. As it goes, it raises searchPercent by directory count and pushes
 * matches into searchData in batches, and each push fires a searchData event on the Swing event
 * thread. setStopSearch(true) ends a running walk at its next check, and a walk that finishes or
 * is stopped fires searchEnd and sets the percent to 100.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.ListPageDataLoader;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * 本地窗口使用的数据加载器。
 */
public class LocalWindowDataLoader implements ListPageDataLoader<FileItem> {
    /**
     * Current listing from the last Map passed to loadPage. A keyword search starts from these
     * items, so a listing has to be loaded before searching.
     */
    private CopyOnWriteArrayList<FileItem> data;
    /**
     * Holds only the latest published batch of matches, because setSearchData replaces its
     * contents rather than appending.
     */
    private CopyOnWriteArrayList<FileItem> searchData;
    private Map pathMap;
    private String type;
    private String path;
    /**
     * Batch size for publishing matches. The first 19 matches go out one at a time, and after that
     * every 20th match flushes the batch built up since the last push.
     */
    private final int FILE_COUNT = 20;
    /**
     * Running count of matches, set back to zero only after doSearch flushes a final partial
     * batch.
     */
    private int resultSize ;
    private boolean stopSearch;
    private boolean searchEnd;
    private int searchPercent;
    private int directoryCount;
    /**
     * Two parallel rows. When the directory count equals a value in the first row, the percent
     * becomes the value at the same index in the second row, e.g. the 200th directory sets 25.
     */
    private int[][] searchSpeed;
    private Thread searchThread;
    private FileItemManager manager;
    PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    
    public LocalWindowDataLoader() {
        data = new CopyOnWriteArrayList<FileItem>();
        searchData = new CopyOnWriteArrayList<FileItem>();
        manager = new FileItemManager();
        stopSearch = false;
        searchEnd = false;
        searchSpeed = new int[][]{{50, 200, 300, 500, 1000, 2000, 3000,4000}, {15,25, 35, 45, 55, 65, 75,85}};
    }

    @Override
    public void loadPage(Object o, ListViewPage page) throws Exception {
    	// A Map reloads the listing; any other argument is cast to a List<String> of keywords in
    	// doSearch.
    	if(o instanceof Map){
	    		pathMap=(Map) o;
	    		path=(String) pathMap.get("path");
	    		// Both branches read path and datasource from the map, and the phone branch also
	    		// reads fileitem. A datasource that is neither System nor Phone leaves data
	    		// unchanged.
	    		if(((DataSource)pathMap.get("datasource")).equals(DataSource.System)){    		
	    			FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	                List<FileItem> files=null;
	                File f = new File(path);
	                FileItem file=new FileItem();
	                file.setPath(path);
	                file.setSource(DataSource.System);
	                file.setFile(f);
	                // An inaccessible path is only logged; the listing is still attempted below.
	                if (!path.equals(getComputerName()) && !fileSystemView.isTraversable(f)) {
	                    //"路径不可访问"
	                	OriLog.getLogger(LocalWindowDataLoader.class).info("路径不可访问"+"path="+path);
	                }
	                OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList start");
	                // Both the root check and a computer-name path list the first child of the
	                // first file-system root instead of the given path. The root case also
	                // rewrites the path field to the computer name.
	                if (checkSystemRoot(path)) {
	                	//本地系统路径根目录
	                	OriLog.getLogger(LocalWindowDataLoader.class).info("checkSystemRoot path="+path);
	                	path = getComputerName();
	                    f = fileSystemView.getRoots()[0].listFiles()[0];
	                    file.setFile(f);
	                    files= manager.listFileItems(file);
	                }else if (path.equals(getComputerName()) || path.equals("计算机")) {
	                	 OriLog.getLogger(LocalWindowDataLoader.class).info("getComputerName() path="+path);
	                	 f = fileSystemView.getRoots()[0].listFiles()[0];
	                	 file.setFile(f);
	                	 files= manager.listFileItems(file);
					}
	                else{
	                	OriLog.getLogger(LocalWindowDataLoader.class).info("else path="+path);
	                	files= manager.listFileItems(file);
	                }
	                OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList end");
	                // If the listing throws, the exception escapes before this point and the old
	                // data is kept.
	                data.clear();
	                data.addAll(files);
	    		}else  if(((DataSource)pathMap.get("datasource")).equals(DataSource.Phone)){
	    			List<FileItem> files=null;
	    			FileItem file=(FileItem) pathMap.get("fileitem");
	    			OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList start");
	    			files=manager.listFileItems(file);
	    			OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList end");
	                data.clear();
	                data.addAll(files);
	    		}
    	}else{
    		doSearch(o, page);
    	}
    }

    private void doSearch(Object o, ListViewPage page) {
        try {
        	OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch start ");
            // items aliases data, a CopyOnWriteArrayList, so the loop iterates over a snapshot
            // even if data is replaced while it runs.
            List<String> keys = (List<String>) o;
            List<FileItem> items = data;
            // searchEnd is assigned directly rather than through setSearchEnd, which would fire an
            // event and jump the percent to 100.
            searchEnd = false;
            setSearchPercent(0);
            List<FileItem> files = new CopyOnWriteArrayList<FileItem>();
            List<FileItem> result = new CopyOnWriteArrayList<FileItem>();
            directoryCount = 0;
            for (FileItem item : items) {
            	if(isStopSearch()){
            		OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch stop ");
            		setSearchEnd(true);
            		return;
            	}
                directoryFiles(files, item, result, keys);
            }
            // Flushes the matches left over after the last full batch of 20. With 45 matches, 1 to
            // 19 go out singly, the 20th alone, and 21 to 40 as one batch; this step then sends 41
            // to 45. With 19 or fewer matches, or an exact multiple of 20, nothing is left here.
            if (resultSize > FILE_COUNT && resultSize % FILE_COUNT > 0 && !isStopSearch() ) {
            	setSearchData(result);
            	result.clear();
            	resultSize=0;
			}
            setSearchEnd(true);
            OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch end ");
        } catch (Exception e) {
        	OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch Exception");
        	OriLog.getLogger(LocalWindowDataLoader.class).error(OriLog.logStack(e));
        }
    }

    /**
     * A directory bumps the progress count and recurses into its listed children. A file is tested
     * against all keywords and, if it matches, added to the batch. files collects every match of
     * the walk, while result holds only the unpublished batch.
     */
    private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys) {
         if(isStopSearch()){
        	 setSearchEnd(true);
        	 OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
         	return;
         }
         if(!file.isIsFile()){ //文件夹处理
             directoryCount++;
             // Below 10 directories the percent equals the count, 1 to 9. From 10 on it changes
             // only when the count hits an exact searchSpeed entry, so 10 to 49 leave it at 9, 50
             // sets 15, and beyond 4000 it stays at 85.
             if (directoryCount >= 10) {
                 for (int i = 0; i < searchSpeed[0].length; i++) {
                    int count = searchSpeed[0][i];
                    if (directoryCount == count) {
                        setSearchPercent(searchSpeed[1][i]);
                        break;
                    } 
                 }
             } else {
                setSearchPercent(directoryCount);
             }
             try {
                 List<FileItem> fs = manager.listFileItems(file);
                 Iterator<FileItem> it=fs.iterator();
                 while(it.hasNext()){
                	 // Checked before each child so a large directory stops promptly. Each
                	 // recursion level that sees the flag calls setSearchEnd(true), but repeated
                	 // calls fire no new event because old and new values are equal.
                	 if(isStopSearch()){
                		setSearchEnd(true);
                	 	return;
                	 }
                	 FileItem fileItem=it.next();
                	 directoryFiles(files, fileItem, result, keys);
                 }                     
             } catch (Exception e) {
            	 OriLog.getLogger(LocalWindowDataLoader.class).error(OriLog.logStack(e));
             }
         }else{  //文件筛选符合条件处理
        	 if (conform(file, keys)) {
                  files.add(file); //满足条件的数据都添加到files中
                  result.add(file);
                  resultSize++;
                  // While a stop is requested the push is skipped, but the match still stays in
                  // result.
                  if (resultSize < FILE_COUNT &&!isStopSearch()) {
                	  setSearchData(result);
                	  result.clear();
                  }else if (resultSize % FILE_COUNT == 0 && !isStopSearch()) {
                	  setSearchData(result);
                	  result.clear();
                  }
             } 
         }
    }
	
	/**
	 * Treats the value as milliseconds since the epoch in the default time zone, with two spaces
	 * between date and time. A new SimpleDateFormat per call matters because that class is not
	 * thread-safe.
	 */
	public static String format(long date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
	    String ret = sdf.format(date);
	    return ret;
	}    
    
    @Override
    public List<FileItem> getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Display name of the first child of the first file-system root, which loadPage compares paths
     * against. Each call queries the file system again.
     */
    public String getComputerName() {
    	FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);
    }
    
	/**
	 * True only when the path's parent equals the user.dir system property and its absolute path
	 * ends with the fixed suffix below. A path with no parent gives false.
	 */
	public boolean checkSystemRoot(String path) {
		File file = FileSystemView.getFileSystemView().createFileObject(path);
		File pFile = file.getParentFile();
		if (pFile == null) {
			return false;
		}
		if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
			if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}")) {
				return true;
			}else {
				return false;
			}
		} else {
			return false;
		}
	}
    
    private boolean conform(Object value, List<String> keys) {
    	List<String> keywords=keys;
		if (textsContains(keywords, value)) {
			return true;
		}
		return false;
	}
    
    // 文件名须包含所有关键字
	private boolean textsContains(List<String> keys, Object value) {
	    // Matching is a case-sensitive substring test, and null or empty keys match every file.
	    // For example, keys [ab, 1] match ab1.txt but not ab.txt.
	    FileItem item = (FileItem) value;
		String title = item.getName();
	    boolean result=true;
		if (keys == null || keys.isEmpty()) {
		    return true;
		}else {
			for (String key : keys) {
                if (!title.contains(key)) {
                    result=false;
                }
            }
		    return result;
		}
	}
	
	public List<FileItem> getSearchData() {
		return searchData;
	}
	
	/**
	 * Pauses 300 ms, copies the batch into searchData, then fires searchData on the event thread
	 * and waits for listeners. Because the batch is copied by addAll, callers may clear their list
	 * afterwards. The old value is an empty string, so the event fires even though the list object
	 * never changes. invokeAndWait throws an Error on the event dispatch thread, so this has to
	 * run on a worker thread.
	 */
	public void setSearchData(List<FileItem> searchData) {
	       try {
	            Thread.sleep(300);
	        } catch (InterruptedException ex) {
	        	OriLog.getLogger(LocalWindowDataLoader.class).error(OriLog.logStack(ex));
	        }	
	    this.searchData.clear();
		this.searchData.addAll(searchData);
		try {
            SwingUtilities.invokeAndWait(new Runnable(){
				@Override
				public void run() {
					firePropertyChange("searchData", "", LocalWindowDataLoader.this.searchData);
				}
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(LocalWindowDataLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(LocalWindowDataLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
		 
	}

	public boolean isStopSearch() {
		return stopSearch;
	}

	/**
	 * Only records the flag; no event fires, and a running walk notices it at its next check.
	 */
	public void setStopSearch(boolean stopSearch) {
		boolean oldValue = this.stopSearch;
		this.stopSearch = stopSearch;
	}

	public boolean isSearchEnd() {
		return searchEnd;
	}

	/**
	 * Fires searchEnd, then forces the percent to 100 whatever value was passed.
	 */
	public void setSearchEnd(boolean searchEnd) {
		boolean oldValue = this.searchEnd;
		this.searchEnd = searchEnd;
		firePropertyChange("searchEnd", oldValue, searchEnd);
		setSearchPercent(100);
	}
	
    public int getSearchPercent() {
        return searchPercent;
    }

    /**
     * PropertyChangeSupport skips equal old and new values, so listeners hear only real changes.
     */
    public void setSearchPercent(int searchPercent) {
        int oldValue = this.searchPercent;
        this.searchPercent = searchPercent;
    
        firePropertyChange("searchPercent", oldValue, searchPercent);
    }
	
    public void addPropertyChangeListener(PropertyChangeListener listener){
        listeners.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener){
        listeners.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String prop, Object oldValue, Object newValue){
        listeners.firePropertyChange(prop, oldValue, newValue);
    }

	public Thread getSearchThread() {
		return searchThread;
	}

	/**
	 * Only stored for callers; this class never starts, joins or interrupts it.
	 */
	public void setSearchThread(Thread searchThread) {
		this.searchThread = searchThread;
	}

}
