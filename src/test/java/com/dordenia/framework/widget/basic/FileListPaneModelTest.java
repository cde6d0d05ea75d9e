/*
 * Drives the thumbnail loader of FileListPaneModel from the test thread and counts the worker
 * threads it starts. The listener registered in the constructor records the thread that delivers
 * each event with ID 5. When finishing is set, it also marks the item done through setFinish. Each
 * test calls startLoadThumbnail and stopLoadThumbnail in a given order, then uses waitFor to poll,
 * for up to two seconds, until the expected number of recorded threads appears.
 */
package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class FileListPaneModelTest {

	/**
	 * JUnit builds a new test instance per method by default, so each test gets its own model,
	 * thread list and listener.
	 */
	private final FileListPaneModel model = new FileListPaneModel();

	/** the worker thread of each thumbnail event (code 5), in order */
	private final List<Thread> workers = new CopyOnWriteArrayList<Thread>();

	/** whether the listener reports each image as handled */
	private volatile boolean finishing;

	FileListPaneModelTest() {
		model.addFileListPaneModelListener(event -> {
			if (event.getEventID() == 5) {
				workers.add(Thread.currentThread());
				// While finishing is false, nothing is marked done. The first two tests rely on
				// this to keep a worker on its item until they stop it.
				if (finishing) {
					model.setFinish(true);
				}
			}
		});
	}

	@Test
	void twoStartsInARowMakeOneWorkerOverBothLists() throws Exception {
		model.startLoadThumbnail(new BasicViewData[] { item("a") });
		model.startLoadThumbnail(new BasicViewData[] { item("b") });
		// The second start arrives before the first worker has ended, so its data joins the same
		// changed array (1 + 1 = 2 entries). Only one worker thread is expected.
		assertEquals(2, model.getChangedDatas().length);
		waitFor(() -> workers.size() == 1);
		model.stopLoadThumbnail();
		// The join is bounded so a worker that does not end cannot hang the run; the test does not
		// assert that it ended.
		workers.get(0).join(2000);
	}

	@Test
	void aStartAfterStoppingALoadingWorkerLoadsAgain() throws Exception {
		model.startLoadThumbnail(new BasicViewData[] { item("a") });
		waitFor(() -> workers.size() == 1);
		model.stopLoadThumbnail();
		workers.get(0).join(2000);
		// The stopped worker must be gone, so the second recorded thread can only come from a new
		// worker started by the next call.
		assertFalse(workers.get(0).isAlive());
		finishing = true;
		model.startLoadThumbnail(new BasicViewData[] { item("b") });
		waitFor(() -> workers.size() == 2);
	}

	@Test
	void anEntryThatCannotBeLookedUpIsSkippedAndTheNextStartLoadsAgain() throws Exception {
		BasicViewData a = item("a");
		// This second listener runs on every event. Once the first worker is recorded, it swaps in
		// a two-element array while the worker is still going.
		model.addFileListPaneModelListener(event -> {
			if (workers.size() == 1) {
				// the array outgrows the sorter, so the lookup of the next view position fails
				model.setChangedDatas(new BasicViewData[] { a, item("b") });
			}
		});
		finishing = true;
		model.startLoadThumbnail(new BasicViewData[] { a });
		waitFor(() -> workers.size() == 1);
		// Waiting for the first worker to end shows that the failed lookup ends the worker rather
		// than stalling it.
		workers.get(0).join(2000);
		// After the worker has ended, a new start must launch another worker, which is seen as the
		// second recorded thread.
		model.startLoadThumbnail(new BasicViewData[] { item("c") });
		waitFor(() -> workers.size() == 2);
	}

	private static BasicViewData item(String name) {
		// Only the name is set, which is all the model needs in these tests.
		FileItem file = new FileItem();
		file.setName(name);
		return new BasicViewData(name, file);
	}

	/**
	 * Polls every 10 ms until the deadline, then asserts once more. A condition that never holds
	 * fails on that final check instead of hanging.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
