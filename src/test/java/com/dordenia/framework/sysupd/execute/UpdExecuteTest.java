/*
 * Checks that running the update steps on a fresh in-memory database only records them. The
 * services are constructed once for the class. Two time-flow cards that share the same ids are
 * added, then UpdExecute runs first with false and then with true. After each run DbAdapter must
 * hold two local entities, and no relation may exist for is1.
 */
package com.dordenia.framework.sysupd.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.OriTimeflowMoniterService;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.sysupd.execute.db.DbAdapter;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The update steps of /DordeniaUpdExecute.xml on an in-memory database: registration records them
 * without running them, and a later login finds nothing newer to run (the runs: TimeflowOldDataTest).
 */
class UpdExecuteTest {

	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		server = new MongoServer(new MemoryBackend());
		SQLService.getDao().execute("set host = 127.0.0.1:" + server.bind().getPort());
		// Constructed and discarded; only the construction matters before the test runs.
		new DordeniaSysManageService();
		new OriTimeflowMoniterService();
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	@Test
	void registrationRecordsTheStepsWithoutRunningThem() throws Exception {
		TimeFlowDBProxy db = TimeFlowDBProxy.getInstance();
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the milliseconds as they were. The loop adds two cards with the same
		// ids, one year apart.
		c.set(2015, 4, 1, 0, 0, 0);
		for (int y = 0; y < 2; y++) {
			TimeFlowIS card = new TimeFlowIS("tp1", "is1", 1, c.getTime(), null);
			card.setInfocat("信息类别-备忘杂记-生日纪念日");
			db.addTimeFlowIS(card);
			c.add(Calendar.YEAR, 1);
		}

		// The false run records the two steps, and the missing relation shows the migration did
		// not run.
		new UpdExecute().execute(false);
		assertEquals(2, new DbAdapter().queryLocalEntities("").size());
		assertNull(db.getTimeCardRelationByISID("is1"));

		// The later true run finds nothing newer, so the count and the relation are unchanged.
		new UpdExecute().execute(true);
		assertEquals(2, new DbAdapter().queryLocalEntities("").size());
		assertNull(db.getTimeCardRelationByISID("is1"));
	}
}
