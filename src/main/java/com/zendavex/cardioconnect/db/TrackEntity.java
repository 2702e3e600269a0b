/*
 * Maps one ORMLite row onto its fields, one column per @DatabaseField under the field's own name.
 * The accessors neither check nor convert, so the encoding of the strings and the units of the
 * numbers belong to the code that writes the row. The scalar measurement and target fields match
 * those of TrackTodayEntity by name and type, so a track's values can be copied across with
 * same-named getters and setters.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One workout read from the watch in the track table, keyed by the inherited guid. start and end
 * are compat date-times (yyyyMMddHHmmss); the arrays are comma-separated strings.
 */
@DatabaseTable(tableName = "track")
public class TrackEntity extends SyncEntity{
	/**
	 * Kept as text: equal-width yyyyMMddHHmmss strings sort the same as the moments they name, so
	 * a string comparison of two starts orders the tracks.
	 */
	@DatabaseField
	private String start;
	@DatabaseField
	private String end;
	/**
	 * type and mode are plain ints; their meaning is set by whoever fills the row, and no value is
	 * checked here.
	 */
	@DatabaseField
	private int type;
	@DatabaseField
	private int mode;
	/**
	 * Each array is kept whole in one text column; ORMLite does not split it, so any reader has to
	 * split on commas itself.
	 */
	@DatabaseField
	private String coordinate_array;
	@DatabaseField
	private String altitude_array;
	@DatabaseField
	private String speed_array;
	@DatabaseField
	private String bpm_array;
	/**
	 * The int columns hold whole values only; a fraction has to be rounded by the writer before it
	 * is set.
	 */
	@DatabaseField
	private int meter;
	@DatabaseField
	private int kcal;
	@DatabaseField
	private int step;
	@DatabaseField
	private int active_sec;
	@DatabaseField
	private int hrm_avg;
	@DatabaseField
	private int hrm_max;
	@DatabaseField
	private int hrm_min;
	/**
	 * The targets sit in the same row as the measured values, so progress against a target needs
	 * no second query.
	 */
	@DatabaseField
	private int target_kcal;
	@DatabaseField
	private int target_km;
	@DatabaseField
	private int target_minute;
	@DatabaseField
	private int target_step;
	/**
	 * From here on the fields are doubles, so these columns keep fractions, unlike the ints above.
	 */
	@DatabaseField
	private double area;
	@DatabaseField
	private double perimeter;
	@DatabaseField
	private double speed_avg;
	@DatabaseField
	private double speed_max;
	@DatabaseField
	private double speed_min;
	/**
	 * The v_speed trio is stored apart from speed_avg, speed_max and speed_min as three more
	 * columns with the same avg, max and min layout.
	 */
	@DatabaseField
	private double v_speed_avg;
	@DatabaseField
	private double v_speed_max;
	@DatabaseField
	private double v_speed_min;
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getCoordinate_array() {
		return coordinate_array;
	}
	public void setCoordinate_array(String coordinate_array) {
		this.coordinate_array = coordinate_array;
	}
	public String getAltitude_array() {
		return altitude_array;
	}
	public void setAltitude_array(String altitude_array) {
		this.altitude_array = altitude_array;
	}
	public String getSpeed_array() {
		return speed_array;
	}
	public void setSpeed_array(String speed_array) {
		this.speed_array = speed_array;
	}
	public String getBpm_array() {
		return bpm_array;
	}
	public void setBpm_array(String bpm_array) {
		this.bpm_array = bpm_array;
	}
	public int getMeter() {
		return meter;
	}
	public void setMeter(int meter) {
		this.meter = meter;
	}
	public int getKcal() {
		return kcal;
	}
	public void setKcal(int kcal) {
		this.kcal = kcal;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getActive_sec() {
		return active_sec;
	}
	public void setActive_sec(int active_sec) {
		this.active_sec = active_sec;
	}
	public int getHrm_avg() {
		return hrm_avg;
	}
	public void setHrm_avg(int hrm_avg) {
		this.hrm_avg = hrm_avg;
	}
	public int getHrm_max() {
		return hrm_max;
	}
	public void setHrm_max(int hrm_max) {
		this.hrm_max = hrm_max;
	}
	public int getHrm_min() {
		return hrm_min;
	}
	public void setHrm_min(int hrm_min) {
		this.hrm_min = hrm_min;
	}
	public int getTarget_kcal() {
		return target_kcal;
	}
	public void setTarget_kcal(int target_kcal) {
		this.target_kcal = target_kcal;
	}
	public int getTarget_km() {
		return target_km;
	}
	public void setTarget_km(int target_km) {
		this.target_km = target_km;
	}
	public int getTarget_minute() {
		return target_minute;
	}
	public void setTarget_minute(int target_minute) {
		this.target_minute = target_minute;
	}
	public int getTarget_step() {
		return target_step;
	}
	public void setTarget_step(int target_step) {
		this.target_step = target_step;
	}
	public double getArea() {
		return area;
	}
	public void setArea(double area) {
		this.area = area;
	}
	public double getPerimeter() {
		return perimeter;
	}
	public void setPerimeter(double perimeter) {
		this.perimeter = perimeter;
	}
	public double getSpeed_avg() {
		return speed_avg;
	}
	public void setSpeed_avg(double speed_avg) {
		this.speed_avg = speed_avg;
	}
	public double getSpeed_max() {
		return speed_max;
	}
	public void setSpeed_max(double speed_max) {
		this.speed_max = speed_max;
	}
	public double getSpeed_min() {
		return speed_min;
	}
	public void setSpeed_min(double speed_min) {
		this.speed_min = speed_min;
	}
	public double getV_speed_avg() {
		return v_speed_avg;
	}
	public void setV_speed_avg(double v_speed_avg) {
		this.v_speed_avg = v_speed_avg;
	}
	public double getV_speed_max() {
		return v_speed_max;
	}
	public void setV_speed_max(double v_speed_max) {
		this.v_speed_max = v_speed_max;
	}
	public double getV_speed_min() {
		return v_speed_min;
	}
	public void setV_speed_min(double v_speed_min) {
		this.v_speed_min = v_speed_min;
	}
	
}
