/*
 * Drives the update through two receivers and two background tasks, with firmwareFile as the state
 * between them. versionReceiver, registered only while the screen is resumed, hands the server's
 * answer to onGotDfuVersion, whose dialog starts DownloadTask; a saved file goes to enterDfu,
 * which keeps it and sends the DFU command. dfuReceiver, registered from onCreate until onDestroy,
 * starts DfuBaseService with that file once the DFU device is reported, then turns the service's
 * progress and error broadcasts into the status text, bar and label. Completion and error both
 * clear the entered-DFU flag and call scanOrConnect.
 */
package com.zendavex.cardioconnect.dfu.auto;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.BleSportsService;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.utils.Network;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.SPUtils;
import com.zendavex.library.utils.zhy.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware update of the band. The check asks the server (GetVersionTask); a newer version than
 * the band's is downloaded, the band is told to restart in DFU mode, the main page's scan finds it
 * (BROADCAST_DFU_FOUND) and DfuBaseService uploads the file. When the upload is done, the band is
 * scanned for again.
 */
public class DfuAutoActivity extends BackTitleBarActivity {
	private static final String TAG = "DfuAutoActivity";

	/**
	 * Key in SPUtils under which the ignore button stores a version; onGotDfuVersion then skips
	 * that version on automatic checks.
	 */
	private static final String KEY_IGNORED_VERSION = "dfuIgnoredVersion";

	private TextView statusTv;
	private TextView progressTv;
	private ProgressBar progressBar;

	/**
	 * Set by enterDfu once a download is saved and read by startDfu when the DFU device is
	 * reported, so it stays null until a download finishes in this instance.
	 */
	private File firmwareFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dfu_auto);
		setTitleString(R.string.check_update);

		statusTv = (TextView) findViewById(R.id.textviewUploading);
		progressTv = (TextView) findViewById(R.id.textviewProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_file);
		statusTv.setText(getString(R.string.device_version) + " " + BleSportsApplication.getInstance().getDeviceSoftwareVersion());

		// dfuReceiver lives from onCreate to onDestroy, so upload progress still reaches this
		// screen while it is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BleSportsService.BROADCAST_DFU_FOUND);
		filter.addAction(DfuBaseService.BROADCAST_PROGRESS);
		filter.addAction(DfuBaseService.BROADCAST_ERROR);
		LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, filter);

		// Started from the new-version dialog of another screen: the download begins at once.
		String path = getIntent().getStringExtra(GetVersionTask.EXTRA_PATH);
		if (path != null) {
			startDownload(getIntent().getStringExtra(GetVersionTask.EXTRA_VERSION), path);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// versionReceiver is registered only while resumed, so a version broadcast goes to
		// whichever screen is in front and a paused copy of this one shows no second dialog.
		LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver,
				new IntentFilter(GetVersionTask.BROADCAST_DFU_VERSION));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
		super.onDestroy();
	}

	public void onCheckUpdateClick(View v) {
		// The band is checked before the network: without the link enterDfu could not send the DFU
		// command later, and without the network the version request would fail.
		if (!BleSportsApplication.getInstance().isBleConnected()) {
			T.showShort(this, R.string.connect_pedometer_first);
		} else if (!Network.isConnected(this)) {
			T.showShort(this, R.string.network_abnormal);
		} else {
			// true marks the check as manual, so a failure or a version that is not newer shows a
			// toast; the reply comes back through versionReceiver.
			new GetVersionTask(this, true).execute();
		}
	}

	/**
	 * Offers a version newer than the band's. A version the user chose to ignore is offered again
	 * only when asked for (isManual).
	 */
	public static void onGotDfuVersion(final String version, final String path, final Activity activity, boolean isManual) {
		String deviceVersion = BleSportsApplication.getInstance().getDeviceSoftwareVersion();
		L.i(TAG, "onGotDfuVersion: version=" + version + ", device=" + deviceVersion + ", manual=" + isManual);
		// Zero or less means the server's version is not newer, e.g. server 1.9 against band 1.10
		// gives a negative result and no dialog.
		if (compareVersion(version, deviceVersion) <= 0) {
			if (isManual) {
				T.showShort(activity, R.string.popup_no_update);
			}
			return;
		}
		// Only automatic checks skip the version the neutral button stored; a manual check offers
		// it again.
		if (!isManual && version.equals(SPUtils.get(activity, KEY_IGNORED_VERSION, ""))) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.popup_title)
				.setMessage(activity.getString(R.string.upgrade, version))
				.setPositiveButton(R.string.popup_download_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On this screen the download starts in place; from any other screen a new
						// DfuAutoActivity is opened with both extras, which its onCreate passes to
						// startDownload.
						if (activity instanceof DfuAutoActivity) {
							((DfuAutoActivity) activity).startDownload(version, path);
						} else {
							Intent intent = new Intent(activity, DfuAutoActivity.class);
							intent.putExtra(GetVersionTask.EXTRA_VERSION, version);
							intent.putExtra(GetVersionTask.EXTRA_PATH, path);
							activity.startActivity(intent);
						}
					}
				})
				.setNeutralButton(R.string.popup_ignore_version, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SPUtils.put(activity, KEY_IGNORED_VERSION, version);
					}
				})
				.setNegativeButton(R.string.popup_cancel, null)
				.show();
	}

	/**
	 * Compares dotted versions part by part as numbers ("3.10" is after "3.9"); a part that is not
	 * a number compares as text.
	 */
	static int compareVersion(String a, String b) {
		String[] as = a.trim().split("\\.");
		String[] bs = b.trim().split("\\.");
		// Runs to the longer list and pads the shorter with "0", so "1.2" and "1.2.0" compare
		// equal.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			String x = i < as.length ? as[i] : "0";
			String y = i < bs.length ? bs[i] : "0";
			int c;
			try {
				// Numbers first: "3.10" against "3.9" gives 10 against 9, positive; if either part
				// fails to parse, both are compared as text, e.g. "2a" against "2b" is negative.
				c = Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	void startDownload(String version, String path) {
		statusTv.setText(R.string.please_wait);
		// The file name carries the version, so downloading the same version again overwrites the
		// same file in the app's internal files folder.
		new DownloadTask(new File(getFilesDir(), "firmware_" + version + ".hex")).execute(path);
	}

	/**
	 * Saves the file at the address; the result is the file, or null when the download failed.
	 */
	private class DownloadTask extends AsyncTask<String, Void, File> {
		private final File file;

		DownloadTask(File file) {
			this.file = file;
		}

		@Override
		protected File doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				// Any status other than 200 counts as a failed download.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(File result) {
			if (result == null) {
				statusTv.setText(R.string.t_download_failed);
				T.showShort(DfuAutoActivity.this, R.string.t_download_failed);
			} else {
				enterDfu(result);
			}
		}
	}

	/**
	 * The band restarts in DFU mode and drops the connection; the main page's scan then looks for
	 * the DFU service.
	 */
	private void enterDfu(File file) {
		L.i(TAG, "enterDfu: file=" + file + ", size=" + file.length());
		// Stored before the connection check, so the file is kept even when the band is not
		// connected.
		firmwareFile = file;
		if (!BleSportsApplication.getInstance().isBleConnected()) {
			statusTv.setText(R.string.connect_pedometer_first);
			return;
		}
		// The flag is set before the command is written, so it is already true when the band
		// restarts and drops the link.
		BleSportsApplication.getInstance().setEnteredDFU(true);
		statusTv.setText(R.string.must_in_dfu);
		BlePedoOperation.getInstance().writeCmdOfDfu();
	}

	private void startDfu(BluetoothDevice device) {
		L.i(TAG, "startDfu: device=" + device.getAddress());
		// Needs firmwareFile from enterDfu; the file is sent as an octet stream under the address
		// and name of the device found in DFU mode.
		Intent service = new Intent(this, DfuBaseService.class);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, device.getAddress());
		service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, device.getName());
		service.putExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE, DfuBaseService.MIME_TYPE_OCTET_STREAM);
		service.putExtra(DfuBaseService.EXTRA_FILE_PATH, firmwareFile.getPath());
		startService(service);
	}

	private void onDfuProgress(int progress) {
		switch (progress) {
		case DfuBaseService.PROGRESS_CONNECTING:
			statusTv.setText(R.string.dfu_status_connecting);
			break;
		case DfuBaseService.PROGRESS_STARTING:
			statusTv.setText(R.string.dfu_status_starting);
			break;
		case DfuBaseService.PROGRESS_VALIDATING:
			statusTv.setText(R.string.dfu_status_validating);
			break;
		case DfuBaseService.PROGRESS_DISCONNECTING:
			statusTv.setText(R.string.dfu_status_disconnecting);
			break;
		case DfuBaseService.PROGRESS_COMPLETED:
			onDfuCompleted();
			break;
		default:
			// Zero and above are a percent for the bar and label; any other negative value not
			// matched above is ignored.
			if (progress >= 0) {
				statusTv.setText(R.string.dfu_status_uploading);
				progressBar.setProgress(progress);
				progressTv.setText(getString(R.string.dfu_uploading_percentage_label, progress));
			}
			break;
		}
	}

	/**
	 * The band restarts with the new firmware; the scan connects it again.
	 */
	private void onDfuCompleted() {
		// Both application flags are set before scanOrConnect, so they are already updated when
		// the scan starts.
		BleSportsApplication.getInstance().setEnteredDFU(false);
		BleSportsApplication.getInstance().setDfuCompleted(true);
		statusTv.setText(R.string.dfu_status_completed);
		T.showShort(this, R.string.dfu_success);
		BleScanner.getInstance(this).scanOrConnect();
	}

	private void onDfuError(int error) {
		L.e(TAG, "onDfuError: error=" + error);
		// Unlike completion, an error leaves dfuCompleted untouched and only clears the
		// entered-DFU flag before scanning again.
		BleSportsApplication.getInstance().setEnteredDFU(false);
		statusTv.setText(R.string.dfu_failed);
		BleScanner.getInstance(this).scanOrConnect();
	}

	private final BroadcastReceiver versionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes isManual as true whatever the sending task's flag was, so on this screen a
			// not-newer reply always shows a toast and an ignored version is offered again.
			onGotDfuVersion(intent.getStringExtra(GetVersionTask.EXTRA_VERSION),
					intent.getStringExtra(GetVersionTask.EXTRA_PATH), DfuAutoActivity.this, true);
		}
	};

	private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BleSportsService.BROADCAST_DFU_FOUND.equals(action)) {
				startDfu(intent.getParcelableExtra(BleSportsService.EXTRA_DFU_DEVICE));
			} else if (DfuBaseService.BROADCAST_PROGRESS.equals(action)) {
				// A missing EXTRA_DATA reads as 0, which onDfuProgress treats as 0 percent
				// uploading.
				onDfuProgress(intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0));
			} else if (DfuBaseService.BROADCAST_ERROR.equals(action)) {
				onDfuError(intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0));
			}
		}
	};
}
