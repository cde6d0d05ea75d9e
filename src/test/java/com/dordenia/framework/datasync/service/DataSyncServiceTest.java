/*
 * Runs the data sync service against an in-memory MongoDB, records updates for a module, then
 * drives the mobile synchronizer's socket protocol from a fake phone client. The Module listener
 * builds one body for each wanted record and collects what the phone uploads. Its event queue lets
 * the test wait for the synchronizer's asynchronous state events. The phone exchange follows fixed
 * periods: handshake (1), a server push read without sending, an upload (3) and the phone's save
 * results (4). A second connection checks what is resent, and a third checks that an unregistered
 * module is refused.
 */
package com.dordenia.framework.datasync.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Phone sync on an in-memory database: recorded updates reach a phone (a client on this machine)
 * that connects to the mobile server, and the phone's changes reach the module's listener.
 */
class DataSyncServiceTest {

	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		// bind with no argument picks a free port, and the DAO is then pointed at it with a set
		// host statement, so every later database call in this class reaches the in-memory server.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		// The current user is set once here and not changed by the test.
		DordeniaUser user = new DordeniaUser();
		user.setId("u1");
		DordeniaSystem.getInstance().setUser(user);
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	/** A listener that hands out one body per wanted record and saves whatever the phone sends. */
	static class Module implements DataSyncListener {
		/**
		 * Bounded to 20 events, and add throws IllegalStateException if more arrive before the
		 * test drains them.
		 */
		BlockingQueue<DataSyncEvent> events = new ArrayBlockingQueue<DataSyncEvent>(20);
		/**
		 * Every record passed to handleBusinessData is appended in arrival order.
		 */
		List<UpdateRecord> received = new ArrayList<UpdateRecord>();

		public void notifyStateChanged(DataSyncEvent event) {
			events.add(event);
		}

		/**
		 * For each wanted entry it builds {datatype, databody:{id: dataid}}, so the output always
		 * has the same length as the input; for example, two wanted records give two datas in the
		 * push.
		 */
		public JSONArray getBusinessDatas(JSONArray jsona) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < jsona.length(); i++) {
				JSONObject w = jsona.optJSONObject(i);
				JSONObject o = new JSONObject();
				JSONObject body = new JSONObject();
				try {
					body.put("id", w.optString("dataid"));
					o.put("datatype", w.optString("datatype"));
					o.put("databody", body);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
				out.put(o);
			}
			return out;
		}

		/**
		 * Accepts every uploaded record: the list is returned as save_results, and save_ignore is
		 * 0.
		 */
		public JSONObject handleBusinessData(JSONArray jsona, List<UpdateRecord> list) {
			received.addAll(list);
			JSONObject ret = new JSONObject();
			try {
				ret.put("save_results", new ArrayList<UpdateRecord>(list));
				ret.put("save_ignore", 0);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return ret;
		}
	}

	static class Phone implements AutoCloseable {
		Socket socket;
		BufferedReader in;
		Writer out;

		Phone(int port) throws Exception {
			socket = new Socket("127.0.0.1", port);
			// A 10-second read timeout makes a missing reply fail with SocketTimeoutException
			// instead of hanging the test.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		/**
		 * Messages are newline-delimited JSON. A null request sends nothing and just reads the
		 * next line the server pushes.
		 */
		JSONObject call(String json) throws Exception {
			if (json != null) {
				out.write(json + "\n");
				out.flush();
			}
			return new JSONObject(in.readLine());
		}

		public void close() throws Exception {
			socket.close();
		}
	}

	@Test
	void recordedUpdatesGoToTheConnectedPhoneAndItsChangesToTheModule() throws Exception {
		DataSyncService svc = DataSyncService.getInstance();
		// Five tf calls, one repeated exactly, plus one for another module. The assertions below
		// fix how these collapse: three update records but an update count of 4 for tf, with the
		// other module excluded by the moduleid filter.
		svc.recordUpdate("tf", 1, "a", "1");
		svc.recordUpdate("tf", 2, "b", "1");
		svc.recordUpdate("tf", 2, "b", "1");
		svc.recordUpdate("tf", 3, "c", "1");
		svc.recordUpdate("tf", 4, "d", "1");
		svc.recordUpdate("other", 1, "e", "1");
		DataSyncDb db = new DataSyncDb();
		assertEquals(3, db.getUpdateRecord("moduleid='tf'").size());
		assertEquals(4, db.getUpdateCount("moduleid='tf'").get(0).getUpdateCount());

		// The synchronizer registered under "mobile" is expected to be a MobileDataSynchronizer.
		MobileDataSynchronizer sync = (MobileDataSynchronizer) svc.getDataSynchronizer("mobile");
		Module module = new Module();
		sync.register("tf", module);
		// The greedy .* swallows everything up to the last colon, so "host:9000" becomes 9000.
		int port = Integer.parseInt(sync.getServerIpAndPort().replaceAll(".*:", ""));

		try (Phone phone = new Phone(port)) {
			// The period 1 handshake names the module and device; the reply must carry returncode
			// 1 and the service's syncid.
			JSONObject hello = phone.call("{\"period\":1,\"moduleid\":\"tf\",\"deviceid\":\"phone1\"}");
			assertEquals(1, hello.getInt("returncode"));
			assertEquals(svc.getSyncId(), hello.getString("syncid"));
			// The server pushes the transfer unprompted: three update records and two bodies
			// produced by Module.getBusinessDatas.
			JSONObject transfer = phone.call(null);
			assertEquals(3, transfer.getJSONArray("records").length());
			assertEquals(2, transfer.getJSONArray("datas").length());
			// Period 3 uploads one phone record together with its body, which reaches
			// Module.handleBusinessData.
			JSONObject saved = phone.call("{\"period\":3,\"records\":[{\"dataid\":\"p1\",\"datatype\":\"1\",\"recordtype\":1}],"
					+ "\"datas\":[{\"datatype\":\"1\",\"databody\":{\"id\":\"p1\"}}]}");
			assertEquals("p1", saved.getJSONArray("save_results").getString(0));
			// Period 4 reports that the phone saved a and b of the three records sent, and the
			// server answers with period 5.
			assertEquals(5, phone.call("{\"period\":4,\"save_results\":[\"a\",\"b\"]}").getInt("period"));
		}
		// The first event must be type 0.
		assertEquals(0, module.events.poll(5, TimeUnit.SECONDS).getEventType());
		DataSyncEvent last = null;
		// Drains events, waiting up to 5 s for the first and then 1 s for each later one, and
		// keeps only the last.
		for (DataSyncEvent e = module.events.poll(5, TimeUnit.SECONDS); e != null; e = module.events.poll(1, TimeUnit.SECONDS)) {
			last = e;
		}
		assertNotNull(last);
		assertEquals(2, last.getEventType());
		// The last event, type 2, carries the totals: 1 record in from the phone, and 2 out saved
		// plus 1 out failed, which matches the phone saving two of the three records sent.
		HashMap<?, ?> sums = (HashMap<?, ?>) last.getData();
		assertEquals(1, sums.get("success_in"));
		assertEquals(2, sums.get("success_out"));
		assertEquals(1, sums.get("fail_out"));
		assertEquals("p1", module.received.get(0).getDataId());
		// Three sync records are expected for device phone1.
		assertEquals(3, db.getSyncRecord("syncid='phone1'").size());

		// A second sync of the same phone sends what the phone did not save and what was recorded since.
		svc.recordUpdate("tf", 1, "f", "1");
		// f is recorded after the first sync. On reconnect only c, which the phone never reported
		// saved, and the new f are sent, in that order.
		try (Phone phone = new Phone(port)) {
			phone.call("{\"period\":1,\"moduleid\":\"tf\",\"deviceid\":\"phone1\"}");
			JSONArray records = phone.call(null).getJSONArray("records");
			assertEquals(2, records.length());
			assertEquals("c", records.getJSONObject(0).getString("dataid"));
			assertEquals("f", records.getJSONObject(1).getString("dataid"));
		}

		// A module that did not register is refused.
		try (Phone phone = new Phone(port)) {
			// A module id with no registered listener gets returncode 0.
			assertEquals(0, phone.call("{\"period\":1,\"moduleid\":\"none\",\"deviceid\":\"phone1\"}").getInt("returncode"));
		}
	}
}
