package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of a ranking in the rank table (type 0 = steps of the week). It is not synced and has
 * no id column, so its DAO id type is Void.
 */
@DatabaseTable(tableName = "rank")
public class RankEntity {
	@DatabaseField
	private int type;
	@DatabaseField
	private String user_id;
	@DatabaseField
	private int value;
	
	public void setType(int type) {
		this.type = type;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
}
