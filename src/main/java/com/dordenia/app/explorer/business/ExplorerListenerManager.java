/*
 * Keeps one static, shared list of ExplorerListener objects and broadcasts ExplorerEvent instances
 * to them. Listeners are added and removed through the singleton, and execute calls each non-null
 * one in the order it was added.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息浏览器事件监听管理
 */
public class ExplorerListenerManager
{
    /** instance */
    private static ExplorerListenerManager inst = null;
    
    /** event listener list */
    private static List<ExplorerListener> listenerList = new ArrayList<ExplorerListener>();
    
    /**
     * 获取信息浏览器事件监听管理单例
     */
    public static synchronized ExplorerListenerManager getInstance()
    {
        if (inst == null)
        {
            inst = new ExplorerListenerManager();
        }
        return inst;
    }
    
    /**
     * 添加事件监听
     * 
     * @param l ExplorerListener
     */
    public boolean addExplorerListener(ExplorerListener l)
    {
        // Duplicates are allowed, so a listener added twice is called twice per event; remove
        // drops only the first match.
        return listenerList.add(l);
    }
    
    /**
     * 删除事件监听
     * 
     * @param l ExplorerListener
     */
    public boolean removeExplorerListener(ExplorerListener l)
    {
        return listenerList.remove(l);
    }
    
    /**
     * 获取事件监听列表
     */
    public List<ExplorerListener> getExplorerListenerList()
    {
        // Returns the live list, so changes made through it affect later execute calls.
        return listenerList;
    }
    
    /**
     * 执行事件监听
     */
    public void execute(ExplorerEvent event)
    {
        // One try wraps the whole loop, so an exception from one listener stops the remaining
        // listeners for that event; it is logged, not rethrown.
        try
        {
            // 循环执行所有事件监听
            for (int i = 0; i < listenerList.size(); i++)
            {
                if(listenerList.get(i)!=null)
                	listenerList.get(i).explorerStateChanged(event);
            }
        }
        catch (Exception e)
        {
            OriLog.getLogger(ExplorerListenerManager.class).error(e, e);
        }
    }
    
}
