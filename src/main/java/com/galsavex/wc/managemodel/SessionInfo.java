package com.galsavex.wc.managemodel;

import com.galsavex.wc.util.id.IntObjectId;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Информация о текущих сессиях
 */
public class SessionInfo implements Serializable {
	
	private static final long serialVersionUID = -8546273555829924667L;
	
	public long connectionTime;
	public InetAddress userAddress;
	public String userName;
	public SessionId sessionId;
	public String application;
	public String model;
	public String modelVisibleName;
	public InetAddress realAddress;
	public ConnectionType connectionType;
	public String queuePingFromServer;
	public String queuePingToServer;
	/**
	 * Result of the last session test; null until tested.
	 */
	public Boolean alive;
	public String httpSessionId;
	public int httpSessionCount;

	/**
	 * Вид подключения: с самого сервера или извне, системным приложением или пользователем.
	 */
	public enum ConnectionType {
		InternalSystem, Internal, ExternalSystem, External;

		public boolean isInternal() {
			return this == Internal || this == InternalSystem;
		}

		/**
		 * Sessions of system applications (not users).
		 */
		public boolean isSystem() {
			return this == InternalSystem || this == ExternalSystem;
		}
	}

	/**
	 * Уникальный идентификатор
	 */
	public static class SessionId extends IntObjectId {

		/**
		 * The session is identified only by this int.
		 */
		public SessionId(int id) {
			super(id);
		}

		private static final java.util.concurrent.atomic.AtomicInteger LAST_ID = new java.util.concurrent.atomic.AtomicInteger();

		/**
		 * A new id, unique within this server run.
		 */
		public static SessionId newSessionId() {
			return new SessionId(LAST_ID.incrementAndGet());
		}
	}

	@Override
	public String toString() {
		// Shows only the user name, so sessions of the same user look alike in a list.
		return userName;
	}


}
