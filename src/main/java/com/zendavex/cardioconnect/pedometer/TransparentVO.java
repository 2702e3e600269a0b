/*
 * A serializable holder that carries one band report of today's steps, active seconds and three
 * feature flags inside an Intent extra; PedometerActivity reads only the steps and seconds.
 */
package com.zendavex.cardioconnect.pedometer;

import java.io.Serializable;

/**
 * Today's values the band reports on its transparent characteristic (FF11), carried by
 * BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED. Each flag is 0 or 1.
 */
public class TransparentVO implements Serializable {
	/**
	 * A fixed serial version id keeps a serialized instance readable across builds whose fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int heartRateFlag;
	private int pedometerFlag;
	private int sleepFlag;
	/**
	 * Today's active time in seconds, which PedometerActivity saves as the day's second value.
	 */
	private int todaySecond;
	private int todayStep;

	public void setHeartRateFlag(int heartRateFlag) {
		this.heartRateFlag = heartRateFlag;
	}

	public void setPedometerFlag(int pedometerFlag) {
		this.pedometerFlag = pedometerFlag;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public int getTodaySecond() {
		return todaySecond;
	}

	public void setTodaySecond(int todaySecond) {
		this.todaySecond = todaySecond;
	}

	public int getTodayStep() {
		return todayStep;
	}

	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}
}
