package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The interval heart rates of one day (date yyyyMMdd) in the hrm_interval table. bpm_array holds
 * count entries of "hour:minute:bpm,".
 */
@DatabaseTable(tableName = "hrm_interval")
public class HrmIntervalEntity extends SyncEntity{
	@DatabaseField
	private String date;
	@DatabaseField
	private int count;
	@DatabaseField
	private String bpm_array;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getBpm_array() {
		return bpm_array;
	}
	public void setBpm_array(String bpm_array) {
		this.bpm_array = bpm_array;
	}
	
}
