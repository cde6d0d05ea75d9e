/*
 * Data calls a time-area view makes to its controller. They cover cards by date range or by text
 * condition, saving a changed node, festival lookups for a range or a single day, and whether a
 * day's festival is lunar.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;

import java.util.Date;
import java.util.List;

/**
 * 时间区域向控制器取数据的接口
 */
public interface TAINController {

	public List<TimeFlowIS> doFetchToDoData(Date dtTimeStart, Date dtTimeEnd);

	public List<TimeFlowIS> doFetchToDoDataByCond(String cond);

	public boolean doModifyToDo(OTimeAreaINode otain);

	public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart, Date dtSlideEnd, int timeScale);

	public TimeFlowFestivals doCheckOneDayIsFestivals(Date date);

	public boolean isLunarFestival(Date date);
}
