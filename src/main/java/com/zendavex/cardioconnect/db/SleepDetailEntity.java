package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One hour of a night in the sleep_detail table: the night's start, the hour and its step
 * count.
 */
@DatabaseTable(tableName = "sleep_detail")
public class SleepDetailEntity extends SyncEntity{
	@DatabaseField
	private int start;
	@DatabaseField
	private int hour;
	@DatabaseField
	private int step;
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	
}
