/*
 * Holds one track's point data as four strings (latitude/longitude, altitude, heart rate, speed)
 * plus an int marker. It only stores and returns them; nothing here parses the strings or checks
 * the marker.
 */
package com.zendavex.cardioconnect.gps.track;

public class TrackPoint {

	/**
	 * Marker value callers can compare against getMagic(); a new instance's magic is 0 until
	 * setMagic is called.
	 */
	public static final int MAGIC_VALID = 0xCDEF;

	private String latLongArray;
	private String altitudArray;
	private String hrmArray;
	private String speedArray;
	private int magic;

	public String getLatLongArray() {
		return latLongArray;
	}

	public void setLatLongArray(String latLongArray) {
		this.latLongArray = latLongArray;
	}

	public String getAltitudArray() {
		return altitudArray;
	}

	public void setAltitudArray(String altitudArray) {
		this.altitudArray = altitudArray;
	}

    public String getHrmArray() {
        return hrmArray;
    }

    public void setHrmArray(String hrmArray) {
        this.hrmArray = hrmArray;
    }

    public String getSpeedArray() {
        return speedArray;
    }

    public void setSpeedArray(String speedArray) {
        this.speedArray = speedArray;
    }

    public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
	}
}
