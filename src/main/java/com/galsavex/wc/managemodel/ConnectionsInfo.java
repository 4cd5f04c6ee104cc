/*
 * Serializable snapshot of the connections behind one URL. The outer object pairs the URL with a
 * list of per-connection records. Each record carries a uid, a last access time, active and
 * read-only flags and a statistics count. Every value is set once in a constructor and is only
 * read back through getters. The list passed in is kept as given and returned as the same
 * reference.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;
import java.util.List;

/**
 * Информация о текущих соединениях
 */
public class ConnectionsInfo implements Serializable {
	
	private static final long serialVersionUID = 8961077783754583199L;
	
	private List<ConnectionInfo> connectionsInfo;
	private String url;

	public ConnectionsInfo(String url, List<ConnectionInfo> connectionsInfo) {
		this.url = url;
		this.connectionsInfo = connectionsInfo;
	}
	
	public String getUrl() {
		return url;
	}	

	public List<ConnectionInfo> getConnectionsInfo() {
		return connectionsInfo;
	}

	/**
	 * One connection's state. All five values come from the constructor, and none of them change
	 * afterwards.
	 */
	public static class ConnectionInfo implements Serializable {
		
		private static final long serialVersionUID = 8522126453745694488L;
		
		private String uid;
		private long lastAccessTime;
		private boolean active;
		private boolean readOnly;
		private int statCount;
		
		public ConnectionInfo(String uid, long lastAccessTime,
				boolean active, boolean readOnly, int statCount) {
			this.uid = uid;
			this.lastAccessTime = lastAccessTime;
			this.active = active;
			this.readOnly = readOnly;
			this.statCount = statCount;
		}

		public String getUid() {
			return uid;
		}

		public long getLastAccessTime() {
			return lastAccessTime;
		}

		public boolean isActive() {
			return active;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public int getStatCount() {
			return statCount;
		}

	}
		
}
