package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The steps of one hour (0..23) of one day (date yyyyMMdd) in the pedometer_detail table.
 */
@DatabaseTable(tableName = "pedometer_detail")
public class PedometerDetailEntity extends SyncEntity{
	@DatabaseField
	private String date;
	@DatabaseField
	private int hour;
	@DatabaseField
	private int step;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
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
