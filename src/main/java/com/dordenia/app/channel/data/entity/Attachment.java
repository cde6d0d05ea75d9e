/*
 * Plain holder for an attachment's metadata and content, with only getters and setters.
 * Utilies.parseMail reads the file name and size from it to build the attachment list.
 */
package com.dordenia.app.channel.data.entity;

/**
 * 消息的附件。
 */
public class Attachment {

	private String id;
	/**
	 * Typed as bytes despite its name; the getter's comment describes it as the attachment
	 * content.
	 */
	private byte[] fileId;
	private String fileName;
	private String type;
	/**
	 * Shown in bytes by parseMail. Because it is an int, the largest size it can hold is
	 * 2,147,483,647 bytes.
	 */
	private int size;
	private String contentId;
	private String filePath;
	private String contentType;
	private String infoId;
	private boolean isDelSrcFile;
	/**
	 * This field and the next are strings, not booleans, although their names start with "is".
	 */
	private String isAttchID;
	private String isAttchComplete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 附件内容 */
	public byte[] getFileId() {
		return fileId;
	}

	public void setFileId(byte[] fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/** 本地文件路径 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public boolean isDelSrcFile() {
		return isDelSrcFile;
	}

	public void setIsDelSrcFile(boolean isDelSrcFile) {
		this.isDelSrcFile = isDelSrcFile;
	}

	public String getIsAttchID() {
		return isAttchID;
	}

	public void setIsAttchID(String isAttchID) {
		this.isAttchID = isAttchID;
	}

	public String getIsAttchComplete() {
		return isAttchComplete;
	}

	public void setIsAttchComplete(String isAttchComplete) {
		this.isAttchComplete = isAttchComplete;
	}
}
