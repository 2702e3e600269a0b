package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One point of interest in the poi table, keyed by the inherited guid; start is the compat
 * date-time the watch knows it by.
 */
@DatabaseTable(tableName = "poi")
public class PoiEntity extends SyncEntity{
	@DatabaseField
	private String name;
	@DatabaseField
	private String start;
	@DatabaseField
	private int icon;
	@DatabaseField
	private double lat;
	@DatabaseField
	private double lon;
	@DatabaseField
	private double ati;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getAti() {
		return ati;
	}
	public void setAti(double ati) {
		this.ati = ati;
	}
	
}
