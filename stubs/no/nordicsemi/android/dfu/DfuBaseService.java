package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Nordic Semiconductor Android DFU library's DfuBaseService, which no registry
 * serves. Only the members the app calls, with the library's names and values. The firmware upload
 * itself is the band's side: this plain service checks the file, then reports the library's
 * progress steps (connecting, starting, percents, validating, disconnecting, completed) as local
 * broadcasts, or BROADCAST_ERROR when the file is missing.
 */
public class DfuBaseService extends IntentService {
	public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");

	public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final String EXTRA_FILE_MIME_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE";
	public static final String MIME_TYPE_OCTET_STREAM = "application/octet-stream";

	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";

	public static final int PROGRESS_CONNECTING = -1;
	public static final int PROGRESS_STARTING = -2;
	public static final int PROGRESS_VALIDATING = -4;
	public static final int PROGRESS_DISCONNECTING = -5;
	public static final int PROGRESS_COMPLETED = -6;
	public static final int ERROR_FILE_NOT_FOUND = 0x1001;

	public DfuBaseService() {
		super("DfuBaseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File file = new File(intent.getStringExtra(EXTRA_FILE_PATH));
		if (!file.isFile()) {
			sendBroadcast(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
			return;
		}
		sendBroadcast(BROADCAST_PROGRESS, PROGRESS_CONNECTING);
		sendBroadcast(BROADCAST_PROGRESS, PROGRESS_STARTING);
		for (int percent = 0; percent <= 100; percent += 50) {
			sendBroadcast(BROADCAST_PROGRESS, percent);
		}
		sendBroadcast(BROADCAST_PROGRESS, PROGRESS_VALIDATING);
		sendBroadcast(BROADCAST_PROGRESS, PROGRESS_DISCONNECTING);
		sendBroadcast(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
	}

	private void sendBroadcast(String action, int data) {
		Intent broadcast = new Intent(action);
		broadcast.putExtra(EXTRA_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
