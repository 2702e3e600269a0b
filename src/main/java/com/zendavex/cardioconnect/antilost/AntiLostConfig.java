/*
 * Static getters and setters for anti-lost settings in the application's SharedPreferences, whose
 * reference is fetched once and cached. The alarm flag defaults to off and the distance flag to
 * far. Setters use commit, which writes synchronously. The location, time and address keys are
 * only read here.
 */
package com.zendavex.cardioconnect.antilost;

import android.content.SharedPreferences;

import com.zendavex.cardioconnect.BleSportsApplication;

public class AntiLostConfig {
	private static final String TAG = "AntiLostConfig";
	
	public static final String KEY_ANTILOST_ALARM = "alarmOn";
	public static final String KEY_ALARM_DISTANCE_FAR = "alarmDistance";
	public static final String KEY_LONGTITUDE = "longtitud";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_TIME = "time";
	public static final String KEY_ADDRESS = "address";

	/**
	 * Holds the reference from BleSportsApplication.getConfig after the first getConfig call.
	 */
	private static SharedPreferences config;
	
	private static SharedPreferences getConfig(){
		if(config == null){
			config = BleSportsApplication.getConfig();
		}
		return config;
	}

	public static boolean isAntiLostAlarmOn(){
		return getConfig().getBoolean(KEY_ANTILOST_ALARM, false);//默认防丢器关
	}

	public static void saveAntiLostAlarm(boolean on){
		// commit returns whether the write succeeded; that result is discarded.
		getConfig().edit().putBoolean(KEY_ANTILOST_ALARM, on).commit();
	}
	
	public static boolean isAlarmDistanceFar(){
		return getConfig().getBoolean(KEY_ALARM_DISTANCE_FAR, true);//默认报警距离远
	}
	
	public static void saveAlarmDistance(boolean far){
		getConfig().edit().putBoolean(KEY_ALARM_DISTANCE_FAR, far).commit();
	}

	/**
	 * Stored as a float and widened to double; a missing key gives 0.
	 */
	public static double getLongtitude() {
		return getConfig().getFloat(KEY_LONGTITUDE,0);
	}
	public static double getLatitude() {
		return getConfig().getFloat(KEY_LATITUDE,0);
	}
	/**
	 * An empty string is returned when nothing is stored.
	 */
	public static String getTime() {
		return getConfig().getString(KEY_TIME,"");
	}
	public static String getAddress() {
		return getConfig().getString(KEY_ADDRESS,"");
	}
}
