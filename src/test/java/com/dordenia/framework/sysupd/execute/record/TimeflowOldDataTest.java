/*
 * Checks that the time flow's old-data migrations run exactly once at login. On a fresh in-memory
 * database, two cards that share the same ids are added, and then UpdExecute runs with true twice.
 * The first run must merge them under one relation with a main card and a numbered second card.
 * The second run must leave that result unchanged.
 */
package com.dordenia.framework.sysupd.execute.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.OriTimeflowMoniterService;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.framework.sysupd.execute.db.DbAdapter;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The time flow's old-data migrations are steps of /DordeniaUpdExecute.xml: a login on a system
 * that never ran them runs them once, a second login leaves the data as it is.
 */
class TimeflowOldDataTest {

	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		server = new MongoServer(new MemoryBackend());
		SQLService.getDao().execute("set host = 127.0.0.1:" + server.bind().getPort());
		new DordeniaSysManageService();
		new OriTimeflowMoniterService();
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	@Test
	void theMigrationsRunOnceAtLogin() throws Exception {
		TimeFlowDBProxy db = TimeFlowDBProxy.getInstance();
		Calendar c = Calendar.getInstance();
		// The same two cards as in UpdExecuteTest, one year apart.
		c.set(2015, 4, 1, 0, 0, 0);
		for (int y = 0; y < 2; y++) {
			TimeFlowIS card = new TimeFlowIS("tp1", "is1", 1, c.getTime(), null);
			card.setInfocat("信息类别-备忘杂记-生日纪念日");
			db.addTimeFlowIS(card);
			c.add(Calendar.YEAR, 1);
		}

		// The first run builds one relation for is1 with count 2. The main card's id also names
		// the second card: for a main id X, the second card has id X000001. One entity with code
		// 1.6.088 is recorded.
		new UpdExecute().execute(true);
		List<TimeCardRelation> rels = db.getTimeCardRelationByISID("is1");
		assertEquals(1, rels.size());
		assertEquals(2, rels.get(0).getCount());
		String mainId = rels.get(0).getTimecardid();
		assertTrue(db.getTimeFlowISByID(mainId).get(0).isMainCard());
		assertEquals(1, db.getTimeFlowISByID(mainId + "000001").size());
		assertEquals(1, new DbAdapter().queryLocalEntities("code='1.6.088'").size());

		// The second run must not add a relation, change the count or duplicate the numbered card;
		// one entity with code 1.4.086 is recorded.
		new UpdExecute().execute(true);
		assertEquals(1, db.getTimeCardRelationByISID("is1").size());
		assertEquals(2, db.getTimeCardRelationByISID("is1").get(0).getCount());
		assertEquals(1, db.getTimeFlowISByID(mainId + "000001").size());
		assertEquals(1, new DbAdapter().queryLocalEntities("code='1.4.086'").size());
	}
}
