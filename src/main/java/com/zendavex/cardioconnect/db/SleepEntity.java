/*
 * Holds one ORMLite row: each @DatabaseField maps the field to a column of the same name, and the
 * accessors only copy values in and out, so ranges and formats are up to the code that fills them.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One night in the sleep table: date yyyyMMdd, start and end, and its good, bad and wake values.
 */
@DatabaseTable(tableName = "sleep")
public class SleepEntity extends SyncEntity{
	@DatabaseField
	private String date;
	/**
	 * start and end are ints, not the text date-times the track tables use, so they go into
	 * integer columns.
	 */
	@DatabaseField
	private int start;
	@DatabaseField
	private int end;
	@DatabaseField
	private int good;
	@DatabaseField
	private int bad;
	@DatabaseField
	private int wake;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getGood() {
		return good;
	}
	public void setGood(int good) {
		this.good = good;
	}
	public int getBad() {
		return bad;
	}
	public void setBad(int bad) {
		this.bad = bad;
	}
	public int getWake() {
		return wake;
	}
	public void setWake(int wake) {
		this.wake = wake;
	}
	
}
