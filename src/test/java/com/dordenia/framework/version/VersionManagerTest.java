/*
 * Starts an in-memory Mongo-compatible server, points the SQLService DAO at its port, and checks
 * what VersionManager reports. Besides the configured version, type and patch, a version must
 * count as installed only after addVersion records it.
 */
package com.dordenia.framework.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.data.service.SQLService;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The version of config/Cydow.txt is recorded in dordenia_sys.version_install once installed.
 */
class VersionManagerTest {

	static MongoServer server;

	@BeforeAll
	static void startDb() throws Exception {
		// The memory backend starts empty on every run, and bind() picks a free local port, which
		// is handed to the DAO as its host setting.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
	}

	@AfterAll
	static void stopDb() {
		server.shutdownNow();
	}

	@Test
	void installedVersionIsRecorded() {
		VersionManager vm = VersionManager.getInstance();
		assertEquals("1.0.1_Dev_20261201", vm.getVersion());
		assertEquals("Dev", vm.getVersionType());
		assertEquals("0", vm.getPatch());
		// The fresh database holds no record yet, so the current version is not installed before
		// addVersion.
		assertFalse(vm.checkVersionInstalled(vm.getVersion()));
		vm.addVersion(vm.getVersion());
		assertTrue(vm.checkVersionInstalled(vm.getVersion()));
		// A different version string stays uninstalled, so the check matches the exact version
		// recorded.
		assertFalse(vm.checkVersionInstalled("1.0.0_Dev_20260101"));
	}
}
