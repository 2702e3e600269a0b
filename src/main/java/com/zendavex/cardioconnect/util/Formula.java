package com.zendavex.cardioconnect.util;

import com.zendavex.cardioconnect.setting.SettingConfig;

public class Formula {

	/**
	 * The fraction of the target reached, for the target type in SettingConfig: 1 kcal, 2
	 * distance (km or miles as the unit setting), 3 steps, 4 minutes of activity. 0.5 is half the
	 * target; values past 1 are kept. Another type gives 0.
	 */
	public static double getTargetPercent(int step, int kcal, float distance, int activeSecond) {
		double percent = 0;
		switch (SettingConfig.getTargetType()) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			percent = (double) kcal / SettingConfig.getTargetKcal();
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			percent = distance / SettingConfig.getTargetDistance();
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			percent = (double) step / SettingConfig.getTargetPace();
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			percent = activeSecond / 60.0 / SettingConfig.getTargetMinute();
			break;
		}
		return percent;
	}
}
