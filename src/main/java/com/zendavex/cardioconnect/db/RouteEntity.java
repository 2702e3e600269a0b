/*
 * Maps one row of the route table, storing a route's name, its start value and its coordinate and
 * altitude series as strings, with the guid key and sync columns from SyncEntity.
 */
package com.zendavex.cardioconnect.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="route")
public class RouteEntity extends SyncEntity{
	/**
	 * Column-name constants for query builders; OrmLite names each column after its field, since
	 * no field here sets columnName.
	 */
	public static final String COL_NAME = "name";
	public static final String COL_START = "start";
	public static final String COL_COORDINATE_ARRAY = "coordinate_array";
	public static final String COL_START_NAME = "start_name";
	public static final String COL_END_NAME = "end_name";
	public static final String COL_START_LNG = "start_lng";
	public static final String COL_START_LAT = "start_lat";
	public static final String COL_END_LNG = "end_lng";
	public static final String COL_END_LAT = "end_lat";
	
	@DatabaseField
	private String name;
	@DatabaseField
	private String start;
	/**
	 * Each series is held in one text column, so a whole route is read and written as a single
	 * string; its layout is not parsed here.
	 */
	@DatabaseField
	private String coordinate_array;
	@DatabaseField
	private String altitude_array;
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getAltitude_array() {
		return altitude_array;
	}
	public void setAltitude_array(String altitude_array) {
		this.altitude_array = altitude_array;
	}
	public String getCoordinate_array() {
		return coordinate_array;
	}
	public void setCoordinate_array(String coordinate_array) {
		this.coordinate_array = coordinate_array;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
