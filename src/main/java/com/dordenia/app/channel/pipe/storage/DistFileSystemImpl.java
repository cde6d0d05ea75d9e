/*
 * Adapts the pipe's DistFileSystem interface to platform storage. Binary data is written directly
 * to BinaryObject's cache. A read asks a service to load a file from a named database, then takes
 * the stream that FileExchange holds under the file id.
 */
package com.dordenia.app.channel.pipe.storage;

import com.dordenia.app.channel.pipe.core.DistFileSystem;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 通道管道的外围存储系统实现
 */
public class DistFileSystemImpl implements DistFileSystem {

	private static final Logger logger = OriLog.getLogger(DistFileSystemImpl.class.getName());

	public byte[] saveBinaryDataToCache(InputStream inputStream,String extension){
		return BinaryObject.saveBinaryDataToCache(inputStream, extension);
	}

	/**
	 * The context lookup comes after the service call and uses the same id. Any exception is
	 * logged and returns null instead of propagating.
	 */
	public StreamData getFileStream(String dbname,String filId) throws Exception{
		try{
			JSONObject data = new JSONObject();
			data.put("FILENAME", filId);
			data.put("DBNAME", dbname);
			data.put("TARGETNAME", "");
			CallServiceUtil.getInstance().callService("getBinaryDataFromDB", data);	
			return FileExchange.getInstance().getContextVariable(filId);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
		
	}
	
}
