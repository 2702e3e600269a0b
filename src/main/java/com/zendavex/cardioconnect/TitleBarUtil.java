/*
 * Picks the title dropdown filter array for the configured device code, with a separate array for
 * 199 devices on firmware 3 or later.
 */
package com.zendavex.cardioconnect;

import android.content.Context;
import android.content.res.Resources;

import com.zendavex.cardioconnect.setting.SettingConfig;

public class TitleBarUtil {
	
	/**
	 * 获取标题栏下拉列表过滤数组
	 */
	public static int[] getSpinnerFilter(Context ctx) {
		int[] filter = null;
		Resources res = ctx.getResources();
		switch (SettingConfig.getDevice()) {
		case 198:
			filter = res.getIntArray(R.array.dropdown_filter_198);
			break;
		case 199:
			if(SettingConfig.isFirmwareVersionGreatEqual3()) {
				filter = res.getIntArray(R.array.dropdown_filter_199_3);
			}else {
				filter = res.getIntArray(R.array.dropdown_filter_199);
			}
			break;
		case 353:
			filter = res.getIntArray(R.array.dropdown_filter_353);
			break;
		// Any other device code leaves filter null, which is returned as is.
		default:
			break;
		}
		return filter;
	}
	
}
