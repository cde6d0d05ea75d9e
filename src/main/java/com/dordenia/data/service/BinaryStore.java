/*
 * Moves binary content between MongoDB GridFS and the FileExchange cache, keyed by one id that
 * serves both as the GridFS file id (a BSON string) and as the cache key. idOf recognizes such an
 * id stored as bytes in a record value. storeAll walks nested maps and lists to upload cached
 * content and take it out of the cache, and fetchAll walks them to load any content not yet
 * cached. Each call creates a new bucket over the database's default GridFS bucket.
 */
package com.dordenia.data.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.bson.BsonString;
import org.bson.Document;
import org.bson.types.Binary;

import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;

/**
 * 库中的二进制内容（MongoDB GridFS，标识为24位十六进制文本），与FileExchange缓存之间的存取。
 */
class BinaryStore {

	private static GridFSBucket bucket(MongoDatabase db) {
		return GridFSBuckets.create(db);
	}

	static GridFSFile find(MongoDatabase db, String id) {
		// Finds the file whose _id equals the id string; null when there is none.
		return bucket(db).find(new Document("_id", id)).first();
	}

	/** 以标识id存入内容（替换同标识的旧内容） */
	static void store(MongoDatabase db, String id, String filename, InputStream in) {
		GridFSBucket b = bucket(db);
		// The old file is deleted first so the upload under the same id replaces it.
		if (find(db, id) != null) {
			b.delete(new BsonString(id));
		}
		// When no filename is given, the id is used as the filename.
		b.uploadFromStream(new BsonString(id), filename == null ? id : filename, in);
	}

	static void delete(MongoDatabase db, String id) throws Exception {
		// A missing id is an error here, whereas toCache returns false and bytes returns null.
		if (find(db, id) == null) {
			throw new SQLParser.SQLException("没有二进制内容：" + id);
		}
		bucket(db).delete(new BsonString(id));
	}

	/** 内容取到FileExchange缓存；库中没有时返回false */
	static boolean toCache(MongoDatabase db, String id) throws IOException {
		GridFSFile f = find(db, id);
		if (f == null) {
			return false;
		}
		try (GridFSDownloadStream in = bucket(db).openDownloadStream(new BsonString(id))) {
			FileExchange.getInstance().setContextVariable(id, new StreamData(in, f.getFilename()));
		}
		return true;
	}

	/** 内容写到文件path */
	static void toFile(MongoDatabase db, String id, String path) throws Exception {
		if (find(db, id) == null) {
			throw new SQLParser.SQLException("没有二进制内容：" + id);
		}
		File out = new File(path).getAbsoluteFile();
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try (OutputStream os = new FileOutputStream(out)) {
			bucket(db).downloadToStream(new BsonString(id), os);
		}
	}

	/** 内容的全部字节；库中没有时为null */
	static byte[] bytes(MongoDatabase db, String id) {
		if (find(db, id) == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bucket(db).downloadToStream(new BsonString(id), os);
		return os.toByteArray();
	}

	/** 字段值若是二进制标识，返回标识文本，否则null */
	static String idOf(Object v) {
		byte[] b = v instanceof Binary ? ((Binary) v).getData() : v instanceof byte[] ? (byte[]) v : null;
		// Bytes that Utils.isObjectId accepts are turned into the id text with the platform
		// charset.
		return b != null && Utils.isObjectId(b) ? new String(b) : null;
	}

	/** 记录中指向FileExchange缓存内容的二进制标识：把内容存入库，并移出缓存 */
	static void storeAll(MongoDatabase db, Object v) throws IOException {
		String id = idOf(v);
		if (id != null) {
			// This first lookup passes false; the second lookup, with true, takes the entry out of
			// the cache only after the upload has finished.
			StreamData sd = FileExchange.getInstance().getContextVariable(id, false);
			// An id with no cached content is left as it is.
			if (sd != null) {
				try (InputStream in = sd.getInputStream()) {
					store(db, id, sd.getFileName(), in);
				}
				FileExchange.getInstance().getContextVariable(id, true);
				sd.close();
			}
		} else if (v instanceof Map) {
			for (Object o : ((Map<?, ?>) v).values()) {
				storeAll(db, o);
			}
		} else if (v instanceof List) {
			for (Object o : (List<?>) v) {
				storeAll(db, o);
			}
		}
	}

	/** 记录中的二进制标识：把库中的内容取到FileExchange缓存 */
	static void fetchAll(MongoDatabase db, Object v) throws IOException {
		String id = idOf(v);
		if (id != null) {
			// Content is fetched only when not already cached, so a cached copy is not
			// overwritten.
			if (FileExchange.getInstance().getContextVariable(id, false) == null) {
				// The result is ignored; an id missing from the database just stays uncached.
				toCache(db, id);
			}
		} else if (v instanceof Map) {
			for (Object o : ((Map<?, ?>) v).values()) {
				fetchAll(db, o);
			}
		} else if (v instanceof List) {
			for (Object o : (List<?>) v) {
				fetchAll(db, o);
			}
		}
	}
}
