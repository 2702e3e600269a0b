/*
 * Base class whose fields OrmLite adds to every subclass table: the guid primary key, a deleted
 * marker, a last-modified string and a sync status.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;

public class SyncEntity {
	/**
	 * Values for the deleted column, so a row can be marked deleted instead of being removed.
	 */
	public static final int DELETED_NO = 0;
	public static final int DELETED_YES = 1;
	
	/**
	 * Values for sync_status; nothing in this class restricts the field to them.
	 */
	public static final int SYNC_STATUS_NONE = 0;
	public static final int SYNC_STATUS_NEEDED = 1;
	
	public static final String COL_GUID = "guid";
	public static final String COL_DELETED = "deleted";
	public static final String COL_LAST_MODIFY = "last_modified";
	public static final String COL_SYNC_STATUS = "sync_status";
	
	/**
	 * guid is the OrmLite id, so queryForId, update and deleteById all key on it; it is indexed,
	 * and it must be set before a row is created because it cannot be null.
	 */
	@DatabaseField(id = true, canBeNull = false, index = true)
	protected String guid;
	@DatabaseField
	protected int deleted;
	@DatabaseField
	protected String last_modified;
	@DatabaseField
	protected int sync_status;
	
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	public String getLast_modified() {
		return last_modified;
	}
	public void setLast_modified(String last_modified) {
		this.last_modified = last_modified;
	}
	public int getSync_status() {
		return sync_status;
	}
	public void setSync_status(int sync_status) {
		this.sync_status = sync_status;
	}
	
}
