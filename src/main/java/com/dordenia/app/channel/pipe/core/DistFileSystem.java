/*
 * Contract for caching streamed bytes under an extension and for opening a stored file by database
 * name and id.
 */
package com.dordenia.app.channel.pipe.core;

import java.io.InputStream;

import com.dordenia.platform.object.StreamData;

/**
 * 管道使用的文件存取：存入缓存、从库中取文件流。
 */
public interface DistFileSystem {

	byte[] saveBinaryDataToCache(InputStream inputStream, String extension);

	StreamData getFileStream(String dbname, String filId) throws Exception;

}
