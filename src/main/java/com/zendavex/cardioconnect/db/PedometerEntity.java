/*
 * Maps one row of the pedometer table: a date string with step, second, meter and kcal totals,
 * plus the guid and sync columns from SyncEntity.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pedometer")
public class PedometerEntity extends SyncEntity{
	/**
	 * Column names for query builders. Each equals its field's name because the fields set no
	 * columnName, so a field and its constant must be renamed together.
	 */
	public static final String COL_DATE = "date";
	public static final String COL_STEP = "step";
	public static final String COL_SECOND = "second";
	public static final String COL_METER = "meter";
	public static final String COL_KCAL = "kcal";

	@DatabaseField
	private String date;
	@DatabaseField
	private int step;
	@DatabaseField
	private int second;
	@DatabaseField
	private int meter;
	/**
	 * Stored as a double while the other totals are int, so fractional values are kept.
	 */
	@DatabaseField
	private double kcal;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public int getMeter() {
		return meter;
	}
	public void setMeter(int meter) {
		this.meter = meter;
	}
	public double getKcal() {
		return kcal;
	}
	public void setKcal(double kcal) {
		this.kcal = kcal;
	}
	
}
