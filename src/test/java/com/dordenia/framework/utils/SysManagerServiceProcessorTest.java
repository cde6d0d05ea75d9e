/*
 * Registers a user through the SysManagerServiceProcessor singleton on an in-memory Mongo server.
 * It then reads the default user back and tries logins with a wrong and a right password. After
 * changing the password, only the new one may log in.
 */
package com.dordenia.framework.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.data.DordeniaUser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 系统用户的注册、默认用户与登录（dordenia_sys.userinfo）
 */
class SysManagerServiceProcessorTest {

	static MongoServer server;

	@BeforeAll
	static void startDatabase() throws Exception {
		server = new MongoServer(new MemoryBackend());
		// bind() picks a free port, and the DAO is pointed at it before any processor call.
		int port = server.bind().getPort();
		SQLService.getDao().execute("set host = 127.0.0.1:" + port);
	}

	@AfterAll
	static void stopDatabase() {
		server.shutdownNow();
	}

	@Test
	void aUserRegisteredWithoutHeadIsTheDefaultUserAndLogsInOnlyWithItsPassword() {
		SysManagerServiceProcessor processor = SysManagerServiceProcessor.getInstance();
		DordeniaUser user = new DordeniaUser();
		user.setUname("李四");
		user.setLname("李四");
		user.setPwd("secret1");
		user.setActivetp("tp1");
		// Registration returns the new user's id, which must be neither null nor empty.
		String uid = processor.userRegister(user);
		assertFalse(uid == null || uid.isEmpty());

		// 没有头像、未询问体验计划的用户也是默认用户（首次运行向导不再出现）
		DordeniaUser found = processor.getDefaultUser();
		assertNotNull(found);
		assertEquals("李四", found.getLname());
		// A newly registered user is read back with status 正常.
		assertEquals("正常", found.getStatus());

		// A failed login returns an empty string rather than null; isEmpty would throw on null.
		assertTrue(processor.userLogin("李四", "wrong").isEmpty());
		assertEquals(uid, processor.userLogin("李四", "secret1"));

		// 改密码后只有新密码能登录
		found.setPwd("secret2");
		// updateUserInfo returns the same id and stores the new password, so the old one fails
		// from then on.
		assertEquals(uid, processor.updateUserInfo(found));
		assertTrue(processor.userLogin("李四", "secret1").isEmpty());
		assertEquals(uid, processor.userLogin("李四", "secret2"));
	}
}
