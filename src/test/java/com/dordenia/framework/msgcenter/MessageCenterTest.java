/*
 * Runs the MessageCenter singleton through one lifecycle against an in-memory Mongo server started
 * once for the class. It registers a listener, starts the centre, sends two messages, then
 * queries, updates and deletes them by condition strings. The listener pushes each broadcast
 * message into a bounded queue, so the test thread can wait on it with a timeout.
 */
package com.dordenia.framework.msgcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterEvent;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The message centre on an in-memory database: a sent message is stored, broadcast and marked
 * notified; marking it read and deleting it change dordenia_sys.message.
 */
class MessageCenterTest {

	/**
	 * Shared by the only test, bound before it and shut down after it.
	 */
	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	static Message text(String title) {
		// Each call builds a new message whose content is derived from the title, for example "会议"
		// gives "会议的内容".
		Message m = new Message();
		m.setSource("OriTimeFlow");
		m.setTitle(title);
		m.setContent(title + "的内容");
		m.getNotifyUserPolicy().setType(2);
		return m;
	}

	@Test
	void sentMessageIsBroadcastStoredMarkedReadAndDeleted() throws Exception {
		MessageCenter mc = MessageCenter.getInstance();
		// Capacity 10 is more than the two messages expected; add would throw if the queue were
		// full.
		final BlockingQueue<Message> got = new ArrayBlockingQueue<Message>(10);
		mc.registerMessageListener(new MessageCenterListener() {
			public void notifyMessage(MessageCenterEvent mce) {
				got.add(mce.getMessage());
			}
		});
		mc.startMessageCenter();
		mc.sendMessage(text("会议"));
		// The second title contains an apostrophe, so the round trip also covers a quote in stored
		// text.
		mc.sendMessage(text("它's"));

		// Waits up to 5 s for each broadcast; the first message received must be the first one
		// sent.
		Message first = got.poll(5, TimeUnit.SECONDS);
		assertNotNull(first);
		assertEquals("会议", first.getTitle());
		assertNotNull(got.poll(5, TimeUnit.SECONDS));
		// Gives the centre 200 ms after the second broadcast before the stored flags are queried.
		Thread.sleep(200);

		// The condition strings are passed straight to the centre; both messages must be notified
		// and unchecked, with a creation time set.
		List<Message> unread = mc.queryMessage("notified = true and checked = false");
		assertEquals(2, unread.size());
		assertNotNull(unread.get(0).getCreatetime());

		// Finds the stored record by the id carried on the broadcast copy, then marks it checked,
		// which leaves one unread message.
		Message stored = mc.queryMessage("id = '" + first.getId() + "'").get(0);
		stored.setChecked(true);
		mc.updateMessage(stored);
		assertEquals(1, mc.queryMessage("notified = true and checked = false").size());

		assertTrue(mc.deleteMessage(first.getId()));
		List<String> ids = new ArrayList<String>();
		// An empty condition matches every remaining message, so after the single delete exactly
		// one id is left.
		for (Message m : mc.queryMessage("")) {
			ids.add(m.getId());
		}
		assertEquals(1, ids.size());
		assertTrue(mc.deleteMessage(ids));
		assertTrue(mc.queryMessage("").isEmpty());
		// Deleting an empty id list returns false.
		assertFalse(mc.deleteMessage(new ArrayList<String>()));
	}
}
