/*
 * Serializable description of one stored file or folder: its id, name, date and folder flag, and
 * the table and primary key value it belongs to, exposed through getters only.
 */
package com.galsavex.wc.kernel.xfiles;

import java.io.Serializable;
import java.util.Date;

public class XFileDescriptor implements Serializable {

	private static final long serialVersionUID = -6254088557526054455L;
	private XFileId fileId;
	private String fileName;
	private Date fileDate;
	private boolean isFolder;
	private Object tableId;
	private Object pkValue;

	/**
	 * Arguments come in the order id, table, key, name, folder flag, date, unlike the field order;
	 * each is stored as given, with no null checks.
	 */
	public XFileDescriptor(XFileId fileId, Object tableId, Object pkValue,
			String fileName, boolean isFolder, Date fileDate) {
		this.fileId = fileId;
		this.tableId = tableId;
		this.pkValue = pkValue;
		this.fileName = fileName;
		this.isFolder = isFolder;
		this.fileDate = fileDate;
	}
	
	public XFileId getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public Object getTableId() {
		return tableId;
	}

	public Object getPkValue() {
		return pkValue;
	}
}
