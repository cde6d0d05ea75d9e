package com.dordenia.framework.sysupd.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.sysupd.execute.db.DbAdapter;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The update steps of /DordeniaUpdExecute.xml on an in-memory database: registration records them
 * without running them, a login runs and records the steps newer than the last one, each once.
 */
class UpdExecuteTest {

	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		new DordeniaSysManageService();
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	static String policy() throws Exception {
		JSONObject ret = SQLService.getDao().execute("select * from dordenia_sys.ChannelAccount");
		return ret.getJSONArray("result").getJSONObject(0).getJSONArray("result").getJSONObject(0)
				.getJSONObject("policy").optString("Save-Mail-Content-Path");
	}

	@Test
	void stepsNewerThanTheLastRunAreRunAndRecordedOnce() throws Exception {
		SQLService dao = SQLService.getDao();
		dao.execute("drop table dordenia_sys.updexecute");
		JSONObject account = new JSONObject("{\"name\":\"a@b.c\",\"policy\":{\"Save-Mail-Content-Path\":\"old\"}}");
		dao.save("dordenia_sys.ChannelAccount", account);

		// registration: recorded, not run
		new UpdExecute().execute(false);
		assertEquals(3, new DbAdapter().queryLocalEntities("").size());
		assertEquals("old", policy());

		// a login after it: nothing newer, nothing runs
		new UpdExecute().execute(true);
		assertEquals(3, new DbAdapter().queryLocalEntities("").size());
		assertEquals("old", policy());

		// a login on a system that never ran the step: it runs once
		dao.execute("drop table dordenia_sys.updexecute");
		new UpdExecute().execute(true);
		new UpdExecute().execute(true);
		assertEquals(1, new DbAdapter().queryLocalEntities("code='1.0.1'").size());
		assertEquals("生活内容-一般信息-一般备忘杂记-一般备忘杂记", policy());
	}
}
