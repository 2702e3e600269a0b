/*
 * Plain serializable summary of one recorded track: its start time string, point count, energy,
 * distance, area, perimeter, length, active time, speed, vertical speed and heart-rate
 * minimum/average/maximum, a mode code, a step count and four targets. It has no logic; each field
 * is read and written through a matching getter and setter with no checks or conversion. Until
 * set, every number is zero and the start string is null. No field is transient, so serializing an
 * instance writes all of them.
 */
package com.zendavex.cardioconnect.gps.track;

import java.io.Serializable;

public class TrackHeadSmall implements Serializable {

	/**
	 * Start time as a string; onDaysMassDataListener takes its first eight characters as the day
	 * key, so values fed there must be at least that long.
	 */
	protected String compatStartDateTime;
	/**
	 * Number of points; nothing in this class ties it to any stored point data.
	 */
	protected int pointCount;

	protected int kcal;
	protected int meter;
	protected float area;
	protected float perimeter;
	protected float length;
	protected int trackIndex;
	protected int activeSecond;

	/**
	 * Each min/avg/max triple is stored exactly as given; nothing enforces min <= avg <= max.
	 */
	protected float speedMax;
	protected float speedAvg;
	protected float speedMin;

	protected float verticalSpeedMax;
	protected float verticalSpeedAvg;
	protected float verticalSpeedMin;

	protected int hrmMax;
	protected int hrmAvg;
	protected int hrmMin;

	/**
	 * Raw mode code; the setter accepts any int without checking it against known modes.
	 */
	protected int mode;
	protected int step;

	/**
	 * Per-session goals, copied one-to-one into TrackTodayEntity target fields by
	 * onDaysMassDataListener.
	 */
	protected int targetKm;
	protected int targetKcal;
	protected int targetMinute;
	protected int targetStep;


	public String getCompatStartDateTime() {
		return compatStartDateTime;
	}

	public void setCompatStartDateTime(String compatStartDateTime) {
		this.compatStartDateTime = compatStartDateTime;
	}

	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public int getMeter() {
		return meter;
	}

	public void setMeter(int meter) {
		this.meter = meter;
	}

	public float getArea() {
		return area;
	}

	public void setArea(float area) {
		this.area = area;
	}

	public float getPerimeter() {
		return perimeter;
	}

	public void setPerimeter(float perimeter) {
		this.perimeter = perimeter;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	public int getActiveSecond() {
		return activeSecond;
	}

	public void setActiveSecond(int activeSecond) {
		this.activeSecond = activeSecond;
	}

	public float getSpeedMax() {
		return speedMax;
	}

	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}

	public float getSpeedAvg() {
		return speedAvg;
	}

	public void setSpeedAvg(float speedAvg) {
		this.speedAvg = speedAvg;
	}

	public float getSpeedMin() {
		return speedMin;
	}

	public void setSpeedMin(float speedMin) {
		this.speedMin = speedMin;
	}

	public float getVerticalSpeedMax() {
		return verticalSpeedMax;
	}

	public void setVerticalSpeedMax(float verticalSpeedMax) {
		this.verticalSpeedMax = verticalSpeedMax;
	}

	public float getVerticalSpeedAvg() {
		return verticalSpeedAvg;
	}

	public void setVerticalSpeedAvg(float verticalSpeedAvg) {
		this.verticalSpeedAvg = verticalSpeedAvg;
	}

	public float getVerticalSpeedMin() {
		return verticalSpeedMin;
	}

	public void setVerticalSpeedMin(float verticalSpeedMin) {
		this.verticalSpeedMin = verticalSpeedMin;
	}

	public int getHrmMax() {
		return hrmMax;
	}


	public void setHrmMax(int hrmMax) {
		this.hrmMax = hrmMax;
	}

	public int getHrmAvg() {
		return hrmAvg;
	}

	public void setHrmAvg(int hrmAvg) {
		this.hrmAvg = hrmAvg;
	}

	public int getHrmMin() {
		return hrmMin;
	}

	public void setHrmMin(int hrmMin) {
		this.hrmMin = hrmMin;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTargetKm() {
        return targetKm;
    }

    public void setTargetKm(int targetKm) {
        this.targetKm = targetKm;
    }

    public int getTargetKcal() {
        return targetKcal;
    }

    public void setTargetKcal(int targetKcal) {
        this.targetKcal = targetKcal;
    }

    public int getTargetMinute() {
        return targetMinute;
    }

    public void setTargetMinute(int targetMinute) {
        this.targetMinute = targetMinute;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }
}
