/*
 * Runs a card query by text condition on a SwingWorker background thread, keeps the latest result,
 * and then tells listeners on the event thread. Each load takes a sequence number, so only the
 * most recent call's result is stored and announced. Listeners read that result through getData
 * once the event arrives.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * 在后台按条件（标题或yyyyMMdd）查询时间卡片，查完在事件线程中通知监听者；没有结果时数据为null
 */
public class SearchDataLoader {

	private final List<SearchDataLoaderListener> listeners = new CopyOnWriteArrayList<SearchDataLoaderListener>();

	private TAINController controller;
	private volatile List<TimeFlowIS> data;
	/**
	 * Counts load calls. A finished query whose number is no longer current is dropped, so a slow
	 * earlier search cannot overwrite a newer one.
	 */
	private final AtomicInteger loadSeq = new AtomicInteger();

	public void setController(TAINController controller) {
		this.controller = controller;
	}

	public void addDataLoaderListener(SearchDataLoaderListener l) {
		listeners.add(l);
	}

	public List<TimeFlowIS> getData() {
		return data;
	}

	public void load(final String cond) {
		// Without a controller the call does nothing and no event is sent.
		if (controller == null) {
			return;
		}
		final int seq = loadSeq.incrementAndGet();
		new SwingWorker<List<TimeFlowIS>, Void>() {
			@Override
			protected List<TimeFlowIS> doInBackground() {
				return controller.doFetchToDoDataByCond(cond);
			}

			@Override
			protected void done() {
				if (seq != loadSeq.get()) {
					return;
				}
				try {
					data = get();
				} catch (Exception e) {
					OriLog.getLogger(SearchDataLoader.class).error(OriLog.logStack(e));
					// A failed query is logged and treated as no result, and listeners are still
					// told.
					data = null;
				}
				fire();
			}
		}.execute();
	}

	private void fire() {
		Runnable r = () -> {
			SearchDataLoaderEvent e = new SearchDataLoaderEvent(this);
			for (SearchDataLoaderListener l : listeners) {
				l.dataChange(e);
			}
		};
		// done already runs on the event thread, so the direct branch is the usual path from load.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
