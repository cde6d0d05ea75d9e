/*
 * Checks the attachment cache through the shared FileExchange instance: saveBinaryDataToCache
 * returns an object id whose text is the cache key, and writeAllDataToFile saves the cached bytes
 * under that key plus the given extension.
 */
package com.dordenia.platform.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;

class BinaryObjectTest {

	/** 附件内容进缓存，记录里存它的标识；保存结果时写成 <标识>.<扩展名> */
	@Test
	void cachedContentIsReachableByItsId(@TempDir Path dir) throws Exception {
		byte[] id = BinaryObject.saveBinaryDataToCache("abc".getBytes(), "txt");
		assertTrue(Utils.isObjectId(id));
		String key = new String(id);
		assertEquals(3, FileExchange.getInstance().getContextVariable(key, false).getFileSize());
		FileExchange.getInstance().writeAllDataToFile(dir.toString());
		assertEquals("abc", new String(Files.readAllBytes(new File(dir.toFile(), key + ".txt").toPath())));
		// The one-argument lookup takes the entry out of the cache, as the null that follows
		// shows.
		FileExchange.getInstance().getContextVariable(key);
		assertNull(FileExchange.getInstance().getContextVariable(key, false));
	}
}
