/*
 * Listens for posted status bar notifications and, while the band is connected, vibrates it by
 * sending the SMS command with no number whenever the posting package appears in the
 * notification_source string array. Removals are only logged.
 */
package com.zendavex.cardioconnect.phone;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.zhy.L;

public class NotificationMonitor extends NotificationListenerService {

	private static final String TAG = "NotificationMonitor";

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		L.i(TAG, "Notification posted, source=" + sbn.getPackageName());
		
		if (BleSportsApplication.getInstance().isBleConnected()) {
			// 是否应该提醒
			String[] pkgs = getResources().getStringArray(R.array.notification_source);
			for (String pkg : pkgs) {
				if (pkg.equals(sbn.getPackageName())) {
					
					L.i(TAG, "vibrate device");
					// 震动设备
					BlePhoneOperation.getInstance().writeCmdOfReceiveSms(null);
					break;
				}
			}
			
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		L.i(TAG, "Notification removed, source=" + sbn.getPackageName());
	}

}
