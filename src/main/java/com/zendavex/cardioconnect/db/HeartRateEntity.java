/*
 * Maps one row of the heart_rate table, adding session fields to the guid key and the sync columns
 * inherited from SyncEntity.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "heart_rate")
public class HeartRateEntity extends SyncEntity{
	/**
	 * Equals the start field's name, which OrmLite uses as the column name because no columnName
	 * is given; renaming the field breaks queries built with this constant.
	 */
	public static final String COL_START = "start";
	@DatabaseField
	private String start;
	@DatabaseField
	private int total_sec;
	/**
	 * These four int columns are stored as given; nothing here checks their range or compares
	 * their sum with total_sec.
	 */
	@DatabaseField
	private int warmup;
	@DatabaseField
	private int weightloss;
	@DatabaseField
	private int aerobic;
	@DatabaseField
	private int athletic;
	@DatabaseField
	private int avg_bpm;
	@DatabaseField
	private int max_bpm;
	@DatabaseField
	private double kcal;
	/**
	 * The whole series is kept in one text column, and its format is not parsed or checked here.
	 */
	@DatabaseField
	private String bpm_array;
	
	
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public int getTotal_sec() {
		return total_sec;
	}
	public void setTotal_sec(int total_sec) {
		this.total_sec = total_sec;
	}
	public int getWarmup() {
		return warmup;
	}
	public void setWarmup(int warmup) {
		this.warmup = warmup;
	}
	public int getWeightloss() {
		return weightloss;
	}
	public void setWeightloss(int weightloss) {
		this.weightloss = weightloss;
	}
	public int getAerobic() {
		return aerobic;
	}
	public void setAerobic(int aerobic) {
		this.aerobic = aerobic;
	}
	public int getAthletic() {
		return athletic;
	}
	public void setAthletic(int athletic) {
		this.athletic = athletic;
	}
	public int getAvg_bpm() {
		return avg_bpm;
	}
	public void setAvg_bpm(int avg_bpm) {
		this.avg_bpm = avg_bpm;
	}
	public int getMax_bpm() {
		return max_bpm;
	}
	public void setMax_bpm(int max_bpm) {
		this.max_bpm = max_bpm;
	}
	public double getKcal() {
		return kcal;
	}
	public void setKcal(double kcal) {
		this.kcal = kcal;
	}
	public String getBpm_array() {
		return bpm_array;
	}
	public void setBpm_array(String bpm_array) {
		this.bpm_array = bpm_array;
	}
	
}
