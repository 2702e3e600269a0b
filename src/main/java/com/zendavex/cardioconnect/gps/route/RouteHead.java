/*
 * Plain holder for the fields of a route's head, set one by one by whatever reads it from the
 * watch; it does no parsing itself.
 */
package com.zendavex.cardioconnect.gps.route;

/**
 * The 76-byte head of a route on the watch: start, title, pointCount, version, rsv, magic.
 */
public class RouteHead {
	private String startDateTime;
	private String title;
	private int pointCount;
	private int version;
	private int rsv;
	private int magic;

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	/**
	 * Version and rsv can be set but have no getters, so nothing can read them back through this
	 * class.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public void setRsv(int rsv) {
		this.rsv = rsv;
	}

	public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
	}
}
