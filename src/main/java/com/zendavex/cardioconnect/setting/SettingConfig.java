/*
 * Keeps the app's user profile, body measures, workout targets and paired-device details in the
 * SharedPreferences that BleSportsApplication.getConfig() supplies, behind static getters and
 * setters. Height, weight, stride and target distance are each stored twice, once per unit system,
 * and the getters return the copy for the stored unit. Changing profile or target values through
 * the syncing setters raises the user-info or target sync flags, and only saveUserInfoSyncNeeded
 * or saveTargetSyncNeeded clear them. getPedometerParameter bundles the settings into a
 * ParameterVO, and savePedometerParamter writes one back. Every write commits synchronously.
 */
package com.zendavex.cardioconnect.setting;

import android.content.SharedPreferences;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.library.utils.UnitConverter;

import java.util.Calendar;

public class SettingConfig {
	public static final String EXTRA_SETTING_VALUE = "extra_wheel_value";
	public static final String EXTRA_SETTING_TYPE = "extra_wheel_type";
	/**
	 * These TYPE_ codes (8–13) do not overlap the WHEEL_ codes (1–4) or the PHSICAL_TYPE_ codes
	 * (5–7).
	 */
	public static final int TYPE_TIME_ZONE = 11;
	public static final int TYPE_GENDER = 10;
	public static final int TYPE_AGE = 9;
	public static final int TYPE_UNIT = 8;
	public static final int TYPE_BIKE_PERIMETER = 13;
	public static final int TYPE_HRM_INTERVAL = 12;
	public static final int WHEEL_HRM_MINUTE = 1;
	public static final int WHEEL_BIRTHDAY = 2;
	public static final int WHEEL_AGE = 3;
	public static final int WHEEL_HRM_INTERVAL = 4;
	/**
	 * savePhisical depends on these three codes staying contiguous. It stores the type only when
	 * it falls in the range from HEIGHT to STRIDE.
	 */
	public static final int PHSICAL_TYPE_HEIGHT = 5;
	public static final int PHSICAL_TYPE_WEIGHT = 6;
	public static final int PHSICAL_TYPE_STRIDE = 7;
	/**
	 * saveTarget(int, int) builds preference keys as KEY_TARGET_VALUE plus this number. Type 1
	 * gives "targetValue1" (KEY_CALORIES), 3 gives KEY_PACE and 4 gives KEY_MINUTE, so renumbering
	 * these breaks that mapping.
	 */
	public static final int TARGET_TYPE_CALORIES = 1;
	public static final int TARGET_TYPE_DISTANCE = 2;
	public static final int TARGET_TYPE_PACE = 3;
	public static final int TARGET_TYPE_MINUTE = 4;
	/**
	 * Only UNIT_METRIC is ever compared against, so isMetric treats every other stored value as
	 * imperial.
	 */
	public static final int UNIT_METRIC = 0;
	public static final int UNIT_IMPERAL = 1;
	public static final String KEY_UNIT = "unit";
	public static final String KEY_PHSICAL_TYPE = "phsicalType";
	public static final int DFT_UNIT = UNIT_METRIC;
	public static final int DFT_PHSICAL_TYPE = PHSICAL_TYPE_HEIGHT;
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_HEIGHT_IMPERIAL = "heightImperial";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_WEIGHT_IMPERIAL = "weightImperial";
	public static final String KEY_STRIDE = "stride";
	public static final String KEY_STRIDE_IMPERIAL = "strideImperial";
	/**
	 * Each measure keeps separate metric and imperial defaults, so a fresh install returns 180 for
	 * metric height and 70 for imperial height without any conversion at read time.
	 */
	public static final int DFT_HEIGHT = 180; // cm feet/inch
	public static final int DFT_HEIGHT_IMPERIAL = 70; // cm feet/inch
	public static final int DFT_WEIGHT = 70; // kg pound
	public static final int DFT_WEIGHT_IMPERIAL = 154; // kg pound
	public static final int DFT_STRIDE = 50; // cm inch
	public static final int DFT_STRIDE_IMPERIAL = 19; // cm inch
	public static final String KEY_TARGET_TYPE = "targetType";
	/**
	 * The numeric suffixes match the TARGET_TYPE_ codes, except "targetValue5", which holds the
	 * imperial copy of distance.
	 */
	public static final String KEY_CALORIES = "targetValue1";
	public static final String KEY_DISTANCE = "targetValue2";
	public static final String KEY_PACE = "targetValue3";
	public static final String KEY_MINUTE = "targetValue4";
	public static final String KEY_DISTANCE_IMPERIAL = "targetValue5";
	public static final String KEY_TARGET_VALUE = "targetValue";
	public static final int DFT_TARGET_TYPE = TARGET_TYPE_PACE;
	public static final int DFT_CALORIES = 200;
	public static final int DFT_DISTANCE = 3;
	public static final int DFT_DISTANCE_IMPERIAL = 2;
	public static final int DFT_MINUTE = 60;
	public static final int DFT_PACE = 10000;
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_GENDER = "gender";
	public static final int DFT_GENDER = 0;
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int DFT_TIMEZONE = 0;
	public static final int DFT_BIKE_PERIMETER = 1500;
	/**
	 * Eight digits in year, month, day order, matching INIT_YEAR.
	 */
	public static final String DFT_BIRTHDAY = "19700101";

	/**
	 * Evaluated once, when the class is initialized, so it stays at that year for the rest of the
	 * process.
	 */
	public static final int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	public static final int MIN_YEAR = 1900;
	public static final int MIN_MONTH = 1;
	public static final int MAX_MONTH = 12;
	public static final int MIN_DAY = 1;
	public static final int MAX_DAY = 31;
	public static final int INIT_YEAR = 1970;
	public static final int MIN_HRM_MINUTE = 1;
	public static final int MAX_HRM_MINUTE = 240;
	public static final String KEY_HRM_MINUTE = "hrmMinute";
	public static final int DFT_HRM_MINUTE = 15;
	public static final int MAX_AGE = 120;
	public static final int MIN_AGE = 5;
	public static final String KEY_AGE = "age";
	public static final int DFT_AGE = 25;
	public static final String KEY_TIMEZONE = "timezone";
	public static final int MIN_HRM_INTERVAL = 0;
	public static final int MAX_HRM_INTERVAL = 120;
	public static final int INTERVAL_HRM_INTERVAL = 5;
	public static final String KEY_HRM_INTERVAL = "hrmInterval";
	public static final int DFT_HRM_INTERVAL = 60;
	public static final String KEY_BIKE_PERIMETER = "bikePerimeter";

	/**
	 * Because this is the default, isDevice199 returns true until a device code has been saved.
	 */
	public static final int DFT_DEVICE = 199;

	public static final String KEY_DEVICE = "device";
	public static final String KEY_FIRMWARE = "firmware";
	public static final String KEY_PAIRED_DEVICE_NAME = "pairedDeviceName";
	public static final String KEY_PAIRED_DEVICE_ADDRESS = "pairedDeviceAddress";

	public static final String KEY_USERINFO_LAST_MODIFIED = "userInfoLastModified";
	public static final String KEY_USERINFO_SYNC_NEED = "userInfoSyncNeed";
	public static final String KEY_TARGET_LAST_MODIFIED = "targetLastModified";
	public static final String KEY_TARGET_SYNC_NEED = "targetSyncNeed";

	/**
	 * Cached on first use and shared by every accessor. It is not synchronized.
	 */
	private static SharedPreferences config;

	/**
	 * If the application returns null, nothing is cached and the next call asks again.
	 */
	private static SharedPreferences getConfig() {
		if(config == null) {
			config = BleSportsApplication.getConfig();
		}

		return config;
	}

	/**
	 * Defaults to false, so nothing is flagged as needing sync until a syncing setter detects a
	 * change.
	 */
	public static boolean isUserInfoSyncNeeded() {
		return getConfig().getBoolean(KEY_USERINFO_SYNC_NEED, false);
	}

	public static void saveUserInfoSyncNeeded(boolean isSyncNeeded) {
		getConfig().edit().putBoolean(KEY_USERINFO_SYNC_NEED, isSyncNeeded).commit();
	}

	/**
	 * Stored as an opaque string. It returns "" when nothing has been saved.
	 */
	public static String getUserInfoLastModified() {
		return getConfig().getString(KEY_USERINFO_LAST_MODIFIED, "");
	}

	public static void saveUserInfoLastModified(String lastModified) {
		getConfig().edit().putString(KEY_USERINFO_LAST_MODIFIED, lastModified).commit();
	}

	public static boolean isTargetSyncNeeded() {
		return getConfig().getBoolean(KEY_TARGET_SYNC_NEED, false);
	}

	public static void saveTargetSyncNeeded(boolean isSyncNeeded) {
		getConfig().edit().putBoolean(KEY_TARGET_SYNC_NEED, isSyncNeeded).commit();
	}

	public static String getTargetLastModified() {
		return getConfig().getString(KEY_TARGET_LAST_MODIFIED, "");
	}

	public static void saveTargetLastModified(String lastModified) {
		getConfig().edit().putString(KEY_TARGET_LAST_MODIFIED, lastModified).commit();
	}

	public static String getBirthday() {
		return getConfig().getString(KEY_BIRTHDAY, DFT_BIRTHDAY);
	}

	/**
	 * The stored birthday is read before it is overwritten, so the comparison sees the old value.
	 * When no value is stored, that is DFT_BIRTHDAY. birthday must be non-null, because equals is
	 * called on it. Once the flag is raised, the comparison is skipped.
	 */
	public static void saveBirthday(String birthday) {
		if(!isUserInfoSyncNeeded() && !birthday.equals(getBirthday())) {
			saveUserInfoSyncNeeded(true);
		}
		getConfig().edit().putString(KEY_BIRTHDAY, birthday).commit();
	}

	public static int getGender() {
		return getConfig().getInt(KEY_GENDER, DFT_GENDER);
	}

	/**
	 * Same rule as saveBirthday: the flag is raised only when the new gender differs from the
	 * stored one.
	 */
	public static void saveGender(int gender) {
		if(!isUserInfoSyncNeeded() && gender != getGender()) {
			saveUserInfoSyncNeeded(true);
		}
		getConfig().edit().putInt(KEY_GENDER, gender).commit();
	}

	public static int getHrmMinute() {
		return getConfig().getInt(KEY_HRM_MINUTE, DFT_HRM_MINUTE);
	}

	/**
	 * This setter and the age, time zone, interval and perimeter setters below write directly and
	 * leave both sync flags untouched.
	 */
	public static void saveHrmMinute(int minute) {
		getConfig().edit().putInt(KEY_HRM_MINUTE, minute).commit();
	}

	public static int getHrmInterval() {
		return getConfig().getInt(KEY_HRM_INTERVAL, DFT_HRM_INTERVAL);
	}

	public static void saveHrmInterval(int minute) {
		getConfig().edit().putInt(KEY_HRM_INTERVAL, minute).commit();
	}

	public static int getAge() {
		return getConfig().getInt(KEY_AGE, DFT_AGE);
	}

	public static void saveAge(int age) {
		getConfig().edit().putInt(KEY_AGE, age).commit();
	}

	public static int getTimeZone() {
		return getConfig().getInt(KEY_TIMEZONE, DFT_TIMEZONE);
	}

	public static void saveTimeZone(int timezone) {
		getConfig().edit().putInt(KEY_TIMEZONE, timezone).commit();
	}

	public static int getBikePerimeter() {
		return getConfig().getInt(KEY_BIKE_PERIMETER, DFT_BIKE_PERIMETER);
	}

	public static void saveBikePerimeter(int perimeter) {
		getConfig().edit().putInt(KEY_BIKE_PERIMETER, perimeter).commit();
	}

	/**
	 * Checks a caller-supplied unit code rather than the stored one.
	 */
	public static boolean isMetric(int unit) {
		return (unit == UNIT_METRIC);
	}

	public static boolean isMetric() {
		return (getUnit() == UNIT_METRIC);
	}

	public static int getUnit() {
		return (getConfig().getInt(KEY_UNIT, DFT_UNIT));
	}

	public static int getPhsicalType() {
		return (getConfig().getInt(KEY_PHSICAL_TYPE, DFT_PHSICAL_TYPE));
	}

	/**
	 * Both flags are checked against the stored unit before saveUnitNoSync overwrites it.
	 * Reversing the order would always compare the unit with itself and never raise a flag.
	 */
	public static void saveUnit(int unit) {
		if(!isUserInfoSyncNeeded() && unit != SettingConfig.getUnit()) {
			saveUserInfoSyncNeeded(true);
		}

		if(!isTargetSyncNeeded() && unit != SettingConfig.getUnit()) {
			saveTargetSyncNeeded(true);
		}

		saveUnitNoSync(unit);
	}

	/**
	 * Writes the unit without touching either sync flag.
	 */
	public static void saveUnitNoSync(int unit) {
		getConfig().edit().putInt(KEY_UNIT, unit).commit();
	}

	/**
	 * This picks the copy matching the current unit and does no conversion. savePhisical keeps the
	 * two copies consistent, which also applies to getWeight and getStride.
	 */
	public static int getHeight() {
		int ret;
		if(isMetric()) {
			ret = getHeightMetric();
		} else {
			ret = getHeightImperial();
		}

		return ret;
	}

	public static int getWeight() {
		int ret;
		if(isMetric()) {
			ret = getWeightMetric();
		} else {
			ret = getWeightImperial();
		}

		return ret;
	}

	public static int getStride() {
		int ret;
		if(isMetric()) {
			ret = getStrideMetric();
		} else {
			ret = getStrideImperial();
		}

		return ret;
	}

	public static int getHeightMetric() {
		return (getConfig().getInt(KEY_HEIGHT, DFT_HEIGHT));
	}

	public static int getWeightMetric() {
		return (getConfig().getInt(KEY_WEIGHT, DFT_WEIGHT));
	}

	public static int getStrideMetric() {
		return (getConfig().getInt(KEY_STRIDE, DFT_STRIDE));
	}

	public static int getHeightImperial() {
		return (getConfig().getInt(KEY_HEIGHT_IMPERIAL, DFT_HEIGHT_IMPERIAL));
	}

	public static int getWeightImperial() {
		return (getConfig().getInt(KEY_WEIGHT_IMPERIAL, DFT_WEIGHT_IMPERIAL));
	}

	public static int getStrideImperial() {
		return (getConfig().getInt(KEY_STRIDE_IMPERIAL, DFT_STRIDE_IMPERIAL));
	}

	public static int getTargetType() {
		return (getConfig().getInt(KEY_TARGET_TYPE, DFT_TARGET_TYPE));
	}

	public static int getTargetKcal() {
		return (getConfig().getInt(KEY_CALORIES, DFT_CALORIES));
	}

	public static int getTargetDistance() {
		int ret;
		if(isMetric()) {
			ret = getTargetDistanceMetric();
		} else {
			ret = getTargetDistanceImperial();
		}

		return ret;
	}

	public static int getTargetDistanceMetric() {
		return (getConfig().getInt(KEY_DISTANCE, DFT_DISTANCE));
	}

	public static int getTargetMinute() {
		return (getConfig().getInt(KEY_MINUTE, DFT_MINUTE));
	}

	public static int getTargetPace() {
		return (getConfig().getInt(KEY_PACE, DFT_PACE));
	}

	public static int getTargetDistanceImperial() {
		return (getConfig().getInt(KEY_DISTANCE_IMPERIAL, DFT_DISTANCE_IMPERIAL));
	}

	/**
	 * The value comes from the getter for the stored target type. Distance follows the current
	 * unit, and an unknown type yields 0.
	 */
	public static int getTargetValue() {
		int ret = 0;
		int targetType = SettingConfig.getTargetType();
		switch(targetType) {
		case TARGET_TYPE_CALORIES:
			ret = SettingConfig.getTargetKcal();
			break;
		case TARGET_TYPE_DISTANCE:
			ret = SettingConfig.getTargetDistance();
			break;
		case TARGET_TYPE_PACE:
			ret = SettingConfig.getTargetPace();
			break;
		case TARGET_TYPE_MINUTE:
			ret = SettingConfig.getTargetMinute();
			break;
		}
		return ret;
	}

	/**
	 * The snapshot reports height, weight, stride and distance in the stored unit, which is also
	 * placed in the object. savePedometerParamter compares against this snapshot.
	 */
	public static ParameterVO getPedometerParameter() {
		ParameterVO ret = new ParameterVO();
		ret.setHeight(SettingConfig.getHeight());
		ret.setStride(SettingConfig.getStride());
		ret.setTargetType(SettingConfig.getTargetType());
		ret.setTargetValue(SettingConfig.getTargetValue());
		ret.setUnit(SettingConfig.getUnit());
		ret.setWeight(SettingConfig.getWeight());
		ret.setAge(SettingConfig.getAge());
		ret.setGender(SettingConfig.getGender());
		ret.setTimeZone(SettingConfig.getTimeZone());
		ret.setHrmInterval(SettingConfig.getHrmInterval());
		ret.setBikePerimeter(SettingConfig.getBikePerimeter());

		return ret;
	}

	/**
	 * The inputs are read as being in the stored unit, so the unit must already be saved. The
	 * other unit's copy is then derived through UnitConverter. For example, with metric stored,
	 * heightInt 180 goes to KEY_HEIGHT, and cmToInchNoRound(180) goes to KEY_HEIGHT_IMPERIAL.
	 */
	public static void savePhisical(int phsicalType, int heightInt, int weightInt, int strideInt) {
		int heightMetric;
		int weightMetric;
		int strideMetric;
		int heightImperial;
		int weightImperial;
		int strideImperial;
		if(SettingConfig.isMetric()) {
			heightMetric = heightInt;
			weightMetric = weightInt;
			strideMetric = strideInt;
			heightImperial = UnitConverter.cmToInchNoRound(heightInt);
			weightImperial = UnitConverter.kgToPoundNoRound(weightInt);
			strideImperial = UnitConverter.cmToInchNoRound(strideInt);
		} else {
			heightImperial = heightInt;
			weightImperial = weightInt;
			strideImperial = strideInt;
			heightMetric = UnitConverter.inchToCmNoRound(heightInt);
			weightMetric = UnitConverter.poundToKgNoRound(weightInt);
			strideMetric = UnitConverter.inchToCmNoRound(strideInt);
		}

		SharedPreferences.Editor edit = getConfig().edit();

		// Any code outside 5–7 leaves the previously stored type in place while the measures are
		// still written.
		if(phsicalType >= PHSICAL_TYPE_HEIGHT && phsicalType <= PHSICAL_TYPE_STRIDE) {
			edit.putInt(KEY_PHSICAL_TYPE, phsicalType);
		}

		// One editor commits all six values together, so both unit copies change at once.
		edit.putInt(KEY_HEIGHT, heightMetric)
				.putInt(KEY_HEIGHT_IMPERIAL, heightImperial)
				.putInt(KEY_WEIGHT, weightMetric)
				.putInt(KEY_WEIGHT_IMPERIAL, weightImperial)
				.putInt(KEY_STRIDE, strideMetric)
				.putInt(KEY_STRIDE_IMPERIAL, strideImperial)
				.commit();

		// Raised on every call, even when the values equal what was stored.
		if(!isUserInfoSyncNeeded()) {
			saveUserInfoSyncNeeded(true);
		}
	}

	/**
	 * Only distance is converted. Pace, minutes and kcal are stored as given, and the target type
	 * is written whatever its value.
	 */
	public static void saveTarget(int targetType, int pace, int kcal, int minute, int distance) {
		int distanceMetric;
		int distanceImperial;
		if(SettingConfig.isMetric()) {
			distanceMetric = distance;
			distanceImperial = UnitConverter.kmToMileNoRound(distance);
		} else {
			distanceImperial = distance;
			distanceMetric = UnitConverter.mileToKmNoRound(distance);
		}

		getConfig().edit()
				.putInt(KEY_TARGET_TYPE, targetType)
				.putInt(KEY_DISTANCE, distanceMetric)
				.putInt(KEY_DISTANCE_IMPERIAL, distanceImperial)
				.putInt(KEY_PACE, pace)
				.putInt(KEY_MINUTE, minute)
				.putInt(KEY_CALORIES, kcal)
				.commit();

		if(!isTargetSyncNeeded()) {
			saveTargetSyncNeeded(true);
		}
	}

	/**
	 * Distance needs its own branch because it is written to two keys, one per unit. For example,
	 * metric with value 3 stores 3 under KEY_DISTANCE and kmToMileNoRound(3) under
	 * KEY_DISTANCE_IMPERIAL. Other types write a single key built from the type, so type 3 writes
	 * "targetValue3", which getTargetPace reads.
	 */
	public static void saveTarget(int targetType, int targetValue) {
		if(targetType == TARGET_TYPE_DISTANCE) {
			int distanceMetric;
			int distanceImperial;
			if(SettingConfig.isMetric()) {
				distanceMetric = targetValue;
				distanceImperial = UnitConverter.kmToMileNoRound(targetValue);
			} else {
				distanceImperial = targetValue;
				distanceMetric = UnitConverter.mileToKmNoRound(targetValue);
			}

			getConfig().edit()
					.putInt(KEY_TARGET_TYPE, targetType)
					.putInt(KEY_DISTANCE, distanceMetric)
					.putInt(KEY_DISTANCE_IMPERIAL, distanceImperial)
					.commit();
		} else {
			// Type 1 maps to KEY_CALORIES and type 4 to KEY_MINUTE by the same concatenation.
			String key = KEY_TARGET_VALUE + targetType;
			getConfig().edit().putInt(KEY_TARGET_TYPE, targetType).putInt(key, targetValue).commit();
		}

		if(!isTargetSyncNeeded()) {
			saveTargetSyncNeeded(true);
		}
	}

	/**
	 * getDifference runs against the stored snapshot before anything is saved, so it compares old
	 * values with new ones. saveUnit must come before savePhisical and saveTarget, because both
	 * read the stored unit to decide which copy the incoming values belong to.
	 */
	public static void savePedometerParamter(ParameterVO param) {
		int phsicalType = getPedometerParameter().getDifference(param);
		saveUnit(param.getUnit());
		savePhisical(phsicalType, param.getHeight(), param.getWeight(), param.getStride());
		saveTarget(param.getTargetType(), param.getTargetValue());
		saveAge(param.getAge());
		saveGender(param.getGender());
		saveTimeZone(param.getTimeZone());
		saveHrmInterval(param.getHrmInterval());
		saveBikePerimeter(param.getBikePerimeter());
	}

	public static int getDevice() {
		return getConfig().getInt(KEY_DEVICE, DFT_DEVICE);
	}

	public static void saveDevice(int device) {
		getConfig().edit().putInt(KEY_DEVICE, device).commit();
	}

	/**
	 * The comparison is lexicographic String.compareTo, so "3.1" and "4" pass while "2.9" and "10"
	 * fail, because '1' sorts before '3'. An absent version returns false.
	 */
	public static boolean isFirmwareVersionGreatEqual3() {
		// get firmware version
		String firmwareVersion = getConfig().getString(KEY_FIRMWARE, null);

		if(firmwareVersion == null) {
			return false;
		}

		return firmwareVersion.compareTo("3") >= 0;
	}

	public static void saveFirmware(String firmwareVersion) {
		getConfig().edit().putString(KEY_FIRMWARE, firmwareVersion).commit();
	}

	/**
	 * Compares against the raw stored code, or against DFT_DEVICE when none is saved.
	 */
	public static boolean isDevice198() {
		return getDevice() == 198;
	}

	public static boolean isDevice199() {
		return getDevice() == 199;
	}

	public static boolean isDevice353() {
		return getDevice() == 353;
	}

	/**
	 * Returns null until a name has been saved.
	 */
	public static String getPairedDeviceName() {
		return getConfig().getString(KEY_PAIRED_DEVICE_NAME, null);
	}

	public static void savePairedDeviceName(String pairedDeviceName) {
		getConfig().edit().putString(KEY_PAIRED_DEVICE_NAME, pairedDeviceName).commit();
	}

	public static String getPairedDeviceAddress() {
		return getConfig().getString(KEY_PAIRED_DEVICE_ADDRESS, null);
	}

	public static void savePairedDeviceAddress(String pairedDeviceAddress) {
		getConfig().edit().putString(KEY_PAIRED_DEVICE_ADDRESS, pairedDeviceAddress).commit();
	}

	/**
	 * Bonding is inferred only from a stored address. Saving a null address through the editor
	 * removes the key, so this returns false afterwards.
	 */
	public static boolean isBondDevice() {
		return getPairedDeviceAddress() != null;
	}
}
